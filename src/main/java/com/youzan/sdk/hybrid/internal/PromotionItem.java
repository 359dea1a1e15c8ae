package com.youzan.sdk.hybrid.internal;

/**
 * One promotion of the goods as PromotionSummary sorts it.
 */
final class PromotionItem {
    public String name;
    public String description;
    /**
     * Where a click on the promotion leads.
     */
    public String url;
    /**
     * Rules shown for active promotions; null for others.
     */
    public String ruleText;
    /**
     * True when the promotion does not lead anywhere.
     */
    public boolean skipped;
    /**
     * True for the promotions that apply on this page (types 2, 101 and 102).
     */
    public boolean active;
}
