// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.shop;

/**
 * The shop settings of "shop.status".
 */
public class ShopStatusModel {

    private boolean setShoppingCart;
    private boolean setCustomerReviews;

    public boolean isSetShoppingCart() {
        return setShoppingCart;
    }

    public boolean isSetCustomerReviews() {
        return setCustomerReviews;
    }
}
