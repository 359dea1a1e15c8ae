package com.youzan.sdk.hybrid.internal;

/**
 * 商品规格值：所属规格维度的 id 和名称，以及值的 id 和名称
 */
final class SkuValue {
    //规格ID
    public int kId;
    //规格名称
    public String kName;
    //规格值ID
    public int vId;
    //规格值名称
    public String vName;

    public SkuValue(int kId, String kName, int vId, String vName) {
        this.kId = kId;
        this.kName = kName;
        this.vId = vId;
        this.vName = vName;
    }

    /**
     * The "kId:vId" part that SkuMatcher keys are built from, e.g. "1:11".
     */
    public String key() {
        return kId + ":" + vId;
    }
}
