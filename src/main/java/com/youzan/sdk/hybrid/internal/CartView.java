/*
 * Native Android cart screen that acts as both the Page shown by the SDK and the view half of the
 * cart contract. init builds the presenter and all child views; loadState reads the shop id from
 * the bundle and asks the presenter to load. The presenter's callbacks fill the two adapters and
 * call showState to swap which children are attached. onPageReady then binds all listeners and
 * tells the JS bridge the page is ready. Selection lives on each TradeCartGoodsModel's isSelected
 * flag, and the totals and both select-all checkboxes are recomputed from goodsAdapter after each
 * change.
 */
package com.youzan.sdk.hybrid.internal;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.youzan.sdk.Utils;
import com.youzan.sdk.YouzanException;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradeCartGoodsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CartView extends RelativeLayout implements Page, CartContract.CartView {
    /**
     * Shop id from loadState; used for the homepage link, deletes and checkout.
     */
    private String kdtId;

    private CartPresenterImpl presenter;

    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private EmptyStateView emptyStateView;
    private HeaderBarView headerBar;
    private CartListView goodsListView, unavailableListView;
    private BottomBarView bottomBar;

    private CartGoodsAdapter goodsAdapter, unavailableAdapter;
    private CleanFooterView cleanFooterView;

    /**
     * Per-position snapshots of the goods' isSelected flags, one for each side of the edit toggle,
     * so each mode keeps its own picks.
     */
    private List<Boolean> selectionsWhenPicked = new ArrayList<>();
    private List<Boolean> selectionsWhenUnpicked = new ArrayList<>();

    private PageDispatchers.PageDispatcher dispatcher;

    /**
     * Starts at STATE_UNKNOWN so the first showState always rebuilds the children.
     */
    private int currentState = STATE_UNKNOWN;
    /**
     * Set by setShopInfo and cleared on an inactive-token error; sync reloads only while it is
     * false.
     */
    private boolean shopInfoLoaded = false;

    public CartView(Context context) {
        super(context);
        init(context);
    }

    public CartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * initListViews must run before layoutViews, which sets layout params on those views and reads
     * the header and bottom bar ids.
     */
    private void init(Context context) {
        createPresenter(context);
        initListViews(context);
        layoutViews(context);
    }

    private void createPresenter(Context context) {
        presenter = new CartPresenterImpl(this);
    }

    private void initListViews(Context context) {
        // The 10dp value is the divider height of both lists, with white dividers.
        int height = DensityUtil.dpToPx(10f);
        emptyStateView = new EmptyStateView(context);

        goodsListView = new CartListView(context);
        goodsListView.setId(ViewUtil.generateId());
        goodsListView.setDivider(new ColorDrawable(Color.WHITE));
        goodsListView.setDividerHeight(height);
        goodsListView.addFooterView(new ListPaddingView(context, true));
        goodsAdapter = new CartGoodsAdapter();
        goodsAdapter.setSelectable(true);
        goodsListView.setAdapter(goodsAdapter);

        cleanFooterView = new CleanFooterView(context);
        unavailableListView = new CartListView(context);
        unavailableListView.setId(ViewUtil.generateId());
        unavailableListView.setDivider(new ColorDrawable(Color.WHITE));
        unavailableListView.setDividerHeight(height);
        // The unavailable list gets a header, so its click handlers subtract getHeaderViewsCount
        // from positions; the goods list has only a footer here.
        unavailableListView.addHeaderView(new ListPaddingView(context, false));
        unavailableListView.addFooterView(cleanFooterView);
        unavailableAdapter = new CartGoodsAdapter();
        unavailableAdapter.setSelectable(false);
        unavailableListView.setAdapter(unavailableAdapter);

        headerBar = new HeaderBarView(context);
        headerBar.setId(ViewUtil.generateId());

        bottomBar = new BottomBarView(context);
        bottomBar.setId(ViewUtil.generateId());

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView = new ScrollView(getContext());
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scrollView.setBackgroundColor(0xFFFAFAFA);
    }

    /**
     * The scroll view is placed BELOW the header and ABOVE the bottom bar by id, so both ids must
     * exist here.
     */
    private void layoutViews(Context context) {
        int barHeight = DensityUtil.dpToPx(46f);
        int bottomHeight = DensityUtil.dpToPx(50f);

        LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyStateView.setLayoutParams(emptyParams);

        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        headerParams.addRule(ALIGN_PARENT_TOP);
        headerBar.setLayoutParams(headerParams);

        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomParams);

        LinearLayout.LayoutParams goodsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        goodsListView.setLayoutParams(goodsParams);

        LinearLayout.LayoutParams unavailableParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        unavailableListView.setLayoutParams(unavailableParams);

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);

        LayoutParams lvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lvParams.addRule(BELOW, headerBar.getId());
        lvParams.addRule(ABOVE, bottomBar.getId());
        scrollView.setLayoutParams(lvParams);
    }

    /**
     * Called from onPageReady, so no taps are handled until a load has finished or failed and
     * showError has called onPageReady.
     */
    private void bindListeners() {
        emptyStateView.setOnButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(getContext(), "https://h5.youzan.com/v2/showcase/homepage?kdt_id=" + kdtId);
            }
        });
        goodsAdapter.setOnDeleteClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a delete button whose tag holds a goods model triggers the confirmation.
                if (v.getTag() instanceof TradeCartGoodsModel) {
                    deleteGoods((TradeCartGoodsModel) v.getTag());
                }
            }
        });
        goodsAdapter.setOnPickedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox pair is synced before the total is redrawn from the new selection.
                syncSelectAllState();
                updateTotal();
            }
        });

        goodsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to goodsListView, so the position indexes the adapter
                // directly.
                deleteGoods((TradeCartGoodsModel) goodsAdapter.getItem(position));
                return true;
            }
        });
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headers = goodsListView.getHeaderViewsCount();
                TradeCartGoodsModel model = (TradeCartGoodsModel) goodsAdapter.getItem(position - headers);
                if (model != null) {
                    String url = "https://h5.youzan.com/v2/goods/" + model.getAlias();
                    UrlOpener.open(view.getContext(), url);
                }
            }
        });

        unavailableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // With the one padding header, a tap at position 1 maps to adapter item 0.
                int headers = unavailableListView.getHeaderViewsCount();
                deleteGoods((TradeCartGoodsModel) unavailableAdapter.getItem(position - headers));
                return true;
            }
        });
        unavailableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headers = unavailableListView.getHeaderViewsCount();
                TradeCartGoodsModel model = (TradeCartGoodsModel) unavailableAdapter.getItem(position - headers);
                if (model != null) {
                    String url = "https://h5.youzan.com/v2/goods/" + model.getAlias();
                    UrlOpener.open(view.getContext(), url);
                }
            }
        });

        headerBar.setOnPickedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
            }
        });
        headerBar.setOnEditListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between two modes and swaps selection sets: the current isSelected flags
                // are saved into one list and the other list is restored. With editMode true,
                // picks go to selectionsWhenPicked and come back from selectionsWhenUnpicked; with
                // it false the roles reverse.
                boolean editMode = !headerBar.isPicked();
                goodsAdapter.setAllPicked(editMode);
                List<TradeCartGoodsModel> goods = goodsAdapter.getData();
                int count = goods.size();

                List<Boolean> pickBeforeEdit = editMode
                        ? selectionsWhenPicked
                        : selectionsWhenUnpicked;
                pickBeforeEdit.clear();
                for (int i = 0; i < count; i++) {
                    pickBeforeEdit.add(goods.get(i).isSelected());
                }

                List<Boolean> pickAfterEdit = editMode
                        ? selectionsWhenUnpicked
                        : selectionsWhenPicked;
                for (int i = 0; i < count; i++) {
                    // Positions with no saved value default to !editMode, so entering edit mode
                    // with an empty snapshot leaves every item unselected, and leaving it selects
                    // any item not seen before.
                    boolean pick = pickAfterEdit.size() <= i ? !editMode : pickAfterEdit.get(i);
                    goods.get(i).setSelected(pick);
                }
                // Visible rows are redrawn and both checkboxes and the total are recomputed from
                // the restored flags.
                refreshVisibleItems();
                syncSelectAllState();
                updateTotal();

                if (editMode) {
                    headerBar.showEditMode();
                    bottomBar.showEditMode();
                } else {
                    headerBar.hideEditMode();
                    bottomBar.hideEditMode();
                }
            }
        });

        bottomBar.setOnPickedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
            }
        });
        bottomBar.setOnDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete and pay both act on the goods currently selected in goodsAdapter.
                List<TradeCartGoodsModel> models = collectGoods(goodsAdapter, true);
                confirmDelete(models);
            }
        });
        bottomBar.setOnPayListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TradeCartGoodsModel> models = collectGoods(goodsAdapter, true);
                presenter.submitCheckout(kdtId, models);
            }
        });

        cleanFooterView.setOnCleanListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clean offers to delete every unavailable item at once.
                List<TradeCartGoodsModel> models = unavailableAdapter.getData();
                confirmDelete(models);
            }
        });
    }

    @Override
    public void showError(YouzanException exception) {
        // An inactive token clears shopInfoLoaded so a later sync reloads, and is reported through
        // the dispatcher; setOuterDispatcher must have run first. Other errors show a toast and
        // still call onPageReady so listeners get bound.
        if (Utils.isTokenInactive(exception.getCode())) {
            shopInfoLoaded = false;
            dispatcher.reportError(new IllegalStateException(getResources().getString(R.string.yzappsdk_error_in_authorization)));
        } else {
            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            onPageReady();
        }
    }

    @Override
    public String getKdtId() {
        return kdtId;
    }

    /**
     * Does nothing if the state has not changed. removeAllViews detaches only direct children, so
     * the lists are taken out of contentLayout too; contentLayout stays inside the scroll view,
     * which ensureViewsAttached accounts for.
     */
    @Override
    public void showState(@CartStateDef int state) {
        if (currentState != state) {
            removeAllViews();
            contentLayout.removeAllViews();
            switch (state) {
                case STATE_EMPTY:
                    addView(emptyStateView);
                    break;
                case STATE_MIXED:
                    ensureViewsAttached();
                    goodsListView.updateHeight();
                    unavailableListView.updateHeight();
                    contentLayout.addView(goodsListView);
                    contentLayout.addView(unavailableListView);
                    break;
                // Unlike the valid states, the unavailable list goes straight into this layout,
                // with no header, bottom bar or scroll view.
                case STATE_INVALID_ONLY:
                    unavailableListView.updateHeight();
                    addView(unavailableListView);
                    break;
                case STATE_VALID_ONLY:
                    ensureViewsAttached();
                    goodsListView.updateHeight();
                    contentLayout.addView(goodsListView);
                    break;
                default:
                    break;
            }
            // Recorded only after the children are swapped; a value outside the cases leaves no
            // children attached.
            currentState = state;
        }
    }

    /**
     * Each view is added only if it has no parent, since Android throws when adding a view that
     * already has one; contentLayout stays in scrollView after its first attach, while the other
     * three are re-added after removeAllViews.
     */
    private void ensureViewsAttached() {
        if (contentLayout.getParent() == null) {
            scrollView.addView(contentLayout);
        }
        if (headerBar.getParent() == null) {
            addView(headerBar);
        }
        if (bottomBar.getParent() == null) {
            addView(bottomBar);
        }
        if (scrollView.getParent() == null) {
            addView(scrollView);
        }
    }

    @Override
    public void setInvalidGoods(List<TradeCartGoodsModel> models) {
        unavailableAdapter.setData(models);
    }

    @Override
    public void setValidGoods(List<TradeCartGoodsModel> models) {
        // Loading valid goods checks both select-all boxes and recomputes the total from the
        // items' isSelected flags.
        goodsAdapter.setData(models);
        headerBar.setPick(true);
        bottomBar.setPick(true);
        updateTotal();
    }

    @Override
    public void setShopInfo(String kdtId, String title, String shopUrl) {
        // Only the title is shown; the flag is what sync checks before reloading.
        shopInfoLoaded = true;
        headerBar.setShopName(title);
    }

    @Override
    public void openUrl(String url) {
        UrlOpener.open(getContext(), url);
    }

    @Override
    public void removeGoods(List<TradeCartGoodsModel> models) {
        // The saved picks are kept by position: a deleted line's picks go with it.
        List<TradeCartGoodsModel> goods = goodsAdapter.getData();
        // Walks backwards so removing an index does not shift positions still to be checked. E.g.
        // goods A, B, C with B deleted drops index 1 from both snapshots, so C's saved picks move
        // to index 1 along with C.
        for (int i = goods.size() - 1; i >= 0; i--) {
            if (models.contains(goods.get(i))) {
                if (i < selectionsWhenPicked.size()) selectionsWhenPicked.remove(i);
                if (i < selectionsWhenUnpicked.size()) selectionsWhenUnpicked.remove(i);
            }
        }
        // Models are removed from both adapters, as a delete may hold goods from either list.
        goodsAdapter.removeItems(models);
        unavailableAdapter.removeItems(models);
        // With both lists empty the page shows the empty state; with only the valid list left it
        // drops the unavailable section; any other result keeps the current state.
        if (goodsAdapter.isEmpty() && unavailableAdapter.isEmpty()) {
            showState(STATE_EMPTY);
        } else if (unavailableAdapter.isEmpty()) {
            showState(STATE_VALID_ONLY);
        }
        updateTotal();
    }

    /**
     * Wraps one or more models for confirmDelete.
     */
    private void deleteGoods(TradeCartGoodsModel... models) {
        confirmDelete(Arrays.asList(models));
    }

    private void confirmDelete(final List<TradeCartGoodsModel> models) {
        // Null or empty input shows no dialog. The message receives the item count, and the
        // request is sent only from the positive button; the view changes later, when the
        // presenter's success callback calls removeGoods.
        if (models != null && !models.isEmpty()) {
            Context context = getContext();
            int count = models.size();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.yzappsdk_cart_msg_ask_delete, count));
            builder.setNegativeButton(context.getString(android.R.string.cancel), null);
            builder.setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.deleteGoods(kdtId, models);
                }
            });
            builder.show();
        }
    }

    private void updateTotal() {
        // Sums num times payPrice over selected goods and shows the sum divided by 100. E.g. 2 of
        // an item at 1250 plus 1 at 500 gives 3000, shown as 30.0 with count 2; with nothing
        // selected the summary is zero and the bar is inactive.
        List<TradeCartGoodsModel> goods = collectGoods(goodsAdapter, true);
        int count = goods.size();
        if (count > 0) {
            double total = 0;
            for (TradeCartGoodsModel model : goods) {
                total += model.getNum() * model.getPayPrice();
            }
            bottomBar.setActive(true);
            bottomBar.setSummary(count, total / 100d);
        } else {
            bottomBar.setSummary(0, 0);
            bottomBar.setActive(false);
        }
    }

    private void selectAll(boolean isChecked) {
        // Sets every goods item's flag, then redraws visible rows, both checkboxes and the total.
        List<TradeCartGoodsModel> goods = goodsAdapter.getData();
        for (TradeCartGoodsModel good : goods) {
            good.setSelected(isChecked);
        }
        refreshVisibleItems();
        headerBar.setPick(isChecked);
        bottomBar.setPick(isChecked);
        updateTotal();
    }

    private void refreshVisibleItems() {
        // Child i on screen maps to adapter position firstVisible + i, e.g. first visible 4 and
        // child 2 give position 6.
        int start = goodsListView.getFirstVisiblePosition();
        int count = goodsListView.getChildCount();
        for (int i = 0; i < count; i++) {
            int position = start + i;
            if (position >= 0) {
                goodsAdapter.refreshItem(goodsListView.getChildAt(i), position);
            }
        }
    }

    private void syncSelectAllState() {
        // True only when every item is selected; an empty list gives 0 == 0 and so checks both
        // boxes.
        boolean selectAll = getSelectedCount() == getTotalCount();
        headerBar.setPick(selectAll);
        bottomBar.setPick(selectAll);
    }

    private int getTotalCount() {
        return collectGoods(goodsAdapter, false).size();
    }

    private int getSelectedCount() {
        return collectGoods(goodsAdapter, true).size();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return ViewUtil.canScrollVertically(this, direction);
    }

    private List<TradeCartGoodsModel> collectGoods(CartGoodsAdapter adapter, boolean onlySelected) {
        List<TradeCartGoodsModel> models;
        // A null adapter yields an empty list. With onlySelected, null items and unselected ones
        // are skipped; without it, every item including nulls is kept, so getTotalCount counts
        // adapter entries.
        if (adapter == null) {
            models = new ArrayList<>(0);
        } else {
            int count = adapter.getCount();
            models = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                TradeCartGoodsModel model = (TradeCartGoodsModel) adapter.getItem(i);
                if (onlySelected) {
                    if (model != null && model.isSelected()) {
                        models.add(model);
                    }
                } else {
                    models.add(model);
                }
            }
        }
        return models;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.yzappsdk_cart_title);
    }

    @Override
    public void reload() {
        // Goes through presenter.start, which loads only when kdtId is non-empty.
        presenter.start();
    }

    @Override
    public void setOuterDispatcher(PageDispatchers.PageDispatcher dispatcher) {
        // The dispatcher is kept for error reports and sync, and gets this page as its delegate.
        this.dispatcher = dispatcher;
        this.dispatcher.setDelegate(this);
    }

    @Override
    public void sync(YouzanToken token) {
        // Reattaches and reloads only while shop info is missing, e.g. after an inactive-token
        // error; once loaded, a new token causes no reload.
        if (!shopInfoLoaded) {
            dispatcher.attach(this);
            reload();
        }
    }

    @Override
    public void loadState(Bundle params) {
        // The key is filled by CartPage.saveState from the matched URL.
        kdtId = params.getString(CartPage.BUNDLE_KEY_TRADE_CART);
        // Loads at once with the bundle's id, calling loadCart directly rather than start.
        presenter.loadCart(kdtId);
    }

    @Override
    public void onPageReady() {
        // Listeners are bound before the JS side is told the page is ready.
        bindListeners();
        JsBridge.instance.callJs("webReady", null);
    }

    @Override
    public void sharePage() {

    }

    @Override
    public int getPageType() {
        return 18;
    }

    @Override
    public boolean receiveFile(int requestCode, Intent data) {
        // No file results are handled here; false is returned for every request code.
        return false;
    }
}
