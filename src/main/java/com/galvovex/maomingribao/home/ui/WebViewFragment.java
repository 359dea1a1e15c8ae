package com.galvovex.maomingribao.home.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.maomingribao.ReaderApplication;
import com.galvovex.maomingribao.memberCenter.beans.Account;
import com.galvovex.maomingribao.memberCenter.ui.NewLoginActivity;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * Base of a screen that shows a web page: inflates the subclass's layout and owns the
 * YouzanBrowser found in it. Reports the first and later times the screen is shown, and when it is
 * hidden.
 */
public abstract class WebViewFragment extends Fragment {

    protected Context context;
    protected ReaderApplication readerApplication;
    private YouzanBrowser youzanBrowser;
    private boolean shownBefore;

    protected abstract void handleBundle(Bundle bundle);

    protected abstract int getContentViewId();

    protected abstract int getLayoutResId();

    protected abstract int getPageType();

    protected abstract void initData();

    public abstract void showLoading();

    public abstract void hideLoading();

    public abstract void showError(String errorMsg);

    public abstract void showNetError();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        readerApplication = ReaderApplication.getInstace();
        if (getArguments() != null) {
            handleBundle(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        youzanBrowser = (YouzanBrowser) view.findViewById(getContentViewId());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shownBefore) {
            onUserVisible();
        } else {
            shownBefore = true;
            onFirstUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onUserInvisible();
    }

    /**
     * Pickers that the page or the mall pages open start from this screen: each result goes on to
     * the browser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        youzanBrowser.receiveFile(requestCode, data);
    }

    protected YouzanBrowser getYouzanBrowser() {
        return youzanBrowser;
    }

    /**
     * The logged-in reader's account, or null for a guest.
     */
    protected Account getAccountInfo() {
        return NewLoginActivity.readAccount(context);
    }
}
