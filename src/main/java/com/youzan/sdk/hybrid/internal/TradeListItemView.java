/*
 * One order card in the order list. The constructor inflates the item layout and looks up the
 * public child views that TradeListAdapter fills, and static factories build tag and button views.
 * Buttons added with addButton carry their ServerActionModel as a tag and use this view as their
 * click listener, as does the check-all row. onClick reads the order from this card's own tag and
 * the action from the clicked view's tag, then forwards to the ActionListener given by setAction.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.loader.image.ImageStub;
import com.youzan.sdk.model.action.ServerActionModel;
import com.youzan.sdk.model.trade.TradeDetailModel;

public class TradeListItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Public so that TradeListAdapter can set them directly. initViews looks them up from the
     * inflated layout.
     */
    public TextView totalView;
    public TextView statusView;
    public TextView orderNoView;
    public ImageStub thumbView;
    public TextView goodsQuantityView;
    public TextView goodsTitleView;
    public TextView goodsSkuView;
    public TextView goodsPriceView;
    public LinearLayout tagsLayout;
    public TextView checkAllView;
    public LinearLayout buttonsLayout;
    public TextView shopNameView;
    public View dividingBelowCheckAll;
    public View officialShopTag;
    public View dividingBelowTotal;

    /**
     * Null until setAction is called; clicks do nothing while it is null.
     */
    private ActionListener action;

    private static final float ACTION_BUTTON_HEIGHT_DP = 30;
    private static final float ACTION_BUTTON_WIDTH_DP = 78;

    public TradeListItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initLayout(context);
        initViews(context);
        bindClicks();
    }

    private void initLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.yzappsdk_gray_round_normal_bg);
        // AbsListView params make the card full width with wrapped height inside a list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    private void initViews(Context context) {
        // Passing this as root attaches the layout's contents to this view, which lets the
        // findViewById calls below find them.
        inflate(context, R.layout.yzappsdk_layout_trade_list_item, this);
        shopNameView = (TextView) findViewById(R.id.yzappsdk_shop_name);
        officialShopTag = findViewById(R.id.yzappsdk_tag_official_shop);
        statusView = (TextView) findViewById(R.id.yzappsdk_order_status);
        orderNoView = (TextView) findViewById(R.id.yzappsdk_order_no);
        thumbView = (ImageStub) findViewById(R.id.yzappsdk_goods_thumb);
        goodsTitleView = (TextView) findViewById(R.id.yzappsdk_goods_title);
        goodsSkuView = (TextView) findViewById(R.id.yzappsdk_goods_sku);
        goodsPriceView = (TextView) findViewById(R.id.yzappsdk_goods_price);
        goodsQuantityView = (TextView) findViewById(R.id.yzappsdk_goods_quantity);
        tagsLayout = (LinearLayout) findViewById(R.id.yzappsdk_layout_tags);
        checkAllView = (TextView) findViewById(R.id.yzappsdk_check_all);
        dividingBelowCheckAll = findViewById(R.id.yzappsdk_dividing_below_check_all);
        dividingBelowTotal = findViewById(R.id.yzappsdk_dividing_below_total);
        totalView = (TextView) findViewById(R.id.yzappsdk_total);
        buttonsLayout = (LinearLayout) findViewById(R.id.yzappsdk_layout_buttons);
    }

    private void bindClicks() {
        checkAllView.setOnClickListener(this);
    }

    /**
     * Builds white text with 5 dp horizontal and 2 dp vertical padding on a red rounded
     * background, sized from the tiny-text dimension in pixels.
     */
    public static TextView createTagView(Context context, String tag) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingVertical = DensityUtil.dpToPx(2);
        int paddingHorizontal = DensityUtil.dpToPx(5);

        TextView tagView = new TextView(context);
        tagView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        tagView.setText(tag);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.yzappsdk_text_size_tiny));
        tagView.setGravity(Gravity.CENTER);
        tagView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yzappsdk_red_round_corner_bg));
        tagView.setLayoutParams(layoutParams);
        return tagView;
    }

    public static TextView createGrayButton(Context context, String text) {
        return createButton(context, text, R.drawable.yzappsdk_gray_round_corner_bg, R.color.yzappsdk_text_secondary);
    }

    /**
     * Builds a fixed 78 by 30 dp button with a 5 dp left margin, so buttons in a row sit 5 dp
     * apart. Colors come from resource ids, not color values.
     */
    public static TextView createButton(Context context, String text, int bgResId, int textColorResId) {
        int buttonHeight = DensityUtil.dpToPx(ACTION_BUTTON_HEIGHT_DP);
        int buttonWidth = DensityUtil.dpToPx(ACTION_BUTTON_WIDTH_DP);
        int marginHorizontal = DensityUtil.dpToPx(5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(marginHorizontal, 0, 0, 0);

        TextView button = new TextView(context);
        button.setClickable(true);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(bgResId);
        button.setTextColor(context.getResources().getColor(textColorResId));
        button.setText(text);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * The tag carries the action to onClick. Every button shares this one listener and is told
     * apart only by that tag.
     */
    public void addButton(TextView button, ServerActionModel action) {
        button.setOnClickListener(this);
        button.setTag(action);
        buttonsLayout.addView(button);
    }

    /**
     * Must run before a card is bound again, or the previous order's buttons stay next to the new
     * ones.
     */
    public void clearButtons() {
        buttonsLayout.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The order comes from this card's tag, not from the clicked child. Without a
        // TradeDetailModel there, no click does anything.
        Object tag = this.getTag();
        Object viewTag = v.getTag();
        TradeDetailModel detail = null;

        if (tag instanceof TradeDetailModel) {
            detail = (TradeDetailModel) tag;
        }

        if (detail != null && action != null) {
            // Tagged buttons are checked by action name in this order: confirm, cancel, delay, and
            // then the goto_webview type. A tagged action matching none of them is ignored.
            if (viewTag instanceof ServerActionModel) {
                ServerActionModel actionModel = (ServerActionModel) viewTag;
                if (TradeListContract.ACTION_CONFIRM_RECEIVE.equals(actionModel.getActionName())) {
                    action.onConfirmReceive(v, detail);
                } else if (TradeListContract.ACTION_CANCEL_ORDER.equals(actionModel.getActionName())) {
                    action.onCancelOrder(v, detail);
                } else if (TradeListContract.ACTION_DELAY_CONFIRM_RECEIVE.equals(actionModel.getActionName())) {
                    action.onDelayReceive(v, detail);
                } else if ("goto_webview".equals(actionModel.getActionType())) {
                    // A goto_webview action with no parameter, or with an empty detail URL, opens
                    // nothing.
                    String route = null;
                    if (actionModel.getParameter() != null) {
                        route = actionModel.getParameter().getDetailUrl();
                    }
                    if (!TextUtils.isEmpty(route)) {
                        action.onOpenUrl(v.getContext(), route);
                    }
                }
            } else if (viewId == R.id.yzappsdk_check_all) {
                action.onCheckAll(v, detail);
            }
        }
    }

    /**
     * Receives card actions. Each callback gets the clicked view and a non-null order, since
     * onClick checks the order first.
     */
    public interface ActionListener {
        void onConfirmReceive(View trigger, TradeDetailModel detail);

        void onCancelOrder(View trigger, TradeDetailModel detail);

        void onDelayReceive(View trigger, TradeDetailModel detail);

        void onCheckAll(View trigger, TradeDetailModel detail);

        void onOpenUrl(Context context, String route);
    }

    /**
     * TradeListAdapter calls this on every bind, before it adds any buttons.
     */
    public void setAction(ActionListener action) {
        this.action = action;
    }
}
