/*
 * Holds one sku dimension read from a sku tree node: its id, its name and a SkuValue for each
 * entry of the node's values object, each tagged with this dimension's id and name. The two plain
 * constructors leave values null. equals and hashCode use the id alone, so two dimensions with the
 * same id but different names count as equal.
 */
package com.youzan.sdk.hybrid.internal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品SKU规格的映射实体类
 */
final class SkuDimension {
    /**
     * 规格ID
     */
    public int kId;
    /**
     * 规格名称
     */
    public String kName;
    /**
     * 规格值列表
     */
    public List<SkuValue> values;

    public SkuDimension(JSONObject node) throws JSONException {
        if (null != node) {
            kId = node.optInt("k_id");
            kName = node.optString("k");

            // values must be an object whose keys are numeric value ids and whose entries are
            // value names. For example, {"10":"Red"} adds SkuValue(kId, kName, 10, "Red"). Keys
            // that Integer.valueOf rejects are skipped by the empty catch, and values stays null
            // when the object is absent.
            JSONObject valueNode = node.optJSONObject("values");
            if (null != valueNode) {
                values = new LinkedList<>();
                Iterator<String> iterator = valueNode.keys();
                int valueId;
                String valueVal;
                String key;
                SkuValue value;

                while (iterator.hasNext()) {
                    try {
                        key = iterator.next();
                        valueId = Integer.valueOf(key);
                        valueVal = valueNode.optString(key);
                        value = new SkuValue(kId, kName, valueId, valueVal);
                        values.add(value);
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
        }
    }

    public SkuDimension(SkuValue value) {
        kId = value.kId;
        kName = value.kName;
    }

    public SkuDimension(int id, String name) {
        kId = id;
        kName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkuDimension that = (SkuDimension) o;

        //noinspection SimplifiableIfStatement
        if (kId != that.kId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return kId;
    }

    @Override
    public String toString() {
        // The name is the display text and can be null when the node had no "k" entry.
        return kName;
    }
}
