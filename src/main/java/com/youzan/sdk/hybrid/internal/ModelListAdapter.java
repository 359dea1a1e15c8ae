/*
 * Generic list adapter that keeps models in a list and leaves view creation and binding to
 * subclasses. getView reuses a recycled view when one is given and otherwise creates one through
 * createItemView, tags it with its model, then calls bindItemView. Changes made through addItems,
 * setData, removeItem or removeItems are followed by notifyDataSetChanged.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表模型适配器.
 */
public abstract class ModelListAdapter<MODEL, VIEW extends View> extends BaseAdapter {

    protected final List<MODEL> items;

    public ModelListAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * A non-null list is kept as is, not copied, so the adapter and the caller share it and a
     * change on either side shows in the other.
     */
    public ModelListAdapter(List<MODEL> data) {
        this.items = data == null ? new ArrayList<MODEL>() : data;
    }

    public void addItems(List<MODEL> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list; edits made on it skip notifyDataSetChanged.
     */
    public List<MODEL> getData() {
        return items;
    }

    public void setData(List<MODEL> data) {
        // Clears first, then copies the contents, taken before the clear so that the adapter's own
        // list can be passed. A null list leaves the adapter empty.
        data = data == null ? null : new ArrayList<>(data);
        items.clear();
        if (data != null) {
            notifyDataSetChanged();
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeItem(MODEL item) {
        if (item != null && items.contains(item)) {
            // List.remove(Object) drops only the first equal element, so a duplicate model stays
            // in the list.
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<MODEL> models) {
        if (models != null) {
            items.removeAll(models);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MODEL getItem(int position) {
        // Out-of-range positions give null, for example position 3 or -1 with three items, and
        // getView then binds a null model.
        return items.size() > position && position >= 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("Adapter").append("{ \"data\": ").append(items).append("}");
        return sBuilder.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView(parent.getContext());
        }

        MODEL model = getItem(position);

        convertView.setTag(model);
        bindItemView(parent.getContext(), (VIEW) convertView, position, model);

        return convertView;
    }

    /**
     * 创建Item View
     *
     * @param context 上下文
     * @return view
     */
    public abstract VIEW createItemView(Context context);

    /**
     * 绑定Item View
     *
     * @param context  上下文
     * @param view     view
     * @param position 当前Item位置
     * @param model    Item对应的数据模型
     */
    public abstract void bindItemView(Context context, VIEW view, int position, MODEL model);
}
