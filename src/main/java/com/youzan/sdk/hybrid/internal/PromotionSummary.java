/*
 * Turns a PromotionModel into display data: a list of PromotionItem entries, a deduplicated list
 * of tags and the url a tap should open. applyPromotions builds one item per order-level
 * promotion, then one for the item-level promotion, whose name, id, type and alias are also kept
 * for the getters. In createPromotionItem the type id decides whether an item is skipped for
 * navigation, whether it counts as active, which tags it adds and what rule text it carries. The
 * first item that is not skipped supplies promotionUrl. State carries across calls: tags are only
 * ever added, and several fields survive a model that lacks their data.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.model.ump.PromotionItemModel;
import com.youzan.sdk.model.ump.PromotionModel;
import com.youzan.sdk.model.ump.PromotionOrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 优惠摘要
 */

public class PromotionSummary {

    /**
     * Ids not listed here, such as 1 or 8, fall to the default case, where the item is not skipped
     * and not active.
     */
    private static final int TYPE_ACTIVITY_RULE = 2;
    private static final int TYPE_DISABLED = 3;
    private static final int TYPE_TIMED = 4;//限价
    private static final int TYPE_PLAIN_5 = 5;
    private static final int TYPE_SECKILL = 6;//秒杀
    private static final int TYPE_PLAIN_7 = 7;
    private static final int TYPE_PROMO_10 = 10;
    private static final int TYPE_PROMO_11 = 11;
    private static final int TYPE_DISCOUNT = 101;//满减
    private static final int TYPE_CASHBACK = 102;//返现

    /**
     * Appended after the rule sentence for activity-rule (2) and cashback (102) items, but not for
     * discount (101) items.
     */
    private static final String PROMO_RULES_NOTICE = "1、通过【微信支付】付款，返现金额将通过 【微信退款】发放，请注意查收；\n" +
            "2、通过【银行卡】付款，返现金额将在3天内，原路发放至银行卡账户；\n" +
            "3、最高返现金额不超过您的现金支付金额；\n" +
            "4、如订单使用红包，返现金额将扣除相应比例的红包金额（红包作废）；";

    private static final String TAG_DISCOUNT = "满减";
    private static final String TAG_CASHBACK = "返现";
    private static final String TAG_FREE_SHIPPING = "包邮";
    private static final String TAG_GIFT = "赠";

    private static final String SECKILL_URL_PREFIX = "https://h5.shop.example/v2/seckill/";

    private List<PromotionItem> promotionItems;
    private List<String> tags;
    /**
     * Starts true. It becomes false when a collected item is not skipped, and goes back to true
     * when a model yields no items.
     */
    private Boolean noPromotion = true;
    private String promotionUrl; //实际点击优惠，前往的地址
    private String promotionName;
    private String promotionId;
    private String promotionAlias;
    private int promotionTypeId;

    public void applyPromotions(PromotionModel model, String refUrl) {
        collectPromotions(model, refUrl);
    }

    /**
     * 收集订单及商品优惠，并取第一个可跳转优惠的地址
     */
    private void collectPromotions(PromotionModel model, String refUrl) {
        // Order-level promotions come before the item-level one, so when both are not skipped the
        // order promotion supplies the url. Every item starts with refUrl as its url, and order
        // items get a null alias.
        List<PromotionItem> items = new ArrayList<>();
        List<PromotionOrderModel> orderModels = model.getOrderPromotions();
        if (orderModels != null && orderModels.size() > 0) {
            for (PromotionOrderModel orderModel : orderModels) {
                items.add(createPromotionItem(
                        orderModel.getPromotionTypeId(),
                        orderModel.getPromotionName(),
                        orderModel.getDesc(),
                        orderModel.getStartDate(),
                        orderModel.getEndDate(),
                        refUrl, null));
            }
        }

        PromotionItemModel itemModel = model.getItemPromotion();
        if (itemModel != null) {
            // These fields are kept only from an item-level promotion. Without one they keep the
            // values from an earlier call, and promotionTypeId stays 0 if it was never set.
            saveItemPromotion(itemModel);
            items.add(createPromotionItem(
                    itemModel.getPromotionTypeId(),
                    itemModel.getPromotionName(),
                    itemModel.getDesc(),
                    itemModel.getStartDate(),
                    itemModel.getEndDate(),
                    refUrl,
                    itemModel.getPromotionAlias()
            ));
        }

        // Example: an order promotion of type 101, an item promotion of type 6 with alias x and a
        // non-empty refUrl give two items. The first is skipped, so the second sets promotionUrl
        // to the seckill prefix plus x and sets noPromotion to false.
        if (items.size() > 0) {
            promotionItems = items;

            // The first item with skipped false sets the url and clears noPromotion. If every
            // item is skipped, both keep their earlier values.
            for (PromotionItem item : items) {
                if (item.skipped) {
                    continue;
                }
                noPromotion = false;
                promotionUrl = item.url;
                break;
            }
        } else {
            // The url and flag reset here, but promotionItems keeps the list from an earlier call,
            // which getPromotionItems and hasActiveItem still return.
            noPromotion = true;
            promotionUrl = null;
        }
    }

