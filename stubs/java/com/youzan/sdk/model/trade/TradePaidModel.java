// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.trade;

import com.youzan.sdk.model.goods.GoodsShareModel;

/**
 * The paid result of "trade.paid": the order and what the paid page offers.
 */
public class TradePaidModel {

    private Order order;
    private boolean allowShare;
    private GoodsShareModel share;
    private boolean selfFetch;
    private boolean virtualTicket;
    private LinkExt virtualTicketExt;
    private boolean haveMemberCard;
    private LinkExt memberCardExt;
    private boolean hasFission;
    private FissionExt fissionExt;
    private boolean paidPromotion;
    private PromotionExt paidPromotionExt;

    public Order getOrder() {
        return order;
    }

    public boolean isAllowShare() {
        return allowShare;
    }

    public GoodsShareModel getShare() {
        return share;
    }

    public boolean isSelfFetch() {
        return selfFetch;
    }

    public boolean isVirtualTicket() {
        return virtualTicket;
    }

    public LinkExt getVirtualTicketExt() {
        return virtualTicketExt;
    }

    public boolean isHaveMemberCard() {
        return haveMemberCard;
    }

    public LinkExt getMemberCardExt() {
        return memberCardExt;
    }

    public boolean isHasFission() {
        return hasFission;
    }

    public FissionExt getFissionExt() {
        return fissionExt;
    }

    public boolean isPaidPromotion() {
        return paidPromotion;
    }

    public PromotionExt getPaidPromotionExt() {
        return paidPromotionExt;
    }

    /**
     * The order; real_pay is in cents.
     */
    public static class Order {

        private int orderType;
        private int orderState;
        private String orderStateStr;
        private long realPay;
        private String buyWay;
        private String detailUrl;

        public int getOrderType() {
            return orderType;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getOrderStateStr() {
            return orderStateStr;
        }

        public long getRealPay() {
            return realPay;
        }

        public String getBuyWay() {
            return buyWay;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }

    /**
     * An offer that opens a URL.
     */
    public static class LinkExt {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Coupons to hand on: how many, and the URL that hands them.
     */
    public static class FissionExt extends LinkExt {

        private int num;

        public int getNum() {
            return num;
        }
    }

    /**
     * The promotion banner.
     */
    public static class PromotionExt {

        private String title;
        private String imgUrl;
        private String detailUrl;

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
