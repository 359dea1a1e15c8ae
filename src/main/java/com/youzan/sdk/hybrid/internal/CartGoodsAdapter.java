/*
 * Supplies cart rows: createItemView builds an ItemView in code, and bindItemView fills it from a
 * TradeCartGoodsModel and wires its pick box and delete button. setSelectable and setAllPicked
 * change adapter-wide modes and call notifyDataSetChanged so the rows are bound again, while
 * refreshItem rebinds a single row in place. The pick listener has to be set before the user taps
 * any box, because each row's handler calls it without checking.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.trade.TradeCartGoodsModel;

/**
 * Rows of cart goods. Selectable rows carry a pick box bound to the model's selected flag; the
 * others are marked unavailable. In edit mode (setAllPicked) every row shows a delete button
 * whose tag is the row's model.
 */
final class CartGoodsAdapter extends ModelListAdapter<TradeCartGoodsModel, CartGoodsAdapter.ItemView> {

    /**
     * When true, rows show their pick box; when false, every row hides it and shows the
     * unavailable label instead.
     */
    private boolean selectable = true;
    /**
     * Set by setAllPicked; it only shows or hides each row's delete button and changes no model's
     * selected flag.
     */
    private boolean editing = false;

    /**
     * One listener is shared by every row's delete button; the clicked view's tag is that row's
     * model.
     */
    private View.OnClickListener onDeleteClickListener;
    private CompoundButton.OnCheckedChangeListener onPickedListener;

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    void setAllPicked(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    void setOnDeleteClickListener(View.OnClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    /**
     * The listener hears a user's pick after the model's selected flag took it.
     */
    void setOnPickedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.onPickedListener = listener;
    }

    /**
     * Binds the row again, e.g. after the models' selected flags changed. Views that are no rows
     * (a list's header or footer) are left alone.
     */
    void refreshItem(View view, int position) {
        // The position check skips views past the data, such as a stale position after items were
        // removed. The row's tag is set to the model before it is rebound.
        if (view instanceof ItemView && position < getCount()) {
            view.setTag(getItem(position));
            bindItemView(view.getContext(), (ItemView) view, position, getItem(position));
        }
    }

    @Override
    public ItemView createItemView(Context context) {
        return new ItemView(context);
    }

    @Override
    public void bindItemView(Context context, ItemView view, int position, final TradeCartGoodsModel model) {
        // A null model leaves a recycled row showing the content of its previous model.
        if (model == null) {
            return;
        }
        // A new handler is set on each bind, so a recycled row writes to its current model and not
        // the one it showed before.
        view.pickView.setOnPickedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated first so the outer listener already sees the new selected
                // state, for example when it recounts the total.
                model.setSelected(isChecked);
                onPickedListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        // As for the bottom bar's box, setPick does not call the listener, so binding neither
        // writes back to the model nor notifies anyone.
        view.pickView.setPick(model.isSelected());
        view.pickView.setVisibility(selectable ? View.VISIBLE : View.GONE);
        view.unavailableView.setVisibility(selectable ? View.GONE : View.VISIBLE);

        view.titleView.setText(model.getTitle());
        view.skuView.setText(model.getSku());
        // Divides the pay price by 100 for the format: 1999 becomes 19.99.
        view.priceView.setText(context.getString(R.string.yzappsdk_cart_price, model.getPayPrice() / 100d));
        view.numView.setText(context.getString(R.string.yzappsdk_cart_num, model.getNum()));

        // Tagging the button with the model lets the shared delete listener tell which goods were
        // tapped.
        view.deleteView.setTag(model);
        view.deleteView.setOnClickListener(onDeleteClickListener);
        view.deleteView.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    /**
     * A row laid out horizontally: the pick box or the unavailable label, a text column, then the
     * delete button at the end.
     */
    static final class ItemView extends LinearLayout {

        final PickBox pickView;
        final TextView unavailableView;
        final TextView titleView;
        final TextView skuView;
        final TextView priceView;
        final TextView numView;
        final TextView deleteView;

        ItemView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.WHITE);
            int padding = DensityUtil.dpToPx(10f);
            setPadding(padding, padding, padding, padding);

            // Not focusable, so a tap beside the box still reaches the list as a row click.
            pickView = new PickBox(context);
            pickView.setFocusable(false);
            addView(pickView);

            unavailableView = new TextView(context);
            unavailableView.setText(R.string.yzappsdk_cart_unavailable);
            unavailableView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text_secondary));
            addView(unavailableView);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 lets the text column take all the width left beside the box
            // and the button.
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            titleView = new TextView(context);
            titleView.setMaxLines(2);
            titleView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text));
            texts.addView(titleView);
            skuView = new TextView(context);
            skuView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text_secondary));
            texts.addView(skuView);
            priceView = new TextView(context);
            priceView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_red));
            texts.addView(priceView);
            numView = new TextView(context);
            numView.setTextColor(getResources().getColor(R.color.yzappsdk_cart_text_secondary));
            texts.addView(numView);

            deleteView = new TextView(context);
            deleteView.setText(R.string.yzappsdk_cart_delete);
            deleteView.setTextColor(Color.WHITE);
            deleteView.setBackgroundColor(getResources().getColor(R.color.yzappsdk_cart_red));
            deleteView.setPadding(padding, padding, padding, padding);
            // Not focusable, for the same reason as the pick box: a tap elsewhere on the row still
            // reaches the list.
            deleteView.setFocusable(false);
            addView(deleteView);
        }

    }

}
