/*
 * Native goods detail page: a scrolling SKU form and a review panel inside a ContentSwitcher,
 * above a bottom bar of cart, buy and shop actions. GoodsUrlHandler creates it. loadState passes
 * the alias and page url to a GoodsDataLoader and starts it, and the loader calls back into this
 * view as its DataHost.Listener. onGoodsLoaded binds the models into the child views, loadWebUrl
 * hands the page to the outer dispatcher, and onPageReady wires listeners and notifies JavaScript.
 * Touches are ignored until dataReady is set, and detaching cancels the loader.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.model.shop.ShopBasicModel;
import com.youzan.sdk.model.shop.ShopStatusModel;
import com.youzan.sdk.model.ump.PromotionModel;
import com.youzan.sdk.tool.Preference;

final class GoodsDetailView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, Page, PopupMenu.OnItemClickListener,
        BaseDialog.OnDismissListener, ContentSwitcher.OnSwitchListener, DataHost.Listener {

    /**
     * Set by setOuterDispatcher; loadWebUrl does nothing while it is null.
     */
    private PageDispatchers.PageDispatcher outerDispatcher;
    private GoodsDataLoader dataLoader;
    private GoodsUrlHandler urlHandler;

    private ScrollView scrollView;
    private SkuForm skuForm;
    private GoodsBottomBar bottomBar;
    private ContentSwitcher contentSwitcher;
    private ReviewPanel reviewPanel;
    private SkuDialog skuDialog;
    private PopupMenu popupMenu;

    /**
     * Set once goods are bound or the page is handed to a web url. It gates touch dispatch and
     * decides whether sync reloads.
     */
    private boolean dataReady = false;
    /**
     * Makes reviewPanel.expand run only on the first opening of the switcher.
     */
    private boolean reviewsExpanded = false;
    private String goodsTitle = "";
    private String goodsAlias;
    /**
     * Nothing in this class assigns this field, so getNumIid reports 0 to the loader, whose
     * num_iid parameter is paired with a non-zero check.
     */
    private long numIid = 0L;

    private GoodsDetailModel goodsModel;

    private GoodsShareModel shareModel;

    public GoodsDetailView(Context context) {
        super(context);
        init(context);
    }

    public GoodsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters: initData fills popupItems before initViews hands them to the popup menu, and
     * initViews creates the views and ids that layoutViews arranges.
     */
    private void init(Context context) {
        initData(context);

        initViews(context);

        layoutViews(context);
    }

    private void initData(Context context) {
        // The item order fixes the positions handled in onPopupItemClick: 0 copies the title, 1
        // copies the url, 2 shares.
        popupItems = new String[]{
                getResources().getString(R.string.yzappsdk_popup_copy_goods_title),
                getResources().getString(R.string.yzappsdk_popup_copy_goods_url),
                getResources().getString(R.string.yzappsdk_popup_share),
        };
        pullDownText = getResources().getString(R.string.yzappsdk_basic_pull_down);
        pullUpText = getResources().getString(R.string.yzappsdk_basic_pull_up);

        urlHandler = new GoodsUrlHandler();
        dataLoader = new GoodsDataLoader(this);
    }

    private void initViews(Context context) {
        bottomBar = new GoodsBottomBar(context);
        // Generated ids let the RelativeLayout rule in layoutViews place the content above the
        // bottom bar.
        bottomBar.setId(ViewUtil.generateId());
        bottomBar.setBackgroundColor(Color.WHITE);

        contentSwitcher = new ContentSwitcher(context);
        contentSwitcher.setId(ViewUtil.generateId());

        scrollView = new ScrollView(context);
        scrollView.setId(ViewUtil.generateId());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);

        skuForm = new SkuForm(context);
        skuForm.setId(ViewUtil.generateId());
        skuForm.setOnSkuFormListener(this);

        reviewPanel = new ReviewPanel(context);
        reviewPanel.setId(ViewUtil.generateId());

        skuDialog = new SkuDialog(getContext());

        popupMenu = new PopupMenu(context);
        popupMenu.setData(popupItems);
    }

    private void layoutViews(Context context) {
        LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The switcher fills the space above the bottom bar, which is pinned to the parent's
        // bottom.
        contentLp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        LayoutParams bottomLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        bottomLp.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomLp);

        ViewGroup.LayoutParams scrollerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollerLp);

        // scroller items
        ViewGroup.LayoutParams goodsItemLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        skuForm.setLayoutParams(goodsItemLp);

        scrollView.addView(skuForm);

        contentSwitcher.setLayoutParams(contentLp);
        // The first child is the scrolling SKU form and the second is the review panel;
        // onSwitchChanged receives the switcher's open state.
        contentSwitcher.addView(scrollView);
        contentSwitcher.addView(reviewPanel);

        addView(bottomBar);
        addView(contentSwitcher);
    }

    /**
     * Runs from onPageReady, so clicks, popup choices, switch changes and dialog dismissals are
     * handled only after the loader has produced an outcome. The bottom bar is also subscribed to
     * JsBridge here.
     */
    private void bindListeners() {
        contentSwitcher.setOnSwitchListener(this);

        bottomBar.setOnClickAddCart(this);
        bottomBar.setOnClickBuyGoods(this);
        bottomBar.setOnClickGoShop(this);
        bottomBar.setOnClickGoCart(this);
        JsBridge.instance.subscribe(bottomBar);

        popupMenu.setOnItemClickListener(this);

        skuDialog.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // Add-to-cart, buy and the form's selection row all open the same SKU dialog, each in a
        // different SkuPanelContract state.
        if (v == bottomBar.getAddCartView()) {
            skuDialog.showType(SkuPanelContract.STATE_ADD_CART);
        } else if (v == bottomBar.getBuyGoodsView()) {
            skuDialog.showType(SkuPanelContract.STATE_NEXT);
        } else if (v == skuForm.getSelectionForm()) {
            skuDialog.showType(SkuPanelContract.STATE_BUY);
        } else if (v == bottomBar.getGoCartView()) {
            // Cart and shop links use the sid and shop url that GoodsDataLoader stored in
            // Preference.Shop.
            UrlOpener.open(getContext(),"https://h5.store.example/v2/cart/" + Preference.Shop
                    .getSid(), true);
        } else if (v == bottomBar.getGoShopView()) {
            UrlOpener.open(getContext(), Preference.Shop.getShopUrl(), true);
        } else if(v == bottomBar.getStatusView()){
            UrlOpener.open(getContext(), Preference.Shop.getShopUrl(), true);
        }
    }

    @Override
    public void onSkuDialogDismiss(Dialog dialog, int buttonId) {
        if (dialog == skuDialog) {
            String[] unselect = skuDialog.getUnselectedDimen();
            // After a positive close, or whenever some dimensions remain unselected, the form
            // lists the unselected ones. Only a negative close with every dimension chosen shows
            // the selected description instead.
            if (buttonId == DialogInterface.BUTTON_POSITIVE || (unselect != null && unselect
                    .length > 0)) {
                skuForm.setSkuFormData(unselect);
            } else if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                skuForm.setSkuFormData(skuDialog.getSelectedDesc());
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return ViewUtil.canScrollVertically(this, direction);
    }

    @Override
    public void onSwitchChanged(boolean open) {
        skuForm.setDividingDesc(open ? pullUpText : pullDownText);
        // The review panel is expanded once, on the first opening; later openings only change the
        // divider text.
        if (!reviewsExpanded && open) {
            reviewsExpanded = true;
            reviewPanel.expand();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        // Only a long press on the goods title opens the copy and share menu. Other views return
        // false, so the press is not consumed.
        if (v == skuForm.getGoodsTitleView()) {
            popupMenu.show(v);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPopupItemClick(View popupMenu, int position, String text) {
        // Positions follow popupItems. goodsModel is read directly, so these cases need
        // onGoodsLoaded to have run.
        switch (position) {
            case 0:
                // copy title
                Utils.copyText(getContext(), goodsModel.getTitle());
                break;
            case 1:
                // copy url
                Utils.copyText(getContext(), goodsModel.getShareUrl());
                break;
            case 2:
                // share
                sharePage();
                break;
        }
    }

    @Override
    public int getPageType() {
        return 17;
    }

    @Override
    public void sharePage() {
        // Nothing is shared while no goods have been loaded.
        GoodsShareModel share = buildShareModel();
        if (share != null) {
            JsBridge.instance.callJs("returnShareData", share.toJson());
        }
    }


    /**
     * Built from goodsModel on first use and then cached, so later calls return the same object.
     * It is null until goods are loaded.
     */
    private GoodsShareModel buildShareModel(){
        if(shareModel == null && goodsModel != null){
            shareModel = new GoodsShareModel();
            shareModel.setDesc(goodsModel.getTitle());
            shareModel.setImgUrl(goodsModel.getPicUrl());
            shareModel.setTitle(goodsModel.getTitle());
            shareModel.setLink(goodsModel.getShareUrl());
            shareModel.setTimeLineTitle(goodsModel.getShareUrl());
        }
        return shareModel;
    }

    @Override
    public boolean receiveFile(int code, Intent data) {
        // The answer goes to a JavaScript function named by the request code. For example, code 3
        // calls showFileChooser3 with the returned data string.
        return JsBridge.instance.callJs("showFileChooser" + code, data.getDataString());
    }

    @Override
    public void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher) {
        outerDispatcher = dispatcher;
        // The dispatcher gets this view as its delegate here, before loadWebUrl can use it.
        outerDispatcher.setDelegate(this);
    }

    @Override
    public void loadState(Bundle args) {
        goodsAlias = args.getString(GoodsUrlHandler.KEY_GOODS_ALIAS);
        // The url must be set before start, because GoodsDataLoader.start does nothing without
        // one.
        dataLoader.setUrl(args.getString(BasePage.KEY_PAGE_URL));
        dataLoader.start();
    }

    @Override
    public String getTitle() {
        return goodsTitle;
    }

    @Override
    public void sync(YouzanToken youzanToken) {
        // A token sync reloads only a page whose data never became ready, such as after a failed
        // load.
        if (!dataReady) {
            reload();
        }
    }

    @Override
    public void reload() {
        dataLoader.refresh();
    }

    @Override
    public void loadWebUrl(String url) {
        if (outerDispatcher != null) {
            // Marked ready so touches pass through; the url is dispatched into this view's parent
            // container.
            dataReady = true;
            outerDispatcher.dispatch((ViewGroup) getParent(), url, true);
        }
    }

    @Override
    public void onGoodsLoaded(GoodsDetailModel goodsDetail, PromotionModel promotion,
                              ShopStatusModel shopStatus, ShopBasicModel shopBasic,
                              PromotionSummary promotionSummary) {
        this.goodsModel = goodsDetail;
        goodsTitle = goodsModel.getTitle();
        // Prices are computed first because SkuMatcher is prepared with the SKU price map, which
        // holds the promotional prices when a promotion applied.
        PriceCalculator priceCalculator = new PriceCalculator();
        priceCalculator.calculate(goodsDetail, promotion);
        priceCalculator.setDeliveryText(promotionSummary.getPromotionName());

        SkuMatcher skuMatcher = new SkuMatcher();
        skuMatcher.prepare(goodsDetail, priceCalculator.getSkuPriceMap());

        // Both the bottom bar and the SKU dialog receive the negation of
        // shopStatus.isSetShoppingCart().
        bottomBar.bindGoods(shopBasic.getSid(), goodsModel, !shopStatus.isSetShoppingCart());
        skuForm.bind(goodsModel, shopStatus, skuMatcher, promotionSummary, priceCalculator);
        skuForm.setOnTitlePressedListener(this);
        reviewPanel.bind(goodsDetail.getDesc(), shopStatus.isSetCustomerReviews(), shopBasic
                .getSid(), goodsDetail.getNumIid());
        skuDialog.bind(goodsModel, skuMatcher, promotionSummary, priceCalculator, !shopStatus
                .isSetShoppingCart());
        // Set last, so touches are accepted only after every child view is bound.
        dataReady = true;
    }

    @Override
    public void onError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public long getNumIid() {
        return numIid;
    }

    @Override
    public String getAlias() {
        return goodsAlias;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 数据不准备好的时候，不能响应手势操作
        return dataReady && super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageReady() {
        bindListeners();
        JsBridge.instance.callJs("webReady", null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Requests still running are cancelled, so their answers do not reach a page that left.
        dataLoader.cancel();
        if(skuDialog != null && skuDialog.isShowing()){
            skuDialog.dismiss();
            skuDialog = null;
        }
    }

    /**
     * Divider hints for the switcher's closed and open states, loaded in initData.
     */
    private String pullDownText;

    private String pullUpText;

    /**
     * Popup labels. The field is static, so every instance shares it and each initData reassigns
     * it.
     */
    public static String[] popupItems;
}
