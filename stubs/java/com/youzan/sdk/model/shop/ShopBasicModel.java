// Stand-in for the mall SDK core: a model of its open API, read from JSON by Json.
package com.youzan.sdk.model.shop;

/**
 * The shop of "shop.basic"; sid is the shop's kdt_id.
 */
public class ShopBasicModel {

    private int certType;
    private String name;
    private String logo;
    private String url;
    private String sid;

    public int getCertType() {
        return certType;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getSid() {
        return sid;
    }

    public ShopBasicModel() {
    }

    public ShopBasicModel(int certType, String name, String logo, String url, String sid) {
        this.certType = certType;
        this.name = name;
        this.logo = logo;
        this.url = url;
        this.sid = sid;
    }
}
