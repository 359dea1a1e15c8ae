/*
 * Builds the goods page's bottom bar in code. It has a hint strip on top, a divider, and a 48dp
 * row with shop and cart icon columns followed by add-to-cart, buy and status buttons. Clicks on
 * the inner views go to listeners set from outside, and the status button reuses the shop
 * listener. bindGoods gives the goods model to a GoodsStatusController, which decides which
 * buttons show. It also starts a CartCountRequester, which later calls back setCartCount and
 * refreshLabels. The bar also subscribes to a bridge event that reloads the cart count.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.hybrid.internal.util.Drawables;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.web.bridge.Event;

/**
 * GoodsBottomBar provide a bottom view with goods operation buttons.
 */
public class GoodsBottomBar extends LinearLayout implements View.OnClickListener, CartContract.CartCountView, Event {

    /** Width of the shop and cart columns in dp. */
    private static final int COLUMN_WIDTH_DP = 60;

    /**
     * Size of the square red badge over the cart icon, and its gap from the top of the cart
     * column, both in dp.
     */
    private static final int BADGE_SIZE_DP = 8;
    private static final int BADGE_MARGIN_TOP_DP = 3;

    private Drawable shopIcon;
    private Drawable cartIcon;
    private View.OnClickListener goShopListener;
    private View.OnClickListener goCartListener;
    private View.OnClickListener addCartListener;
    private View.OnClickListener buyGoodsListener;

    /**
     * Created in init before any layout exists. It sends no request until bindGoods or
     * refreshCartCount runs.
     */
    private CartCountRequester cartCountLoader;
    /**
     * Null until bindGoods runs. Each bindGoods call replaces it with a controller for the new
     * goods.
     */
    private GoodsStatusController statusController;

    /** The kdt_id of store which includes this goods. */
    private String kdtId;

    private TextView goShopView;
    private TextView goCartView;
    private TextView addCartView;
    private TextView buyGoodsView;
    private TextView statusView;

    /**
     * Full-width strip above the buttons for countdown and sold-out messages. It starts out GONE.
     */
    private TextView hintView;

    /**
     * Holds the cart button and, once a positive count arrives, the badge layered over its top
     * right corner. setGoCartHidden hides this container, so the badge is hidden with it.
     */
    private FrameLayout goCartContainer;
    private TextView cartCountView;

    public GoodsBottomBar(Context context) {
        super(context);
        init(context);
        // The layout must exist before setStatusHidden runs, because that method touches
        // statusView. The status button starts hidden until a controller shows it.
        buildLayout(context);
        setStatusHidden(true);
    }

