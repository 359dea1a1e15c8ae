/*
 * Turns a goods detail's sku tree and sku list into a lookup from any set of selected value keys
 * to an aggregate SkuItem. prepare parses the tree into SkuDimension objects and builds a
 * normalized sorted key for every SKU. It then indexes every non-empty subset of each key, merging
 * the quantity and prices of all SKUs sharing that subset. Lookup keys are sorted as strings and
 * joined with SEPARATOR on both sides, so selection order does not matter.
 */
package com.youzan.sdk.hybrid.internal;

import android.text.TextUtils;

import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.goods.GoodsSkuModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品规格核心逻辑业务处理类
 */
public final class SkuMatcher {
    /**
     * 用于拼接的分隔符
     */
    static final String SEPARATOR = ";";
    /**
     * prepare sets this false when the sku tree yields no dimensions.
     */
    private boolean skuEnabled = true;
    //是否拥有额外的价格
    private boolean extraPriceEnabled = false;
    //规格维度
    private List<SkuDimension> dimensions;
    //规格组合到SKU的映射
    private Map<String, SkuItem> skuMap;
    //规格名字数组
    private String[] dimensionNames;

    /**
     * Nothing is prepared here; findSku and getDimensions throw until prepare runs.
     */
    public SkuMatcher() {
    }

    /**
     * Runs prepare without extra prices, so hasExtraPrice is false and merged items get no
     * extraPrices list.
     */
    public SkuMatcher(GoodsDetailModel goodsDetail) {
        prepare(goodsDetail, null);
    }

    /**
     * 拆分字符串，排序后返回字符串数组
     *
     * @param s
     * @return
     */
    private static String[] sortedParts(String s) {
        // Sorting by string order gives the same part order as joinKeys and SkuItem's
        // normalization, so "2:7;1:5" yields ["1:5","2:7"].
        String[] split = s.split(SEPARATOR);
        Arrays.sort(split);
        return split;
    }

    /**
     * 首先对列表排序，之后通过SEPARATOR拼接列表元素
     *
     * @param parts
     * @return
     */
    public static String joinKeys(List<String> parts) {
        // Returns null for a null or empty list, and findSku turns that into a null result. The
        // list is sorted in place by string order, so "10:3" comes before "9:1" and callers see
        // their list reordered.
        String key = null;
        if (null != parts && 0 != parts.size()) {
            Collections.sort(parts);//排序
            final int m = parts.size();
            StringBuilder builder = new StringBuilder(m << 1);
            for (int i = 0; i < m; i++) {
                if (i > 0) {
                    builder.append(SEPARATOR);
                }
                builder.append(parts.get(i));
            }
            key = builder.toString();//获取到字符串
        }
        return key;
    }

    public void prepare(GoodsDetailModel goodsDetail, Map<String, Double> extraPrices) {
        //解析SkuTree信息
        dimensions = parseSkuTree(goodsDetail.getSkuTree());
        // Only a non-empty map enables extra prices. A non-null empty map still gives each SkuItem
        // an extraPrice of 0.0 in buildSkuMap, but mergeSku then ignores it.
        extraPriceEnabled = null != extraPrices && extraPrices.size() > 0;
        //规格名称列表不空
        if (null != dimensions && dimensions.size() > 0) {
            skuEnabled = true;
            //计算规格数目
            int capacity = 1;
            for (SkuDimension dimension : dimensions) {
                // For example, 3 colors by 2 sizes gives 6, while a dimension without values makes
                // the product 0. It only sizes the map, which also holds partial subsets.
                capacity *= null == dimension.values ? 0 : dimension.values.size();
            }

            // A fresh map on each prepare stops totals merged for an earlier goods detail from
            // adding into the new ones.
            skuMap = new HashMap<>(capacity * 3);
            //映射商品规格map
            Map<String, SkuItem> skuItemMap = buildSkuMap(goodsDetail.getSkus(), dimensions.size(), extraPrices);
            //合并预处理已选规格值映射的商品SKU信息，用于选择规格值后获取有效SKU信息。
            if (null != skuItemMap && skuItemMap.size() > 0) {
                indexCombinations(skuItemMap);
            }
        } else {
            skuEnabled = false;
        }
    }

    /**
     * 获取商品SKU规格属性列表
     *
     * @return 规格属性列表
     */
    public List<SkuDimension> getDimensions() {
        // dimensions is null before prepare and after a prepare whose tree was empty or invalid
        // JSON, so goods without sku also throw here.
        if (null == dimensions) {
            throw new IllegalStateException("call \"prepare(List<GoodsSkuModel>)\"" +
                    " before  invoking getDimensions method");
        }
        return dimensions;
    }

    /**
     * 根据传入的规格组合属性，查找skuMap中与之匹配的SKU。
     *
     * @param key 合并后规格组合key
     * @return 匹配key的SkuItem对象
     */
    public SkuItem findSku(String key) {
        if (null == skuMap) {
            throw new IllegalStateException("call \"prepare(List<GoodsSkuModel>)\"" +
                    " before  invoking searching method");
        }
        return null != key ? skuMap.get(key) : null;
    }

    public SkuItem findSkuByValues(List<String> selectedIds) {
        // Selecting only 1:10 returns the item merged from every SKU whose key contains 1:10.
        return findSku(joinKeys(selectedIds));
    }

