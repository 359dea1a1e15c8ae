// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.goods;

/**
 * A message the buyer leaves with the goods (type "text", "time", "image", ...).
 */
public class GoodsMessageModel {

    private String name;
    private String type;
    private boolean required;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
}
