// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

/**
 * Goods of an order; price is the amount as text.
 */
public class TradeOrderModel {

    private String title;
    private String imageUrl;
    private String price;
    private int num;
    private String skuValue;
    private ShopInfo shopInfo;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public String getSkuValue() {
        return skuValue;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    /**
     * The shop the goods are from.
     */
    public static class ShopInfo {

        private String shopName;

        public String getShopName() {
            return shopName;
        }
    }
}
