// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.goods;

import java.util.List;

/**
 * The goods of "goods.item". Times are in seconds; sku_tree is the JSON text of the SKU dimensions.
 */
public class GoodsDetailModel {

    private String kdtId;
    private String numIid;
    private String title;
    private String desc;
    private String picUrl;
    private String picThumbUrl;
    private String detailUrl;
    private String shareUrl;
    private int itemType;
    private double price;
    private String originPrice;
    private int num;
    private int buyQuota;
    private boolean listing;
    private long autoListingTime;
    private long itemValidityStart;
    private long itemValidityEnd;
    private int postType;
    private String postFee;
    private String deliveryTemplateFee;
    private String skuTree;
    private List<GoodsSkuModel> skus;
    private List<GoodsMessageModel> messages;

    public String getKdtId() {
        return kdtId;
    }

    public String getNumIid() {
        return numIid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicThumbUrl() {
        return picThumbUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getItemType() {
        return itemType;
    }

    public double getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public int getNum() {
        return num;
    }

    public int getBuyQuota() {
        return buyQuota;
    }

    public boolean isListing() {
        return listing;
    }

    public long getAutoListingTime() {
        return autoListingTime;
    }

    public long getItemValidityStart() {
        return itemValidityStart;
    }

    public long getItemValidityEnd() {
        return itemValidityEnd;
    }

    public int getPostType() {
        return postType;
    }

    public String getPostFee() {
        return postFee;
    }

    public String getDeliveryTemplateFee() {
        return deliveryTemplateFee;
    }

    public String getSkuTree() {
        return skuTree;
    }

    public List<GoodsSkuModel> getSkus() {
        return skus;
    }

    public List<GoodsMessageModel> getMessages() {
        return messages;
    }
}
