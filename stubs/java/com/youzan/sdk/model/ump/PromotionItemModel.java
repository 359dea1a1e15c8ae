// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.ump;

/**
 * The promotion of an item; sku_id_list and sku_price_list are comma-separated and pair up by position.
 */
public class PromotionItemModel {

    private String promotionId;
    private int promotionTypeId;
    private String promotionName;
    private String promotionAlias;
    private String desc;
    private String startDate;
    private String endDate;
    private String skuIdList;
    private String skuPriceList;

    public String getPromotionId() {
        return promotionId;
    }

    public int getPromotionTypeId() {
        return promotionTypeId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionAlias() {
        return promotionAlias;
    }

    public String getDesc() {
        return desc;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSkuIdList() {
        return skuIdList;
    }

    public String getSkuPriceList() {
        return skuPriceList;
    }
}
