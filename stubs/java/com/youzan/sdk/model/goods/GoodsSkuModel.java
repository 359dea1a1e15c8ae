// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.goods;

/**
 * One SKU of the goods; properties_name is "dimension:value" pairs joined by ";".
 */
public class GoodsSkuModel {

    private String skuId;
    private int quantity;
    private String propertiesName;
    private double price;

    public String getSkuId() {
        return skuId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPropertiesName() {
        return propertiesName;
    }

    public double getPrice() {
        return price;
    }
}
