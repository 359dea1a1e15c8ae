/*
 * Declares what a sku selection panel exposes: binding goods data and helpers, reading the current
 * selection, choosing which of the buy and add-to-cart buttons show through the STATE_ values, and
 * resetting.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.model.goods.GoodsDetailModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 商品规格选择相关回调接口
 */
public interface SkuPanelContract {
    /**
     * 初始化参数
     */
    void bind(GoodsDetailModel goodsDetail, SkuMatcher skuManager, PromotionSummary activityInfo,
              PriceCalculator goodsStatus, boolean hideAddCart);
    /**
     * 获取未选择规格维度的名称列表
     *
     * @return 规格维度名称列表
     */
    String[] getUnselectedDimen();

    /**
     * 获取已选规格描述信息
     *
     * @return 已选规格描述信息
     */
    String getSelectedDesc();

    /**
     * 获取商品SKU详细信息
     *
     * @return 商品SKU详细信息
     */
    SkuItem getMatchSkuItem();

    /**
     * With SOURCE retention the annotation is dropped at compile time. It only marks int
     * parameters meant to take one of the STATE_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ButtonStateDef {
    }

    /**
     * 无按钮状态
     */
    int STATE_NONE = 0;

    /**
     * 仅显示购买操作按钮
     */
    int STATE_NEXT = 1;

    /**
     * 仅显示加入购物车按钮
     */
    int STATE_ADD_CART = 2;
    /**
     * 两个操作按钮都显示
     */
    int STATE_BUY = 3;

    /**
     * 设置购买和添加购物车按钮的状态
     *
     * @param state 状态
     */
    void setButtonState(@ButtonStateDef int state);

    /**
     * 重置操作方法
     */
    void reset();
}
