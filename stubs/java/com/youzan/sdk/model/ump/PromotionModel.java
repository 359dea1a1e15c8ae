// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.ump;

import java.util.List;

/**
 * The promotions of "goods.promotion": the one of the item and those of the order.
 */
public class PromotionModel {

    private PromotionItemModel itemPromotion;
    private List<PromotionOrderModel> orderPromotions;

    public PromotionItemModel getItemPromotion() {
        return itemPromotion;
    }

    public List<PromotionOrderModel> getOrderPromotions() {
        return orderPromotions;
    }
}
