/*
 * Decides from a goods model whether the item can be bought now, and shows the matching state on a
 * GoodsBottomBar. refresh checks, in order, the listing flag, the stock, a future auto-listing
 * time and the validity window, then calls one show method. A countdown runs refresh again when it
 * ends, so the bar moves to the next state on its own.
 */
package com.youzan.sdk.hybrid.internal;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.youzan.sdk.hybrid.R;
import com.youzan.sdk.model.goods.GoodsDetailModel;

import java.util.Date;

final class GoodsStatusController implements GoodsStatusHandler {

    private static final long TICK_INTERVAL_MS = 1000L;

    private GoodsBottomBar bottomBar;
    private final boolean hideCartButtons;
    private final int stock;
    private final boolean listing;
    private final long autoListingTime;
    private final long validityStart;
    private final long validityEnd;

    GoodsStatusController(GoodsBottomBar bottomBar, boolean hideCartButtons, GoodsDetailModel model) {
        this.bottomBar = bottomBar;
        this.stock = model.getNum();
        this.listing = model.isListing();
        // The model times are multiplied by 1000 so they compare with the millisecond clock. For
        // example, 1,500 becomes 1,500,000.
        this.autoListingTime = model.getAutoListingTime() * 1000L;
        this.validityStart = model.getItemValidityStart() * 1000L;
        this.validityEnd = model.getItemValidityEnd() * 1000L;
        this.hideCartButtons = hideCartButtons;
    }

    public void refresh() {
        long now = new Date().getTime();
        // Positive only when the auto-listing time is in the future. With no listing time (0),
        // this is negative and the countdown branch is skipped.
        long timeLeft = this.autoListingTime - now;

        // Cart visibility is reset from the flag on every refresh, before the state branch runs.
        // The other states hide add to cart again, and showAvailable does not show it.
        bottomBar.setAddCartHidden(hideCartButtons);
        bottomBar.setGoCartHidden(hideCartButtons);

        if (!this.listing) {
            showOffShelf();
        } else if (this.stock <= 0) {
            showSoldOut();
        } else if (timeLeft > 0) {
            startCountdown(timeLeft);
        } else if (isWithinValidity(now)) {
            showAvailable();
        } else {
            showInvalid();
        }
    }

    /**
     * A zero start or end means there is no window, so the goods count as valid. Otherwise start
     * is inclusive and end exclusive: with a window from 1,000,000 to 2,000,000 ms, a now of
     * 2,000,000 is already invalid.
     */
    private boolean isWithinValidity(long now) {
        return validityStart == 0 || validityEnd == 0
                || now >= validityStart && now < validityEnd;
    }

    @Override
    public void showAvailable() {
        bottomBar.setStatusHidden(true);
        bottomBar.setHintHidden(true);
        bottomBar.setEnableBuyGoods(true);
        bottomBar.setBuyGoodsHidden(false);
    }

    @Override
    public void startCountdown(long timeLeft) {
        // Durations of zero or less are ignored. refresh only passes positive ones.
        if (timeLeft <= 0) {
            return;
        }

        bottomBar.setBuyGoodsHidden(true);
        bottomBar.setAddCartHidden(true);
        bottomBar.setStatusHidden(false);
        // Disabling the status button also switches its text, showing the not-yet-on-sale string
        // while the timer runs. The cart column stays as refresh left it.
        bottomBar.setEnableStatus(false);
        bottomBar.setHintHidden(false);

        new CountDownTimer(timeLeft, TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // stop the timer once the owning activity is finishing.
                Context context = bottomBar.getContext();
                // cancel stops later ticks, but this tick still writes the hint.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    cancel();
                }

                bottomBar.setHintDesc(bottomBar.getContext().getResources().getString(
                        R.string.yzappsdk_navigation_prefix_time_left, TimeFormatter.formatDuration(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // stop the timer once the owning activity is finishing.
                Context context = bottomBar.getContext();
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    cancel();
                }

                // Checks the state again from the current time, which is normally past the
                // auto-listing time by now. The bar then moves to available or invalid.
                refresh();
            }
        }.start();
    }

    @Override
    public void showSoldOut() {
        bottomBar.setAddCartHidden(true);
        bottomBar.setBuyGoodsHidden(true);
        bottomBar.setStatusHidden(false);
        bottomBar.setEnableStatus(true);
        bottomBar.setHintDesc(bottomBar.getContext().getResources().getString(R.string.yzappsdk_navigation_sold_out));
    }

    @Override
    public void showOffShelf() {
        bottomBar.setAddCartHidden(true);
        bottomBar.setBuyGoodsHidden(true);
        bottomBar.setStatusHidden(false);
        bottomBar.setEnableStatus(true);
        bottomBar.setHintDesc(bottomBar.getContext().getResources().getString(R.string.yzappsdk_navigation_off_shelf));
    }

    @Override
    public void showInvalid() {
        bottomBar.setAddCartHidden(true);
        bottomBar.setBuyGoodsHidden(true);
        bottomBar.setStatusHidden(false);
        bottomBar.setEnableStatus(true);
        bottomBar.setHintDesc(bottomBar.getContext().getResources().getString(R.string.yzappsdk_navigation_invalid));
    }
}
