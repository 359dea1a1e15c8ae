package com.youzan.sdk.hybrid.internal;

/**
 * Told by SkuView after every change of the chosen values.
 */
interface SkuPanelListener {

    /**
     * @param skuItem                   the merged item of the chosen values, or null when none is chosen
     * @param validUnselectedDimensions names of the dimensions still without a value
     * @param selectedDesc              the chosen values' names, or null when none is chosen
     */
    void updateSku(SkuItem skuItem, String[] validUnselectedDimensions, String selectedDesc);
}
