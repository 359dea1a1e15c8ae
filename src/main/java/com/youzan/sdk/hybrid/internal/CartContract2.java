package com.youzan.sdk.hybrid.internal;

public interface CartContract2 {

    interface CartView extends BaseView {

        /**
         * Event name the bar subscribes to; each delivery of this event reloads the cart count.
         */
        String UPDATE_CART_COUNT_EVENT = "updateCartCount";

        String getKdtId();

        void setCartCount(int count);

        void refreshLabels();

    }

    interface CartCountLoader extends Startable {

        void loadCount();

    }

}