    /**
     * 保存itemPromo
     */
    private void saveItemPromotion(PromotionItemModel model) {
        promotionName = model.getPromotionName();
        promotionId = model.getPromotionId();
        promotionTypeId = model.getPromotionTypeId();
        promotionAlias = model.getPromotionAlias();
    }

    private Date parseDate(String s) {
        // The input must match the full date-and-time pattern. A date with no time, a malformed
        // string or null makes parse throw, and any such failure returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date result = null;
        try {
            result = sdf.parse(s);
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    private void addTagsFromText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Free shipping is checked first, so a description containing both words adds only the
            // free shipping tag.
            if (text.contains(TAG_FREE_SHIPPING)) {
                addTag(TAG_FREE_SHIPPING);
            } else if (text.contains(TAG_GIFT)) {
                addTag(TAG_GIFT);
            }
        }
    }

    private void addTag(String tag) {
        // The list is created on first use, keeps insertion order and ignores duplicates. It is
        // never cleared, so tags from earlier models remain.
        if (tags == null) tags = new ArrayList<>();
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }

    private PromotionItem createPromotionItem(int type, String name, String desc, String startDate, String endDate, String url, String alias) {
        PromotionItem item = new PromotionItem();
        // A skipped item gives no url for navigation, and active marks the item for hasActiveItem.
        // Only activity-rule, discount and cashback items become active and get rule text.
        item.skipped = true; //默认全部不跳转
        item.description = desc;
        item.name = name;
        item.url = url;
        switch (type) {
            case TYPE_ACTIVITY_RULE:
                //活动规则
                item.skipped = true; //活动规则不跳转
                item.active = true;
                item.ruleText = String.format("活动规则: %s至%s期间, 在本店%s;\n%s",
                        startDate, endDate, desc, PROMO_RULES_NOTICE);
                break;
            case TYPE_DISCOUNT:
                //满减
                item.skipped = true;
                item.active = true;
                addTag(TAG_DISCOUNT);
                addTagsFromText(desc);
                item.ruleText = String.format("活动规则: %s至%s期间, 在本店%s.",
                        startDate, endDate, desc);
                break;
            case TYPE_CASHBACK:
                //返现
                item.skipped = true;
                item.active = true;
                addTag(TAG_CASHBACK);
                item.ruleText = String.format("活动规则: %s至%s期间, 在本店%s;\n%s",
                        startDate, endDate, desc, PROMO_RULES_NOTICE);
                break;
            // A disabled item is not skipped, so, as in the default case, it can supply the
            // navigation url.
            case TYPE_DISABLED:
                item.skipped = false;
                item.active = false;
                break;
            case TYPE_TIMED:
                //限价
                Date nowDate = new Date();
                Date start = parseDate(startDate);
                Date end = parseDate(endDate);
                //当活动未开始, 在活动结束后不可用
                item.skipped = !(start != null && end != null && nowDate.compareTo(start) >= 0 && nowDate.before(end));
                item.active = false;
                break;
            case TYPE_PLAIN_5:
            case TYPE_PLAIN_7:
                item.skipped = true;
                item.active = false;
                break;
            case TYPE_PROMO_10:
            case TYPE_PROMO_11:
                item.skipped = true;
                item.active = false;
                break;
            case TYPE_SECKILL:
                item.skipped = false;
                item.active = false;
                // The url is replaced by the prefix plus alias only when a url was passed in.
                // Otherwise the empty or null url is kept.
                if (!TextUtils.isEmpty(url)) {
                    item.url = SECKILL_URL_PREFIX + alias;
                }
                break;
            default:
                //其他类型，跳转至活动页面
                item.skipped = false;
                item.active = false;
                break;
        }
        return item;
    }

    public List<PromotionItem> getPromotionItems() {
        return promotionItems;
    }

    public boolean hasActiveItem() {
        // A null or empty list gives false; otherwise the result is true as soon as one item came
        // from type 2, 101 or 102.
        if (promotionItems == null || promotionItems.size() <= 0) return false;
        for (PromotionItem item : promotionItems) {
            if (item.active) return true;
        }
        return false;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    /**
     * The return type is a boxed Boolean, but the field is never null here: it starts true and is
     * only ever set to true or false.
     */
    public Boolean isPromotionEmpty() {
        return noPromotion;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionAlias() {
        return promotionAlias;
    }

    public int getPromotionTypeId() {
        return promotionTypeId;
    }

    public List<String> getTags() {
        return tags;
    }

}