    public GoodsBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        buildLayout(context);
        setStatusHidden(true);
    }

    private void init(Context context) {
        cartCountLoader = new CartCountRequester(this);
    }

    private void buildLayout(Context context) {
        setOrientation(VERTICAL);

        hintView = createHintView(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(hintView, params);
        hintView.setVisibility(GONE);

        int columnWidth = DensityUtil.dpToPx(COLUMN_WIDTH_DP);
        View topDivider = Drawables.divider(this, 0xFFCDCDCD, .5f, true);
        View verticalDivider = Drawables.divider(this, 0xFFCDCDCD, .5f, false);
        addView(topDivider);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(48));
        addView(content, params);

        goShopView = createIconButton(context);
        goShopView.setOnClickListener(this);
        params = new LayoutParams(columnWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        goShopView.setLayoutParams(params);
        content.addView(goShopView);
        content.addView(verticalDivider);

        // The badge is created here but not attached. setCartCount(int) adds it to the container
        // the first time the count is positive.
        goCartContainer = new FrameLayout(context);
        cartCountView = createCartBadge(context);

        goCartView = createIconButton(context);
        goCartView.setOnClickListener(this);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        goCartContainer.addView(goCartView, flParams);

        params = new LayoutParams(columnWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        content.addView(goCartContainer, params);

        addCartView = createActionButton(context);
        addCartView.setOnClickListener(this);
        addCartView.setBackgroundDrawable(Drawables.secondaryBackground());
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Add to cart, buy and status each have weight 1. The visible ones split the width left
        // after the two 60dp columns equally, and GONE buttons take no share.
        params.weight = 1;
        addCartView.setLayoutParams(params);
        content.addView(addCartView);

        buyGoodsView = createActionButton(context);
        buyGoodsView.setOnClickListener(this);
        buyGoodsView.setBackgroundDrawable(Drawables.buttonBackground());
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        buyGoodsView.setLayoutParams(params);
        content.addView(buyGoodsView);

        // The status button shares the row with add to cart and buy. The controller shows it when
        // those two are hidden because the goods cannot be bought.
        statusView = createActionButton(context);
        statusView.setOnClickListener(this);
        statusView.setBackgroundDrawable(Drawables.secondaryBackground());
        params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        statusView.setLayoutParams(params);
        content.addView(statusView);
    }

    /**
     * The order matters. The controller updates button visibility at once, and kdtId must be
     * stored before start because the requester reads it through getKdtId when it builds the
     * request.
     */
    public void bindGoods(String kdtId, GoodsDetailModel goodsDetail, boolean hideCart) {
        this.statusController = new GoodsStatusController(this, hideCart, goodsDetail);
        this.statusController.refresh();
        this.kdtId = kdtId;
        cartCountLoader.start();
    }

    /**
     * The badge is a fixed 8dp square with no padding. It is pinned top-right with a 15dp right
     * inset so it overlaps the cart icon. Single-line text with an end ellipsis keeps longer text
     * from growing the badge.
     */
    private TextView createCartBadge(Context context) {
        int size = DensityUtil.dpToPx(BADGE_SIZE_DP);
        int marginTop = DensityUtil.dpToPx(BADGE_MARGIN_TOP_DP);
        int marginRight = DensityUtil.dpToPx(15f);
        TextView countView = new TextView(context);
        countView.setBackgroundDrawable(Drawables.roundedBackground(0xFFFF4444));
        countView.setGravity(Gravity.CENTER);
        countView.setSingleLine();
        countView.setTextColor(Color.WHITE);
        countView.setEllipsize(TextUtils.TruncateAt.END);
        countView.setTextSize(10);
        countView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.setMargins(0, marginTop, marginRight, 0);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        countView.setLayoutParams(params);
        return countView;
    }

    private TextView createActionButton(Context context) {
        TextView actionTextView = new TextView(context);
        actionTextView.setSingleLine();
        actionTextView.setClickable(true);
        actionTextView.setTextColor(Color.WHITE);
        actionTextView.setGravity(Gravity.CENTER);
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return actionTextView;
    }

    private TextView createIconButton(Context context) {
        int padding = DensityUtil.dpToPx(6);
        TextView actionTextView = new TextView(context);
        actionTextView.setPadding(padding, padding, padding, padding);
        actionTextView.setBackgroundDrawable(Drawables.iconButtonBackground());
        actionTextView.setSingleLine();
        actionTextView.setTextColor(0xFF999999);
        actionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        return actionTextView;
    }

    private TextView createHintView(Context context) {
        int padding = DensityUtil.dpToPx(8);
        TextView hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, padding, 0, padding);
        hintView.setTextColor(0xFFFF6600);
        hintView.setBackgroundColor(0xFFFFF7CC);
        return hintView;
    }

    @Override
    public void onClick(View v) {
        // A click on the status button goes to the shop listener. A button whose listener is null
        // ignores the click. Disabled buttons deliver no clicks.
        if (v == goShopView || v == statusView) {
            if (goShopListener != null) {
                goShopListener.onClick(v);
            }
        } else if (v == goCartView) {
            if (goCartListener != null) {
                goCartListener.onClick(v);
            }
        } else if (v == addCartView) {
            if (addCartListener != null) {
                addCartListener.onClick(v);
            }
        } else if (v == buyGoodsView) {
            if (buyGoodsListener != null) {
                buyGoodsListener.onClick(v);
            }
        }
    }

    public void setGoShopDesc(String shopDesc) {
        goShopView.setText(shopDesc);
    }

    public void setGoCartDesc(String cartDesc) {
        goCartView.setText(cartDesc);
    }

    public void setAddCartDesc(String addCartDesc) {
        addCartView.setText(addCartDesc);
    }

    public void setBuyGoodsDesc(String buyGoodsDesc) {
        buyGoodsView.setText(buyGoodsDesc);
    }

    public void setGoShopHidden(boolean hidden) {
        goShopView.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setGoCartHidden(boolean hidden) {
        goCartContainer.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setAddCartHidden(boolean hidden) {
        addCartView.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setBuyGoodsHidden(boolean hidden) {
        buyGoodsView.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setStatusHidden(boolean hidden) {
        statusView.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setOnClickGoShop(OnClickListener listener) {
        this.goShopListener = listener;
    }

    public void setOnClickGoCart(OnClickListener listener) {
        this.goCartListener = listener;
    }

    public void setOnClickAddCart(OnClickListener listener) {
        this.addCartListener = listener;
    }

    public void setOnClickBuyGoods(OnClickListener listener) {
        this.buyGoodsListener = listener;
    }

    public void setEnableGoShop(boolean enable) {
        goShopView.setEnabled(enable);
    }

    public void setEnableGoCart(boolean enable) {
        goCartView.setEnabled(enable);
    }

    public void setEnableAddCart(boolean enable) {
        addCartView.setEnabled(enable);
    }

    public void setEnableBuyGoods(boolean enable) {
        buyGoodsView.setEnabled(enable);
    }

    /**
     * Besides enabling or disabling the button, this picks one of two resource strings for the
     * status text. In this class it is the only place that gives the status button any text.
     */
    public void setEnableStatus(boolean enable) {
        statusView.setText(getResources().getString(enable
                        ? R.string.yzappsdk_navigation_see_others
                        : R.string.yzappsdk_navigation_sold_oncoming));
        statusView.setEnabled(enable);
    }

    public TextView getBuyGoodsView() {
        return buyGoodsView;
    }

    public TextView getAddCartView() {
        return addCartView;
    }

    public TextView getGoCartView() {
        return goCartView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public TextView getGoShopView() {
        return goShopView;
    }

    /**
     * Setting the text also makes the hint strip visible. Call setHintHidden(true) to hide it
     * again.
     */
    public void setHintDesc(String hintDesc) {
        this.hintView.setText(hintDesc);
        this.hintView.setVisibility(VISIBLE);
    }

    public void setHintHidden(boolean hidden) {
        this.hintView.setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * A null icon is ignored and the current icon stays. Otherwise the icon is sized to an 18dp
     * square and drawn above the label with a 2dp gap.
     */
    public void setGoShopIcon(Drawable shopIcon) {
        if (null == shopIcon) {
            return;
        }
        int size = DensityUtil.dpToPx(18f);
        int offset = DensityUtil.dpToPx(2f);
        shopIcon.setBounds(0, 0, size, size);
        this.goShopView.setCompoundDrawables(null, shopIcon, null, null);
        this.goShopView.setCompoundDrawablePadding(offset);
    }

    public void setGoCartIcon(Drawable cartIcon) {
        if (null == cartIcon) {
            return;
        }
        int size = DensityUtil.dpToPx(18f);
        int offset = DensityUtil.dpToPx(2f);
        cartIcon.setBounds(0, 0, size, size);
        this.goCartView.setCompoundDrawables(null, cartIcon, null, null);
        this.goCartView.setCompoundDrawablePadding(offset);
    }

    /**
     * Uses INVISIBLE, not GONE. Until a positive setCartCount(int) has attached the badge, showing
     * it here has no visible effect.
     */
    public void setCartCountHidden(boolean cartCountHidden) {
        cartCountView.setVisibility(cartCountHidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Only sets the badge text. Whether the badge shows depends on setCartCount(int) and
     * setCartCountHidden.
     */
    public void setCartCount(String desc) {
        cartCountView.setText(desc);
    }

    /**
     * Called by the requester with the loaded count. A count above zero shows the badge and
     * attaches it to the cart container on the first such call. The getParent check stops a second
     * add, which would throw because the view already has a parent. A count of zero or less hides
     * the badge with GONE. The number itself is not written into the badge.
     */
    @Override
    public void setCartCount(int count) {
        if(count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            if (cartCountView.getParent() == null) {
                goCartContainer.addView(cartCountView);
            }
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getKdtId() {
        return kdtId;
    }

    /**
     * Starts a new request with the stored kdtId, so it relies on bindGoods having run first.
     */
    public void refreshCartCount() {
        cartCountLoader.loadCount();
    }

    /**
     * Subscribes to the bridge event named by this constant. call ignores the event's arguments
     * and just reloads the count.
     */
    @Override
    public String subscribe() {
        return CartContract.CartCountView.UPDATE_CART_COUNT_EVENT;
    }

    @Override
    public void call(View view, String args) {
        refreshCartCount();
    }

    /**
     * Runs after every cart count reply, success or failure. It resets all four labels and both
     * icons to the built-in resources, so texts or icons set earlier through the setters are
     * overwritten once the request completes.
     */
    @Override
    public void refreshLabels() {
        goShopView.setText(R.string.yzappsdk_navigation_shop);
        buyGoodsView.setText(R.string.yzappsdk_navigation_buy_now);
        goCartView.setText(R.string.yzappsdk_navigation_cart);
        addCartView.setText(R.string.yzappsdk_navigation_add_cart);
        setGoShopIcon(getResources().getDrawable(R.drawable.yzappsdk_icon_shop));
        setGoCartIcon(getResources().getDrawable(R.drawable.yzappsdk_icon_cart));
    }
}
