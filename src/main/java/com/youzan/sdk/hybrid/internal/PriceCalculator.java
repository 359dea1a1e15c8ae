/*
 * Works out the prices shown for a goods item from its detail model and an optional promotion.
 * calculate must run first. It collects base SKU prices, replaces them with promotion prices when
 * a usable promotion exists, resolves the post fee text, and computes the min and max ranges, in
 * that order. The getters then return the results, and the list and map getters return the live
 * fields. calculate expects a non-null goods detail.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.goods.GoodsSkuModel;
import com.youzan.sdk.model.ump.PromotionItemModel;
import com.youzan.sdk.model.ump.PromotionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceCalculator {

    /**
     * Marks a price that could not be parsed; formatRange returns null when either end has this
     * value.
     */
    private static final double INVALID_PRICE = -1.0;

    private static final int POST_TYPE_FREE = 1;

    private static final int POST_TYPE_TEMPLATE = 2;

    private static final String SEPARATOR = ",";

    /**
     * Finds the first signed decimal in a string. For example, abc12.50 gives 12.50, and .5 is
     * also accepted.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");

    private double originPrice;

    /**
     * Effective price per SKU in collection order; after a promotion these are the promotion
     * prices.
     */
    private List<Double> skuPrices = new ArrayList<>();

    /**
     * Effective price keyed by SKU id, in insertion order; GoodsDetailView feeds it to SkuMatcher.
     */
    private Map<String, Double> skuPriceMap = new LinkedHashMap<>();

    private String deliveryText;

    private String postFee;

    private double minOriginPrice = 0;

    private double maxOriginPrice = 0;

    /**
     * Prices before any promotion, used for the origin range once a promotion applies.
     */
    private List<Double> originPriceList = new ArrayList<>();

    /**
     * Pre-promotion SKU prices keyed by SKU id; filled only when a promotion applies.
     */
    private Map<String, Double> promotionMap = new LinkedHashMap<>();

    private double minSkuPrice = 0;

    private double maxSkuPrice = 0;

    private boolean hasPromotion = false;

    private int postType = POST_TYPE_FREE;

    public void calculate(GoodsDetailModel goodsDetail, PromotionModel promotion) {
        // applyPromotion must follow collectSkuPrices, because it moves the collected prices into
        // promotionMap and originPriceList before replacing them.
        collectSkuPrices(goodsDetail);
        applyPromotion(promotion);
        resolvePostFee(goodsDetail);
        computeRanges();
    }

    private void resolvePostFee(GoodsDetailModel goodsDetail) {
        postType = goodsDetail.getPostType();
        // Every type other than the template type, including the free type, uses the goods post
        // fee unchanged.
        if (postType == POST_TYPE_FREE) {
            postFee = goodsDetail.getPostFee();
        } else if (postType == POST_TYPE_TEMPLATE) {
            postFee = resolveTemplateFee(goodsDetail.getDeliveryTemplateFee(), goodsDetail
                    .getPostFee());
        } else {
            postFee = goodsDetail.getPostFee();
        }
    }

    /**
     * The template fee is split at the first comma only: 5,10 gives 5 - 10, 5 gives 5, and 5,10,15
     * gives 5 - 10,15. An empty template fee keeps the goods post fee.
     */
    private String resolveTemplateFee(String deliveryTemplateFee, String postFee) {
        if (!TextUtils.isEmpty(deliveryTemplateFee)) {
            String[] fees = deliveryTemplateFee.split(SEPARATOR, 2);
            if (fees.length >= 2) {
                postFee = joinRange(fees[0], fees[1]);
            } else if (fees.length >= 1) {
                postFee = fees[0];
            }
        }
        return postFee;
    }

    private static double parsePrice(String value) {
        double price = INVALID_PRICE;
        // Null, empty or number-free text, or a match that Double rejects, gives INVALID_PRICE.
        if (value != null && !TextUtils.isEmpty(value)) {
            Matcher matcher = NUMBER_PATTERN.matcher(value);
            if (matcher.find()) {
                try {
                    price = Double.valueOf(matcher.group());
                } catch (NumberFormatException ignored) {

                }
            }
        }
        return price;
    }

    private void collectSkuPrices(GoodsDetailModel goodsDetail) {
        if (goodsDetail != null) {
            originPrice = parsePrice(goodsDetail.getOriginPrice());

            // collect sku prices if available
            if (goodsDetail.getSkus() != null && goodsDetail.getSkus().size() > 0) {
                for (GoodsSkuModel sku : goodsDetail.getSkus()) {
                    skuPrices.add(sku.getPrice());
                    skuPriceMap.put(sku.getSkuId(), sku.getPrice());
                }
            } else {
                // collect goods price instead
                skuPrices.add(goodsDetail.getPrice());
                if (originPrice != INVALID_PRICE) {
                    originPriceList.add(originPrice);
                }
            }
        }
    }

    private void applyPromotion(PromotionModel promotion) {
        hasPromotion = false;
        if (promotion != null && promotion.getItemPromotion() != null) {
            PromotionItemModel itemPromotion = promotion.getItemPromotion();
            String skuIdList = itemPromotion.getSkuIdList();
            String skuPriceList = itemPromotion.getSkuPriceList();

            // Ids and prices are paired up to the shorter list. For example, ids a,b,c with prices
            // 9.9,8.8 give a 9.9 and b 8.8, and c is dropped.
            if (!TextUtils.isEmpty(skuIdList) && !TextUtils.isEmpty(skuPriceList)) {
                String[] skuIds = skuIdList.split(SEPARATOR);
                String[] skuPrices = skuPriceList.split(SEPARATOR);
                int segment = Math.min(skuIds.length, skuPrices.length);
                // With no first pair to parse, the promotion is not applied: rebuilding would leave
                // the price lists empty.
                try {
                    Double.valueOf(segment > 0 ? skuPrices[0] : "");
                } catch (NumberFormatException e) {
                    return;
                }
                promotionMap.putAll(skuPriceMap);
                originPriceList.addAll(this.skuPrices);
                skuPriceMap.clear();
                this.skuPrices.clear();
                double price;
                for (int i = 0; i < segment; i++) {
                    try {
                        price = Double.valueOf(skuPrices[i]);
                        skuPriceMap.put(skuIds[i], price);
                        this.skuPrices.add(price);
                    } catch (NumberFormatException e) {
                        // Pairs after the first unparsable price are dropped, but the promotion
                        // still counts as applied.
                        break;
                    }
                }
                hasPromotion = true;
            }
        }
    }

    private void computeRanges() {
        double min = originPrice;
        double max = originPrice;
        // The origin range uses the single origin price unless a promotion applied and
        // pre-promotion prices were recorded. Then it spans those prices: for example, 10, 12 and
        // 15 give 10 to 15.
        if (!originPriceList.isEmpty() && hasPromotion) {
            min = Collections.min(originPriceList);
            max = Collections.max(originPriceList);
        }
        minOriginPrice = min;
        maxOriginPrice = max;

        // skuPrices must not be empty here, because Collections.min and max throw
        // NoSuchElementException on an empty list.
        minSkuPrice = Collections.min(skuPrices);
        maxSkuPrice = Collections.max(skuPrices);
    }

    public String getOriginPriceRange() {
        return formatRange(minOriginPrice, maxOriginPrice);
    }

    public String getSkuPriceRange() {
        return formatRange(minSkuPrice, maxSkuPrice);
    }

    /**
     * Equal ends print one plain value, such as 12.5 or 10.0. Different ends are put in order and
     * printed with two decimals in the default locale: for example, 19 and 9.9 give 9.90 - 19.00.
     */
    private String formatRange(double min, double max) {
        String range;
        if (min == INVALID_PRICE || max == INVALID_PRICE) {
            range = null;
        } else if (min == max) {
            range = String.valueOf(max);
        } else {
            if (min > max) {
                double tmp = min;
                min = max;
                max = tmp;
            }
            range = String.format(Locale.getDefault(), "%.02f - %.02f", min, max);
        }
        return range;
    }

    private String joinRange(String min, String max) {
        return String.format(Locale.getDefault(), "%s - %s", min, max);
    }

    public Map<String, Double> getSkuPriceMap() {
        return skuPriceMap;
    }

    public Map<String, Double> getPromotionMap() {
        return promotionMap;
    }

    public String getDeliveryText() {
        return deliveryText;
    }

    public void setDeliveryText(String deliveryText) {
        this.deliveryText = deliveryText;
    }

    public List<Double> getSkuPrices() {
        return skuPrices;
    }

    public List<Double> getOriginPriceList() {
        return originPriceList;
    }

    public String getPostFee() {
        return postFee;
    }

    public boolean hasPromotion() {
        return hasPromotion;
    }
}
