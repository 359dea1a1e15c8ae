/*
 * Fills one TradeListItemView per order in a list. createItemView builds the view, and
 * bindItemView sets or clears every part of it from a TradeDetailModel, so nothing from an earlier
 * bind survives. That covers goods fields, order number, total, up to MAX_TAGS tags, status, the
 * check-all row and the action buttons. The shared ActionListener is put on each view so that
 * button and check-all clicks reach it.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.action.ServerActionModel;
import com.youzan.sdk.model.trade.TradeDetailModel;
import com.youzan.sdk.model.trade.TradeOrderModel;

public class TradeListAdapter extends ModelListAdapter<TradeDetailModel, TradeListItemView> {
    private static final int MAX_TAGS = 3; // 标签展示个数
    private final TradeListItemView.ActionListener action;

    public TradeListAdapter(TradeListItemView.ActionListener action) {
        this.action = action;
    }

    @Override
    public TradeListItemView createItemView(Context context) {
        return new TradeListItemView(context);
    }

    @Override
    public void bindItemView(Context context, TradeListItemView itemView, int position, TradeDetailModel model) {
        itemView.setAction(action);

        // getItems must not be null. Its size decides whether the check-all row is shown.
        final int itemCount = model.getItems().size();
        final TradeOrderModel goods = model.getMainGoods();

        if (goods != null) {
            // An empty or null image URL falls back to a fixed default image.
            itemView.thumbView.setImageURI(
                    TextUtils.isEmpty(goods.getImageUrl()) ?
                            "https://img.cdn.example/public_files/2017/04/24/6334beb1c386989f9f7b5831430b93f9.png" :
                            goods.getImageUrl());
            itemView.shopNameView.setText(context.getString(R.string.yzappsdk_trade_list_shop, goods.getShopInfo().getShopName()));
            itemView.goodsPriceView.setText(context.getResources().getString(R.string.yzappsdk_basic_prefix_rmb, goods.getPrice()));
            itemView.goodsQuantityView.setText("X" + goods.getNum());
            itemView.goodsSkuView.setText(goods.getSkuValue());
            itemView.goodsTitleView.setText(goods.getTitle());
        } else {
            // With no main goods, every goods field is blanked so values from an earlier order
            // don't stay visible.
            itemView.thumbView.setImageURI("");
            itemView.shopNameView.setText("");
            itemView.goodsPriceView.setText("");
            itemView.goodsQuantityView.setText("");
            itemView.goodsSkuView.setText("");
            itemView.goodsTitleView.setText("");
        }

        itemView.orderNoView.setText(context.getResources()
                .getString(R.string.yzappsdk_trade_list_trade_no, model.getOrderNo()));
        itemView.totalView.setText(context.getResources().getString(R.string.yzappsdk_basic_prefix_rmb, model.getRealPay()));

        // Cleared first so tags from an earlier bind don't remain. For example, with five tags
        // only the first three are added.
        itemView.tagsLayout.removeAllViews();
        if (model.getOrderTags() != null) {
            int length = model.getOrderTags().size();
            for (int i = 0; i < length && i < MAX_TAGS; i++) {
                itemView.tagsLayout.addView(TradeListItemView.createTagView(context, model.getOrderTags().get(i)));
            }
        }

        itemView.statusView.setText(model.getStateStr());

        // Example: an order with one item or none hides the row; an order with three items shows
        // it with the count 3 in its text.
        if (itemCount <= 1) {
            itemView.dividingBelowCheckAll.setVisibility(View.GONE);
            itemView.checkAllView.setVisibility(View.GONE);
        } else {
            itemView.dividingBelowCheckAll.setVisibility(View.VISIBLE);
            itemView.checkAllView.setVisibility(View.VISIBLE);
            itemView.checkAllView.setText(context.getResources()
                    .getString(R.string.yzappsdk_trade_list_check_detail, itemCount));
        }

        // Buttons are rebuilt on each bind, and an action that matches no branch gets no button.
        // The name checks come before the go-pay title and the goto_webview type, so a cancel
        // action is gray even when its type is goto_webview.
        itemView.clearButtons();
        if (model.getBuyerPermissions() != null && !model.getBuyerPermissions().isEmpty()) {
            itemView.dividingBelowTotal.setVisibility(View.VISIBLE);
            itemView.buttonsLayout.setVisibility(View.VISIBLE);
            for (ServerActionModel action : model.getBuyerPermissions()) {
                if (TradeListContract.ACTION_CANCEL_ORDER.equals(action.getActionName())) {
                    itemView.addButton(TradeListItemView.createGrayButton(context, action.getToolTitle()), action);
                } else if (TradeListContract.ACTION_CONFIRM_RECEIVE.equals(action.getActionName())) {
                    itemView.addButton(TradeListItemView.createButton(context, action.getToolTitle(),
                            R.drawable.yzappsdk_green_round_border_bg, R.color.yzappsdk_text_green), action);
                } else if (TradeListContract.ACTION_DELAY_CONFIRM_RECEIVE.equals(action.getActionName())) {
                    itemView.addButton(TradeListItemView.createGrayButton(context, action.getToolTitle()), action);
                } else if (TradeListContract.TITLE_GO_PAY.equals(action.getToolTitle())) {
                    itemView.addButton(TradeListItemView.createButton(context, action.getToolTitle(),
                            R.drawable.yzappsdk_green_round_corner_bg, android.R.color.white), action);
                } else if ("goto_webview".equals(action.getActionType())) {
                    itemView.addButton(TradeListItemView.createGrayButton(context, action.getToolTitle()), action);
                }
            }
        } else {
            itemView.dividingBelowTotal.setVisibility(View.GONE);
            itemView.buttonsLayout.setVisibility(View.GONE);
        }
    }
}
