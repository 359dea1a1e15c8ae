/*
 * Lays out the goods page's top section in a vertical LinearLayout, in the order the constructor
 * adds its views. bind fills it from the goods model, the price calculator, the promotion summary
 * and the SKU matcher. Tags and promotion rows are removed and rebuilt on each bind, so calling it
 * again replaces them instead of adding more. The selection row shows either the dimensions still
 * to choose or the chosen values, through the two setSkuFormData overloads. Click and long-press
 * listeners come from outside, through setOnSkuFormListener and setOnTitlePressedListener.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.hybrid.internal.util.Drawables;
import com.youzan.sdk.loader.image.ImageStub;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.shop.ShopStatusModel;

import java.util.List;

/**
 * The upper part of the goods page: picture, title, price ranges, postage, promotion tags and
 * items, the selection row that opens the SKU dialog, and the divider text above the reviews.
 */
final class SkuForm extends LinearLayout {

    private final ImageStub imageView;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView originPriceView;
    private final TextView postageView;
    private final FlowLayout tagsView;
    private final LinearLayout promotionsView;
    private final SkuDimensionView selectionForm;
    private final TextView dividingView;

    public SkuForm(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // One horizontal inset is shared by the tags, the selection row and every text row, so
        // their edges line up.
        final int padding = DensityUtil.horizontalPadding;

        imageView = new ImageStub(context);
        // The picture spans the full width at a fixed 320dp height, converted to pixels.
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(320f)));

        // newText adds each view as soon as it is made, so these calls fix the vertical order:
        // title, price, original price, postage, then tags, promotions, selection row and divider
        // text.
        titleView = newText(context, 16, 0xFF333333);
        priceView = newText(context, 20, 0xFFF44444);
        originPriceView = newText(context, 12, 0xFF999999);
        // OR-ing the flag keeps the existing paint flags, so the original price is always struck
        // through on this page.
        originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        postageView = newText(context, 12, 0xFF999999);

        tagsView = new FlowLayout(context);
        tagsView.setPadding(padding, 0, padding, 0);
        addView(tagsView);

        promotionsView = new LinearLayout(context);
        promotionsView.setOrientation(VERTICAL);
        addView(promotionsView);

        selectionForm = new SkuDimensionView(context);
        selectionForm.setPadding(padding, padding, padding, padding);
        selectionForm.setClickable(true);
        selectionForm.setBackgroundDrawable(Drawables.clickableDrawable());
        addView(selectionForm, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dividingView = newText(context, 12, 0xFF999999);
        dividingView.setGravity(Gravity.CENTER);
        dividingView.setText(R.string.yzappsdk_basic_pull_down);
    }

    private TextView newText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        int padding = DensityUtil.horizontalPadding;
        // The vertical padding is a third of the horizontal one under integer division; for a 16
        // px inset, top and bottom get 5 px.
        view.setPadding(padding, padding / 3, padding, padding / 3);
        addView(view);
        return view;
    }

    public void bind(GoodsDetailModel goods, ShopStatusModel shopStatus, SkuMatcher skuMatcher,
                     PromotionSummary promotionSummary, PriceCalculator priceCalculator) {
        imageView.setImageURI(goods.getPicUrl());
        titleView.setText(goods.getTitle());
        // A null range (no valid price) hides the line.
        SkuPanelHeader.showPrice(priceView, priceCalculator.getSkuPriceRange());
        // The original price follows the same rule as the price above, so a null range hides this
        // line too.
        SkuPanelHeader.showPrice(originPriceView, priceCalculator.getOriginPriceRange());
        // An empty or null post fee shows the free-postage text; any other value is put into the
        // postage string.
        String postFee = priceCalculator.getPostFee();
        postageView.setText(TextUtils.isEmpty(postFee)
                ? getResources().getString(R.string.yzappsdk_goods_postage_free)
                : getResources().getString(R.string.yzappsdk_goods_postage, postFee));

        // Cleared before refilling so a second bind does not duplicate tags; a null list leaves
        // the tag area empty.
        tagsView.removeAllViews();
        List<String> tags = promotionSummary.getTags();
        if (tags != null) {
            for (String tag : tags) {
                TextView tagView = new TextView(getContext());
                tagView.setText(tag);
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tagView.setTextColor(0xFFFFFFFF);
                tagView.setBackgroundDrawable(Drawables.roundedBackground(0xFFF44444));
                tagsView.addItemView(tagView);
            }
        }

        // Cleared for the same reason as the tags; a null item list leaves no promotion rows.
        promotionsView.removeAllViews();
        List<PromotionItem> items = promotionSummary.getPromotionItems();
        if (items != null) {
            for (PromotionItem item : items) {
                // Name and description are joined by two spaces; a null description leaves the
                // name followed by the spaces alone.
                newPromotionText(item.name + "  " + (item.description == null ? "" : item.description), 0xFF333333);
                // A second, grey rules line appears only for active promotions that carry rule
                // text.
                if (item.active && item.ruleText != null) {
                    newPromotionText(item.ruleText, 0xFF999999);
                }
            }
        }

        // The row is hidden when the matcher reports SKUs off, and it starts out listing every
        // dimension name because nothing is chosen yet.
        selectionForm.setVisibility(skuMatcher.isSkuEnabled() ? VISIBLE : GONE);
        setSkuFormData(skuMatcher.getDimensionNames());
    }

    /**
     * Uses the same padding as newText, but adds the row to promotionsView rather than to this
     * layout.
     */
    private void newPromotionText(String text, int color) {
        TextView view = new TextView(getContext());
        int padding = DensityUtil.horizontalPadding;
        view.setPadding(padding, padding / 3, padding, padding / 3);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(color);
        view.setText(text);
        promotionsView.addView(view);
    }

    /**
     * The listener goes straight onto the selection row; SkuForm itself does no click handling.
     */
    public void setOnSkuFormListener(View.OnClickListener listener) {
        selectionForm.setOnClickListener(listener);
    }

    public void setOnTitlePressedListener(View.OnLongClickListener listener) {
        titleView.setOnLongClickListener(listener);
    }

    /**
     * Shows the dimensions still to choose.
     */
    public void setSkuFormData(String[] unselected) {
        // bind passes every dimension name here, so before any choice the row lists them all.
        selectionForm.setData(unselected);
    }

    /**
     * Shows the values chosen.
     */
    public void setSkuFormData(String selectedDesc) {
        selectionForm.setData(selectedDesc);
    }

    public void setDividingDesc(String text) {
        // Replaces the pull-down hint that the constructor set.
        dividingView.setText(text);
    }

    public SkuDimensionView getSelectionForm() {
        return selectionForm;
    }

    public TextView getGoodsTitleView() {
        return titleView;
    }
}
