/*
 * A banner for a paid order's promotion, made of a dividing title and an image; a tap anywhere on
 * the view opens the promotion's detail url. init makes the view vertical and clickable, inflates
 * its children and registers the view as its own click listener. setData fills both children from
 * the model's promotion data and keeps the model for the tap.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youzan.sdk.component.text.DividingTextView;
import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.loader.image.ImageStub;
import com.youzan.sdk.model.trade.TradePaidModel;

public class PaidPromotionView extends LinearLayout implements View.OnClickListener {

    private DividingTextView dividingText;
    private ImageStub wallpaper;
    private TradePaidModel paidModel;

    public PaidPromotionView(Context context) {
        super(context);
        init(context);
    }

    public PaidPromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);
        inflate(context, R.layout.yzappsdk_layout_paid_promotion, this);
        initViews(context);
    }

    private void initViews(Context context) {
        dividingText = findViewById(R.id.yzappsdk_dividing);
        wallpaper = findViewById(R.id.yzappsdk_wallpaper);
        setOnClickListener(this);
    }

    public void setData(final TradePaidModel paidModel) {
        this.paidModel = paidModel;
        // With no promotion data, both children keep their earlier contents.
        if (paidModel.getPaidPromotionExt() != null) {
            dividingText.setTextDesc(paidModel.getPaidPromotionExt().getTitle());
            wallpaper.setImageURI(paidModel.getPaidPromotionExt().getImgUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // A tap before setData, or on a model with no promotion data, does nothing.
        if (paidModel != null && paidModel.getPaidPromotionExt() != null) {
            UrlOpener.open(getContext(), paidModel.getPaidPromotionExt().getDetailUrl());
        }
    }
}
