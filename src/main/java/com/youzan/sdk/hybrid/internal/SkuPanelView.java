/*
 * Builds a sku panel in code. A header with price, image, title and close control sits at the top.
 * Below it is a scroll area holding the sku selector, a divider, the quantity picker and optional
 * message inputs, and under that a row with the add-to-cart and buy buttons. Button clicks go to a
 * SkuPanelPresenterImpl created with this view, and the callbacks implemented here include
 * showRequestInProgress, showRequestDone, onConfirm and onNeedLogin. bind must run before reset
 * and before the getters that read goodsDetail, activityInfo or skuMatcher. updateSku stores the
 * match, the unselected names and the selection text that the contract getters return.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.hybrid.internal.util.Drawables;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.goods.GoodsMessageModel;

import java.util.Collections;
import java.util.List;

/**
 * 商品规格选择界面
 */
public class SkuPanelView extends RelativeLayout implements View.OnClickListener,
        SkuPanelActions.SkuPanelCallback, SkuPanelListener, SkuPanelContract {
    //规格界面presenter
    private SkuPanelActions.SkuPanelPresenter presenter;
    //滚动视图
    private BoundedScrollView container;
    //商品状态界面
    private SkuPanelHeader headerView;
    //规格展示区域
    private SkuView skuView;
    //留言信息展示区域
    private MessageView messageView;
    /**
     * Added to the content only when the goods has skus, where it separates the selector from the
     * quantity picker.
     */
    private View divider;
    //商品数量选取界面
    private QuantityView quantityView;
    //两个操作按钮的容器
    private LinearLayout buttonLayout;
    //加入购物车按钮
    private TextView addCartButton;
    //购买按钮
    private TextView buyButton;
    /**
     * Stored by bind; getActivityType, getActivityId and getActivityAlias read their values from
     * it.
     */
    private PromotionSummary activityInfo;
    //处理规格组合的核心类
    private SkuMatcher skuMatcher;
    /**
     * Supplies the promotion flag, the price range texts and the goods-wide price lists used when
     * no sku item is given.
     */
    private PriceCalculator goodsStatus;
    /**
     * Set by updateSku and cleared by reset.
     */
    private String selectedDesc;
    /**
     * Non-null only after an updateSku call in which no dimension was left unselected.
     */
    private SkuItem matchSkuItem;
    /**
     * Names of dimensions still unselected; reset fills it with every dimension name from
     * skuMatcher.
     */
    private String[] unselectedDimens;
    /**
     * Shared with the header's close control and invoked by onNeedLogin, onConfirm and
     * onCloseClick.
     */
    private OnClickListener closeListener;
    //是否隐藏加入购物车按钮
    private boolean hideAddCart = false;
    //是否正在请求中
    private boolean requesting = false;
    /** Activity持有 */
    private Class<? extends Activity> activityHolder;
    //商品详细信息
    private GoodsDetailModel goodsDetail;

    //中间内容区域
    private LinearLayout contentLayout;

    public SkuPanelView(Context context) {//构造方法
        super(context);
        init(context);
    }

    public SkuPanelView(Context context, AttributeSet attrs) {//构造方法
        super(context, attrs);
        init(context);
    }

    /**
     * The presenter comes first, and initViews must run before initLayout, which attaches layout
     * params to those views and adds them.
     */
    private void init(Context context) {//初始化
        initPresenter(context);//初始化presenter
        initViews(context);//初始化视图
        initLayout(context);//布局相关初始化
        initExtras(context);//初始化扩展相关
    }

    private void initPresenter(Context context) {//初始化presenter
        presenter = new SkuPanelPresenterImpl(this);
    }

    private void initViews(Context context) {//初始化view
        // 16dp becomes the bottom padding and 8dp the side padding of the content column.
        final int padding = DensityUtil.dpToPx(16f);//计算逻辑像素和像素的转换(填充)
        final int smallPadding = DensityUtil.dpToPx(8f);//计算逻辑像素和像素的转换(小填充)

        container = new BoundedScrollView(context);//实例化滚动视图加载进视图容器里面
        // Generated ids are required because the RelativeLayout BELOW rules in initLayout refer to
        // the header's and the container's ids.
        container.setId(ViewUtil.generateId());//视图设置id(视图的唯一标识)

        contentLayout = new LinearLayout(context);
        contentLayout.setId(ViewUtil.generateId());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(smallPadding, 0, smallPadding, padding);

        headerView = new SkuPanelHeader(context);//实例化商品状态界面加载进视图容器里面
        headerView.setId(ViewUtil.generateId());

        skuView = new SkuView(context);//实例化规格展示区域
        // This panel receives the selector's events as its listener.
        skuView.setListener(this);

        messageView = new MessageView(context);//留言信息展示区域实例化

        divider = new View(context);//实例化分割线
        divider.setBackgroundColor(DensityUtil.borderColor);//设置背景颜色（主要用于模拟分割线）

        quantityView = new QuantityView(context);//实例化商品数量的选择界面

        buttonLayout = new LinearLayout(context);//实例化购买和加入购物车的视图容器
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);//设置放置方向是水平

        addCartButton = new TextView(context);//实例化加入购物车按钮
        addCartButton.setClickable(true);//设置加入购物车按钮是可点击的
        addCartButton.setEnabled(true);//设置加入购物车按钮是可以使用的
        addCartButton.setTextSize(18);//设置加入购物车按钮字体大小
        addCartButton.setMaxEms(5);
        addCartButton.setGravity(Gravity.CENTER);
        addCartButton.setSingleLine();
        addCartButton.setTextColor(0xffffffff);
        // Both buttons share onClick, which tells them apart by reference.
        addCartButton.setOnClickListener(this);

        buyButton = new TextView(context);//实例化购买按钮
        buyButton.setClickable(true);//设置购买按钮是可以点击的
        buyButton.setTypeface(Typeface.DEFAULT);//设置标签的外观
        buyButton.setTextSize(18);//设置购买按钮字体大小
        buyButton.setMaxEms(5);
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setSingleLine();
        buyButton.setTextColor(0xffffffff);
        buyButton.setOnClickListener(this);
    }

    private void initExtras(Context context) {//初始化扩展

    }

    private void initLayout(Context context) {//布局相关初始化
        final int margin = DensityUtil.dpToPx(4f);//计算像素和逻辑密度的转换(线条)
        // 48dp is the fixed height of the button row.
        final int height = DensityUtil.dpToPx(48f);//计算像素和逻辑密度的转换(高度)
        LayoutParams params = new LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header is pinned to the top, the scroll container sits below the header and the
        // button row below the container, each chained by id.
        params.addRule(ALIGN_PARENT_TOP);
        headerView.setLayoutParams(params);

        params = new LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, headerView.getId());
        container.setLayoutParams(params);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        // contentLayout is the container's single child, so bind can rebuild every section by
        // clearing contentLayout alone.
        container.addView(contentLayout);

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skuView.setLayoutParams(childParams);

        childParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.DIVIDER_HEIGHT);
        childParams.setMargins(0, margin, 0, 0);
        divider.setLayoutParams(childParams);

        childParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        quantityView.setLayoutParams(childParams);

        params = new LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(BELOW, container.getId());
        buttonLayout.setLayoutParams(params);

        childParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights split the row in half while both buttons show; when one is GONE the other
        // fills the row.
        childParams.weight = 1f;
        addCartButton.setLayoutParams(childParams);
        buttonLayout.addView(addCartButton);

        childParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childParams.weight = 1f;
        buyButton.setLayoutParams(childParams);
        buttonLayout.addView(buyButton);

        addView(headerView);
        addView(container);
        addView(buttonLayout);
    }

    /**
     * 当用户点击时事件处理的方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Views other than the two buttons are ignored.
        if (v == buyButton) {
            presenter.onBuyClick(buyButton);
        } else if (v == addCartButton) {
            presenter.onAddCartClick(addCartButton);
        }
    }

    /**
     * 用户需要登录时的处理方法
     */
    @Override
    public void onNeedLogin() {
        // The selection and inputs are cleared first. Then the JS side is asked for user info with
        // need_login set, and the panel closes through closeListener with a null view.
        reset();
        JsBridge.instance.callJs("getUserInfo", "{\"need_login\":true}");
        if (closeListener != null) {
            closeListener.onClick(null);
        }
    }

    /**
     * 确认后的处理方法
     */
    @Override
    public void onConfirm() {
        // Clears the panel before closing it, so the next opening starts with no selection.
        reset();
        if (closeListener != null) {
            closeListener.onClick(null);
        }
        if (closeListener != null) {
            closeListener.onClick(null);
        }
    }

    /**
     * 请求登录时的处理方法
     */
    @Override
    public void requestLogin() {
        // Unlike onNeedLogin, this keeps the selection and leaves the panel open.
        JsBridge.instance.callJs("getUserInfo", "{\"need_login\":true}");
    }

    /**
     * 给出请求进行时的显示
     *
     * @param button 显示字符串需要提供的按钮
     */
    @Override
    public void showRequestInProgress(TextView button) {
        // requesting blocks setButtonState until showRequestDone. Both buttons are disabled, but
        // only the passed button shows the progress text.
        requesting = true;
        buyButton.setEnabled(false);
        addCartButton.setEnabled(false);
        button.setText(getResources().getString(R.string.yzappsdk_sku_request_in_progress));
    }

    /**
     * 给出请求完成时的显示
     */
    @Override
    public void showRequestDone() {
        // Clears requesting and re-enables both buttons. Their labels go back to the go-next and
        // add-to-cart strings, while visibility and backgrounds stay as setButtonState left them.
        requesting = false;
        buyButton.setEnabled(true);
        addCartButton.setEnabled(true);
        buyButton.setText(getResources().getString(R.string.yzappsdk_sku_go_next));
        addCartButton.setText(getResources().getString(R.string.yzappsdk_sku_add_cart));
    }

    /**
     * 当 SkuPanel 被 detach
     */
    @Override
    public void onDetach() {

    }

    /**
     * 获取 activity 持有
     *
     * @return Activity
     */
    @Override
    public Class<? extends Activity> getActivityHolder() {
        // Null until setActivityHolder is called.
        return activityHolder;
    }

    /** 设置 {@link com.youzan.sdk.hybrid.internal.SkuPanelView} 持有 */
    public void setActivityHolder(Class<? extends Activity> clazz) {
        activityHolder = clazz;
    }

    /**
     * 设置购买和添加购物车按钮的状态
     *
     * @param state
     */
    @Override
    public void setButtonState(@ButtonStateDef int state) {
        // While a request runs the call is dropped, so the progress state survives. STATE_NEXT
        // shows only the buy button with the go-next label, and STATE_ADD_CART shows only
        // add-to-cart. STATE_BUY shows both, hiding add-to-cart when bind got hideAddCart.
        // STATE_NONE and any other value change nothing.
        if (!requesting) {//请求中时不改变按钮状态
            switch (state) {
                case STATE_NEXT: {
                    addCartButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText(R.string.yzappsdk_sku_go_next);
                    buyButton.setBackgroundDrawable(Drawables.buttonBackground());
                }
                break;
                case STATE_ADD_CART: {
                    buyButton.setVisibility(View.GONE);
                    addCartButton.setVisibility(View.VISIBLE);
                    addCartButton.setText(R.string.yzappsdk_sku_add_cart);
                    addCartButton.setBackgroundDrawable(Drawables.buttonBackground());
                }
                break;
                case STATE_BUY: {
                    buyButton.setVisibility(View.VISIBLE);
                    addCartButton.setVisibility(hideAddCart ? View.GONE : View.VISIBLE);
                    buyButton.setBackgroundDrawable(Drawables.buttonBackground());
                    addCartButton.setBackgroundDrawable(Drawables.secondaryBackground());
                    buyButton.setText(R.string.yzappsdk_sku_buy_now);
                    addCartButton.setText(R.string.yzappsdk_sku_add_cart);

                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置界面的颜色
     *
     * @param color
     */
    public void setPanelColor(int color) {
        // Only the content column and the header take the color; the button row keeps its button
        // backgrounds.
        contentLayout.setBackgroundColor(color);
        headerView.setPanelBackground(new ColorDrawable(color));
    }

    /**
     * 设置关闭的监听
     *
     * @param listener
     */
    public void setOnCloseListener(OnClickListener listener) {
        // The same listener closes the panel from the header and from the panel's own close paths.
        this.closeListener = listener;
        headerView.setOnCloseListener(listener);
    }

    /**
     * 和商品相关的东西都初始化到界面上
     *
     * @param goodsDetail
     * @param skuMatcher
     * @param activityInfo
     * @param goodsStatus
     * @param hideAddCart
     */
    @Override
    public void bind(GoodsDetailModel goodsDetail, SkuMatcher skuMatcher,
                     PromotionSummary activityInfo, PriceCalculator goodsStatus,
                     boolean hideAddCart) {
        // These references are stored first because the getters, getPrice, updateSku and reset all
        // read them later.
        this.hideAddCart = hideAddCart;
        this.skuMatcher = skuMatcher;
        this.goodsStatus = goodsStatus;
        this.activityInfo = activityInfo;
        this.goodsDetail = goodsDetail;

        // The promotion flag sets both the header style and the tag background of the sku
        // selector.
        final boolean promotion = goodsStatus.hasPromotion();//是否有促销的信息
        headerView.setPromotion(promotion);//头部视图设置是否有促销
        headerView.setSkuPriceText(goodsStatus.getSkuPriceRange());
        headerView.setOriginPriceText(goodsStatus.getOriginPriceRange());
        // An empty thumbnail url falls back to a fixed default image.
        headerView.setImageUrl(TextUtils.isEmpty(goodsDetail.getPicThumbUrl()) ? "https://static.example/public_files/default_thumb.png" : goodsDetail
                .getPicThumbUrl());//设置商品缩略图的链接
        headerView.setTitle(goodsDetail.getTitle());//设置商品的标题
        headerView.setDeliveryText(goodsStatus.getDeliveryText());//设置交付时的文本

        // Clearing first lets bind run again without adding the same child views twice, which
        // Android rejects for a view that already has a parent.
        contentLayout.removeAllViews();//移除所有的界面信息

        // Without skus, only the quantity picker and any messages appear, and the divider is left
        // out.
        if (skuMatcher.isSkuEnabled()) {//有规格信息的时候
            skuView.bind(skuMatcher);
            skuView.setTagBackground(Drawables.tagBackground(promotion));
            contentLayout.addView(skuView);//添加到中间内容视图里面
            contentLayout.addView(divider);//添加到中间内容视图里面
        }

        quantityView.setQuotaCount(goodsDetail.getBuyQuota());//设置商品的限购数量
        quantityView.setGoodsQuantity(goodsDetail.getNum());//设置商品的数量
        // refresh runs after both the quota and the stock are set, so the picker uses both.
        quantityView.refresh();//刷新一下数量
        contentLayout.addView(quantityView);//添加到中间内容视图里面

        //根据商品的库存设置是否可点击
        buyButton.setEnabled(goodsDetail.getNum() != 0);
        addCartButton.setEnabled(goodsDetail.getNum() != 0);

        //留言信息列表不为空时显示留言
        List<GoodsMessageModel> messageList = goodsDetail.getMessages();
        // Messages go last in the column and only when the goods has any.
        if (messageList != null && messageList.size() > 0) {
            messageView.setMessages(messageList);
            contentLayout.addView(messageView);
        }
    }

    @Override
    public String[] getUnselectedDimen() {
        // Null before the first updateSku; after reset it holds every dimension name.
        return unselectedDimens;
    }

    @Override
    public String getSelectedDesc() {
        return selectedDesc;
    }

    @Override
    public SkuItem getMatchSkuItem() {
        return matchSkuItem;
    }

    @Override
    public void onCloseClick() {
        // Passes this panel as the clicked view.
        closeListener.onClick(this);

    }

    @Override
    public void showToast(String t) {
        Toast.makeText(getContext(), t, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean validateSelection() {
        // The selection counts as valid only when neither getSkuItem nor getMessage throws
        // IllegalStateException. Their return values are discarded, and the exception message is
        // shown as the toast.
        boolean valid = false;
        try {
            getSkuItem();
            getMessage();
            valid = true;
        } catch (IllegalStateException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    @Override
    public SkuItem getSkuItem() throws IllegalStateException {
        return null != skuView ? skuView.getSelectedSku() : null;
    }

    @Override
    public double getPrice() {
        // A full match gives its extraPrice when extra prices are enabled and its price otherwise;
        // without a full match the goods price is used. For example, price 99.0 with extraPrice
        // 89.0 returns 89.0 only when hasExtraPrice is true.
        if (null != matchSkuItem) {
            return skuMatcher.hasExtraPrice() ? matchSkuItem.extraPrice : matchSkuItem.price;
        }
        return goodsDetail.getPrice();
    }

    @Override
    public int getQuantity() {
        return quantityView.getSkuQuantity();
    }

    @Override
    public String getMessage() throws IllegalStateException {
        return null != messageView ? messageView.getMessages() : null;
    }

    @Override
    public String getKdtId() {
        return goodsDetail.getKdtId();
    }

    @Override
    public String getGoodsId() {
        return goodsDetail.getNumIid();
    }

    @Override
    public int getActivityType() {
        // These three read the activityInfo passed to bind.
        return activityInfo.getPromotionTypeId();
    }

    @Override
    public String getActivityId() {
        return activityInfo.getPromotionId();
    }

    /**
     * 获取活动别名
     *
     * @return
     */
    @Override
    public String getActivityAlias() {
        return activityInfo.getPromotionAlias();
    }

    @Override
    public void updateSku(SkuItem skuItem, String[] validUnselectedDimensions,
                          String selectedDesc) {

        // skuItem is kept as the match only when no dimension is left unselected. For a partial
        // selection it still feeds the header prices and the quantity cap below.
        matchSkuItem = (0 == validUnselectedDimensions.length) ? skuItem : null;
        unselectedDimens = validUnselectedDimensions;
        this.selectedDesc = selectedDesc;

        // Without an item the header uses goodsStatus's goods-wide lists. For an item with
        // extraPrices [89.0, 99.0], the shown range is 89.0 to 99.0.
        List<Double> prices = null != skuItem ? skuItem.prices : goodsStatus.getOriginPriceList();
        List<Double> extraPrices = null != skuItem ? skuItem.extraPrices : goodsStatus.getSkuPrices();
        final double minPrice = Collections.min(extraPrices);
        final double maxPrice = Collections.max(extraPrices);
        if (null != headerView) {
            // With a promotion, the original range from prices is shown beside the current range.
            // Otherwise the original price is made visible and only the current range is set.
            if (goodsStatus.hasPromotion()) {
                double min = Collections.min(prices);
                double max = Collections.max(prices);
                headerView.setOriginPriceRange(min, max);
                headerView.setPriceRange(minPrice, maxPrice);
            } else {
                headerView.setOriginPriceVisible(true);
                headerView.setPriceRange(minPrice, maxPrice);
            }
        }

        if (null != quantityView) {
            // The cap is the item's stock, summed over the matching SKUs for a partial selection,
            // or the goods' total stock when no item is given.
            int maxQtn = null != skuItem ? skuItem.quantity : goodsDetail.getNum();
            quantityView.setSkuQuantity(maxQtn);
            quantityView.refresh();
        }
    }

    @Override
    public void reset() {
        // Reads skuMatcher from bind, so it must run after bind. It clears messages, selection,
        // quantity and header, and marks every dimension unselected again.
        if (null != messageView) {
            messageView.reset();
        }

        if (null != skuView) {
            matchSkuItem = null;
            selectedDesc = null;
            skuView.reset();
            unselectedDimens = skuMatcher.getDimensionNames();
        }

        if (null != quantityView) {
            quantityView.reset();
        }

        if (null != headerView) {
            headerView.reset();
        }
    }
}
