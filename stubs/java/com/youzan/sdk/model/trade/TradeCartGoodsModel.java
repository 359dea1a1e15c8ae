// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

/**
 * Goods in the cart; pay_price is in cents, messages the JSON text of the buyer's messages.
 */
public class TradeCartGoodsModel {

    private String goodsId;
    private String skuId;
    private String alias;
    private String title;
    private String sku;
    private int num;
    private long payPrice;
    private String messages;
    private String activityAlias;
    private boolean selected;

    public String getGoodsId() {
        return goodsId;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public int getNum() {
        return num;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public String getMessages() {
        return messages;
    }

    public String getActivityAlias() {
        return activityAlias;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
