// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.ump;

/**
 * A promotion on the whole order.
 */
public class PromotionOrderModel {

    private int promotionTypeId;
    private String promotionName;
    private String desc;
    private String startDate;
    private String endDate;

    public int getPromotionTypeId() {
        return promotionTypeId;
    }

    public String getPromotionName() {
        return promotionName;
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
}
