/*
 * A flow layout holding one single-line TextView, ellipsized at the end, that shows either a
 * prompt listing the dimensions still to pick or a description of the picked ones. Every
 * constructor creates that TextView before any text is set.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * 商品规格维度显示界面
 */
public class SkuDimensionView extends FlowLayout {

    private TextView textView;

    public SkuDimensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkuDimensionView(Context context, String[] data) {
        super(context);
        initView(context);
        setData(data);
    }

    public SkuDimensionView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {//初始化方法
        textView = new TextView(context);
        textView.setTextColor(0xff333333);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addItemView(textView);
    }

    /**
     * 设置待选择的条目，拼接在选择提示之后显示
     *
     * @param data 待选择的条目列表
     */
    public void setData(String[] data) {
        // Null or empty input leaves the previous text. Otherwise each name is appended after the
        // select prompt with one space, so ["Color","Size"] gives the prompt followed by " Color
        // Size".
        if (data != null && data.length > 0) {
            String tip = getResources().getString(R.string.yzappsdk_sku_select);
            for (String s : data) {
                tip = tip + " " + s;
            }
            textView.setText(tip);
        }
    }

    /**
     * 设置商品规格描述信息
     *
     * @param selectedDesc 规格描述信息
     */
    public void setData(String selectedDesc) {
        if (selectedDesc != null) {
            // Null leaves the text unchanged. Otherwise the selected prompt, a colon and a space
            // come before the description.
            String tip = getResources().getString(R.string.yzappsdk_sku_selected) + ": " + selectedDesc;
            textView.setText(tip);
        }
    }
}
