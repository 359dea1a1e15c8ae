/*
 * Stacks a reviews entry row above a WebView that holds the goods description. bind stores the
 * description and builds the reviews link from the shop and goods ids. The WebView is filled only
 * after expand has been called once; since expanded then stays true, every later bind reloads it
 * straight away. A click on the reviews row opens the built link through UrlOpener.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youzan.sdk.hybrid.R;

/**
 * The lower part of the goods page: the goods description, and an entry to the buyers' reviews
 * when the shop shows them. The description is loaded on the first expand().
 */
final class ReviewPanel extends LinearLayout implements View.OnClickListener {

    /**
     * bind fills the two %s slots with sid first, then numIid.
     */
    private static final String REVIEWS_URL = "https://h5.store.example/v2/showcase/goods/reviews?kdt_id=%s&num_iid=%s";

    private final TextView reviewsView;
    private final WebView descView;
    private String desc;
    private String reviewsUrl;
    private boolean expanded = false;

    public ReviewPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        final int padding = DensityUtil.dpToPx(12f);

        reviewsView = new TextView(context);
        reviewsView.setText(R.string.yzappsdk_goods_reviews);
        reviewsView.setTextColor(0xFF333333);
        reviewsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reviewsView.setPadding(padding, padding, padding, padding);
        reviewsView.setOnClickListener(this);
        // Hidden until bind reports that the shop shows reviews.
        reviewsView.setVisibility(GONE);
        addView(reviewsView);

        descView = new WebView(context);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bind(String desc, boolean customerReviews, String sid, String numIid) {
        this.desc = desc;
        reviewsUrl = String.format(REVIEWS_URL, sid, numIid);
        reviewsView.setVisibility(customerReviews ? VISIBLE : GONE);
        // Before the first expand the description is only stored; expand loads it later.
        if (expanded) {
            loadDesc();
        }
    }

    public void expand() {
        expanded = true;
        loadDesc();
    }

    private void loadDesc() {
        // A null description loads an empty page, so the earlier content is still replaced.
        descView.loadDataWithBaseURL(null, desc == null ? "" : desc, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View v) {
        // reviewsUrl stays null until bind has run.
        UrlOpener.open(getContext(), reviewsUrl, true);
    }
}
