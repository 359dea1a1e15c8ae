/*
 * Carries one SKU's id, stock, price and normalized property key. It also serves as the merged
 * entry SkuMatcher builds for partial selections, where prices and extraPrices collect one value
 * per matching SKU. The GoodsSkuModel constructor leaves both lists null.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.model.goods.GoodsSkuModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品SKU实体类
 */
final class SkuItem implements Cloneable {
    //SKU ID
    public String skuId;
    //可用数量
    public int quantity;
    //规格组合属性，排序后按照[kId:vId;kId:vId]的格式
    public String propertyKey;
    //原价
    public double price;
    //价格，和原价可能相等
    public double extraPrice;
    //价格列表，和原价可能相等
    public List<Double> prices;

    public List<Double> extraPrices;
    //规范化正则表达式
    private static final Pattern SKU_PATTERN = Pattern.compile("\\d+:\\d+");

    public SkuItem() {
    }

    public SkuItem(GoodsSkuModel sku, int dimensions) throws IllegalArgumentException {
        skuId = sku.getSkuId();
        quantity = sku.getQuantity();
        propertyKey = normalizeProperties(sku.getPropertiesName(), dimensions);
        price = sku.getPrice();
    }

    /**
     * 规格组合属性
     *
     * @param properties 规格组合属性
     * @param capacity
     * @return
     */
    private static String normalizeProperties(String properties, int capacity) {
        List<String> items = new ArrayList<>(capacity);
        // Every digits:digits token is pulled out wherever it appears, sorted as strings and
        // joined with ";", the same separator SkuMatcher uses, so keys line up with its lookups.
        // For example, "2:7;1:5" becomes "1:5;2:7". A string with no such token is returned
        // unchanged, and capacity only presizes the list.
        Matcher matcher = SKU_PATTERN.matcher(properties);
        //提取k:v形式的属性，排序后以;拼接输出
        if (matcher.find()) {
            StringBuilder builder = new StringBuilder((int) (properties.length() * 0.6));
            do {
                items.add(matcher.group());
            } while (matcher.find());
            Collections.sort(items);
            int i = 0, size = items.size();
            for (; i < size; i++) {
                if (i > 0) {
                    builder.append(";");
                }
                builder.append(items.get(i));
            }
            properties = builder.toString();
        }
        return properties;
    }
}
