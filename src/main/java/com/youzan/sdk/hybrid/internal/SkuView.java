package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of value tags per sku dimension. A click picks a value (or drops it when already
 * picked); values that would lead to no sku in stock are disabled. Every change is reported to
 * the listener with the merged item SkuMatcher holds for the chosen values.
 */
final class SkuView extends LinearLayout implements View.OnClickListener {

    private SkuPanelListener listener;
    private SkuMatcher skuMatcher;
    private List<SkuDimension> dimensions;
    /**
     * The chosen value of each dimension, by dimension position; null while unchosen.
     */
    private SkuValue[] selected;
    private final List<List<TextView>> tags = new ArrayList<>();

    public SkuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setListener(SkuPanelListener listener) {
        this.listener = listener;
    }

    public void bind(SkuMatcher skuMatcher) {
        this.skuMatcher = skuMatcher;
        dimensions = skuMatcher.getDimensions();
        selected = new SkuValue[dimensions.size()];
        removeAllViews();
        tags.clear();
        final Context context = getContext();
        final int padding = DensityUtil.dpToPx(8f);
        for (SkuDimension dimension : dimensions) {
            TextView label = new TextView(context);
            label.setText(dimension.kName);
            label.setTextColor(0xFF666666);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setPadding(0, padding, 0, padding);
            addView(label);

            FlowLayout flow = new FlowLayout(context);
            List<TextView> row = new ArrayList<>();
            if (dimension.values != null) {
                for (SkuValue value : dimension.values) {
                    TextView tag = new TextView(context);
                    tag.setText(value.vName);
                    tag.setTag(value);
                    tag.setGravity(Gravity.CENTER);
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    tag.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
                    tag.setOnClickListener(this);
                    flow.addItemView(tag);
                    row.add(tag);
                }
            }
            tags.add(row);
            addView(flow);
        }
        refreshTags();
    }

    public void setTagBackground(Drawable background) {
        for (List<TextView> row : tags) {
            for (TextView tag : row) {
                // A drawable keeps one state, so every tag gets its own copy.
                tag.setBackgroundDrawable(background.getConstantState().newDrawable(getResources()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        SkuValue value = (SkuValue) v.getTag();
        int index = indexOf(value.kId);
        // A second click on the chosen value drops it.
        selected[index] = v.isSelected() ? null : value;
        refreshTags();
        notifyListener();
    }

    private int indexOf(int kId) {
        for (int i = 0; i < dimensions.size(); i++) {
            if (dimensions.get(i).kId == kId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A value stays enabled when, with the values chosen in the other dimensions, the matcher
     * knows a combination with stock.
     */
    private void refreshTags() {
        for (int i = 0; i < tags.size(); i++) {
            List<String> others = new ArrayList<>();
            for (int j = 0; j < selected.length; j++) {
                if (j != i && selected[j] != null) {
                    others.add(selected[j].key());
                }
            }
            for (TextView tag : tags.get(i)) {
                SkuValue value = (SkuValue) tag.getTag();
                List<String> keys = new ArrayList<>(others);
                keys.add(value.key());
                SkuItem item = skuMatcher.findSkuByValues(keys);
                tag.setEnabled(item != null && item.quantity > 0);
                tag.setSelected(selected[i] == value);
                tag.setTextColor(tag.isSelected() ? 0xFFF44444 : tag.isEnabled() ? 0xFF333333 : 0xFFCCCCCC);
            }
        }
    }

    private List<String> selectedKeys() {
        List<String> keys = new ArrayList<>();
        for (SkuValue value : selected) {
            if (value != null) {
                keys.add(value.key());
            }
        }
        return keys;
    }

    private void notifyListener() {
        List<String> unselected = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == null) {
                unselected.add(dimensions.get(i).kName);
            } else {
                names.add(selected[i].vName);
            }
        }
        List<String> keys = selectedKeys();
        SkuItem item = keys.isEmpty() ? null : skuMatcher.findSkuByValues(keys);
        listener.updateSku(item, unselected.toArray(new String[0]),
                names.isEmpty() ? null : TextUtils.join(" ", names));
    }

    /**
     * Null while not bound (goods without sku). Throws with the prompt for the first dimension
     * left unchosen.
     */
    public SkuItem getSelectedSku() throws IllegalStateException {
        if (dimensions == null) {
            return null;
        }
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == null) {
                throw new IllegalStateException(getResources().getString(R.string.yzappsdk_sku_select)
                        + " " + dimensions.get(i).kName);
            }
        }
        return skuMatcher.findSkuByValues(selectedKeys());
    }

    public void reset() {
        if (selected != null) {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = null;
            }
            refreshTags();
        }
    }
}