    /**
     * Each full key expands into all its non-empty subsets, so a SKU with two parts "1:10;2:20" is
     * merged under "1:10", "2:20" and "1:10;2:20".
     */
    private void indexCombinations(Map<String, SkuItem> skuItemMap) {
        List<String> combinations;
        //获取所有分组的key
        for (Map.Entry<String, SkuItem> entry : skuItemMap.entrySet()) {
            String key = entry.getKey();
            SkuItem value = entry.getValue();
            combinations = combinations(sortedParts(key));//所有组合
            final int m = combinations.size();
            for (int i = 0; i < m; i++) {
                mergeSku(combinations.get(i), value);
            }
        }
    }

    /**
     * 预处理，合并已选规格值有序列表映射的商品SKU信息
     *
     * @param key
     * @param sku
     */
    private void mergeSku(String key, SkuItem sku) {
        // The first SKU reaching a key, in map iteration order, supplies skuId, price and
        // extraPrice. Later ones add their quantity and append their prices. For example, SKUs
        // 1:10;2:20 (qty 3, 99.0) and 1:10;2:21 (qty 2, 109.0) leave key 1:10 with quantity 5 and
        // prices [99.0, 109.0].
        SkuItem item = skuMap.get(key);
        //合并数量及价格信息
        if (null != item) {//SKU对象不空时，合并数量及价格信息
            item.quantity += sku.quantity;
            item.prices.add(sku.price);
            if (extraPriceEnabled) {
                item.extraPrices.add(sku.extraPrice);
            }
        } else {//尚未记录该组合，构建新的skuItem。
            item = new SkuItem();
            item.skuId = sku.skuId;
            item.quantity = sku.quantity;
            item.propertyKey = key;//已选规格状态key
            item.price = sku.price;//原价
            item.prices = new ArrayList<>();
            item.prices.add(sku.price);
            if (extraPriceEnabled) {
                item.extraPrice = sku.extraPrice;
                item.extraPrices = new ArrayList<>();
                item.extraPrices.add(sku.extraPrice);
            }
            skuMap.put(key, item);//添加到字典中
        }
    }

    /**
     * 获取传入有序规格值列表的所有非空组合列表
     *
     * @param array 有序规格值列表
     * @return
     */
    private List<String> combinations(String[] array) {
        // Each s from 1 to 2^length - 1 is a bit mask choosing the parts at its set bits, and 1 <<
        // i & s parses as (1 << i) & s. For two parts, masks 1, 2 and 3 give the first, the second
        // and both. The input is sorted and bits are read from low to high, so every part list is
        // already in order.
        List<String> items = new ArrayList<>();
        if (null != array && array.length > 0) {
            int length = array.length;
            int s = 1, c = 1 << length;
            List<String> part;
            String key;
            for (; s < c; s++) {
                part = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    if ((1 << i & s) > 0) {
                        part.add(array[i]);
                    }
                }
                key = joinKeys(part);
                if (null != key) {
                    items.add(key);
                }
            }
        }
        return items;
    }

    /**
     * 映射商品规格map
     *
     * @param skus
     * @param dimensionsCount
     * @param extras
     * @return
     */
    private Map<String, SkuItem> buildSkuMap(List<GoodsSkuModel> skus, int dimensionsCount, Map<String, Double> extras) {
        // Extra prices are looked up by the sku id's string form and default to 0.0. SKUs whose
        // normalized keys are equal overwrite each other, so the last one in the list wins.
        SkuItem skuItem;
        Map<String, SkuItem> skuItemMap = new HashMap<>(skus.size());
        for (GoodsSkuModel goodsSkuModel : skus) {//遍历规格
            skuItem = new SkuItem(goodsSkuModel, dimensionsCount);//SKU信息映射
            if (null != extras) {//加价信息
                Double extraPrice = extras.get(String.valueOf(goodsSkuModel.getSkuId()));//加价（元）
                skuItem.extraPrice = null != extraPrice ? extraPrice : 0.0;
            }
            skuItemMap.put(skuItem.propertyKey, skuItem);//已选规格状态key
        }
        return skuItemMap;
    }

    /**
     * 解析SkuTree信息
     *
     * @param skuTree
     * @return
     */
    private List<SkuDimension> parseSkuTree(String skuTree) {
        List<SkuDimension> dimensions = null;
        // An empty tree or invalid JSON leaves the result null, which prepare treats as no sku.
        // On empty input, dimensionNames keeps its previous value.
        if (!TextUtils.isEmpty(skuTree)) {
            try {
                List<SkuDimension> parsed = new LinkedList<>();
                JSONArray nodes = new JSONArray(skuTree);
                int count = nodes.length();
                // dimensionNames is filled in tree order, parallel to dimensions. A node that is
                // not an object gives a dimension with id 0, a null name and null values.
                dimensionNames = new String[count];
                SkuDimension dimension;
                for (int i = 0; i < count; i++) {
                    dimension = new SkuDimension(nodes.optJSONObject(i));
                    parsed.add(dimension);
                    dimensionNames[i] = dimension.kName;
                }
                dimensions = parsed;
            } catch (JSONException ignore) {
            }
        }
        return dimensions;
    }

    /**
     * 是否拥有商品SKU
     *
     * @return
     */
    public boolean isSkuEnabled() {
        return skuEnabled;
    }

    /**
     * 是否拥有额外的价格
     *
     * @return
     */
    public boolean hasExtraPrice() {
        return extraPriceEnabled;
    }

    /**
     * 获取商品所有的规格属性名
     *
     * @return
     */
    public String[] getDimensionNames() {
        return dimensionNames;
    }
}
