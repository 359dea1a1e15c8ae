/*
 * Shows the Youzan mall in a YouzanBrowser taken from the WebViewFragment base class and keeps the
 * mall login in step with the app's account. onViewCreated wires the views, subscribes handlers
 * for auth, chooser, page state and share events, and only then loads the mall URL. On an auth
 * event, a logged-in user's account goes through YouzanLoginRequest and the returned token is
 * synced into the browser. A user who is not logged in is sent to NewLoginActivity when login is
 * required, or else gets an anonymous token. After a successful return from that login screen,
 * onActivityResult subscribes a fresh auth handler and reloads the page.
 */
package com.galvovex.maomingribao.home.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.galvovex.maomingribao.R;
import com.galvovex.maomingribao.ReaderApplication;
import com.galvovex.maomingribao.bean.YouZanBean;
import com.galvovex.maomingribao.home.presenter.YouzanLoginRequest;
import com.galvovex.maomingribao.home.view.YouzanLoginCallback;
import com.galvovex.maomingribao.memberCenter.beans.Account;
import com.galvovex.maomingribao.memberCenter.ui.NewLoginActivity;
import com.galvovex.maomingribao.util.ToastUtil;
import com.igexin.sdk.PushManager;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.event.AbsStateEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;

/**
 * Implements OnRefreshListener so that the swipe layout set up in initViews calls onRefresh on
 * this fragment.
 */
public class YouZanWebViewFragment extends WebViewFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in initViews. Every event handler and onRefresh dereference it, so it must be set
     * before bindYouzanEvents runs.
     */
    private YouzanBrowser browser;
    /**
     * Starts disabled and is enabled only by the AbsStateEvent handler.
     */
    private SwipeRefreshLayout refreshLayout;


    /**
     * The base class hooks for bundle, data, loading, errors and visibility are left empty here;
     * the work is driven by onViewCreated and browser events.
     */
    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected int getContentViewId() {
        return R.id.view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_youzan;
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showNetError() {

    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews assigns browser, which bindYouzanEvents uses, and the
        // handlers are subscribed before loadUrl so that events from the first load reach them.
        initViews(view);
        bindYouzanEvents();
        String url = getResources().getString(R.string.youZanMallUrl);
        browser.loadUrl(url);
    }

    private void initViews(View view) {
        // Taken from the base class rather than looked up in the inflated view.
        browser = super.getYouzanBrowser();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED);
        // Pull-to-refresh stays off until the page reports its state, so a swipe cannot reload
        // before then.
        refreshLayout.setEnabled(false);
    }

    private void bindYouzanEvents() {
        // Fires when the mall page asks for authentication. It takes one of three paths: app user
        // logged in leads to a full login, not logged in with required set opens the login screen,
        // and otherwise an anonymous token is fetched.
        browser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(View view, boolean required) {// required 是否强制需要登录
                if (readerApplication.isLogins) {
                    final Account userBean = getAccountInfo();

                    // This path calls login, so only onLoginResult acts and onTokenResult stays
                    // empty.
                    YouzanLoginCallback loginCallback = new YouzanLoginCallback() {
                        @Override
                        public void onTokenResult(String msg) {
                        }

                        @Override
                        public void onLoginResult(String msg) {
                            if (msg != null) {
                                // The reply is parsed from JSON text. Success is recognised only
                                // by the exact message 登录成功; the access token and the cookie key
                                // and value are then copied into a YouzanToken and synced into the
                                // browser. A null bean or any other message shows a toast, and a
                                // null reply does nothing.
                                YouZanBean youZanBean = YouZanBean.objectFromData(msg);
                                if (youZanBean != null && youZanBean.getMsg().equals("登录成功")) {
                                    YouzanToken token = new YouzanToken();
                                    token.setAccessToken(youZanBean.getData().getAccess_token());
                                    token.setCookieValue(youZanBean.getData().getCookie_value());
                                    token.setCookieKey(youZanBean.getData().getCookie_key());
                                    browser.sync(token);
                                } else {
                                    ToastUtil.show(context, "有赞商城登录失败");
                                }
                            }
                        }
                    };

                    // Inside the anonymous AbsAuthEvent, this refers to that event object, not the
                    // fragment, so the event is what is passed as the second argument.
                    YouzanLoginRequest loginRequest = new YouzanLoginRequest(context, this, loginCallback);
                    if (null != userBean) {
                        // Arguments in order: client id, uid, nickname, sex, mobile,
                        // avatar url, an always empty field and the push client id. Appending ""
                        // turns a null field into the text "null" rather than passing null.
                        loginRequest.login(getResources().getString(R.string.youzanClientId),
                                userBean.getUid() + "", userBean.getNickName() + "", userBean.getSex(), userBean.getMobile() + "", userBean.getFaceUrl() + "", "",
                                PushManager.getInstance().getClientid(ReaderApplication.getInstace().getApplicationContext()) + "");
                    } else {
                        // No stored account: this call sends an empty uid, which the server
                        // refuses, 2 for sex and empty nickname, mobile and avatar.
                        loginRequest.login(getResources().getString(R.string.youzanClientId),
                                "", "", 2, "", "", "", PushManager.getInstance().getClientid(ReaderApplication.getInstace().getApplicationContext()) + "");
                    }

                } else {
                    if (required) {// 用户没登录，而且是强制需要登录的，需要先获取用户授权信息
                        // The two flags mark the login as coming from the mall. Request code 17 is
                        // the value onActivityResult checks for.
                        Intent youzanIntent = new Intent(context, NewLoginActivity.class);
                        Bundle youzanBundle = new Bundle();
                        youzanBundle.putBoolean("isYouzanLogin",true);
                        youzanBundle.putBoolean("isYouzanFrom",true);
                        youzanIntent.putExtras(youzanBundle);
                        startActivityForResult(youzanIntent, 17);
                    } else {

                        // On the anonymous path only onTokenResult acts. It accepts the reply only
                        // when the message is exactly success, and any other reply leaves the
                        // browser unchanged without a toast.
                        YouzanLoginCallback loginCallback = new YouzanLoginCallback() {
                            @Override
                            public void onTokenResult(String msg) {
                                if (msg != null) {
                                    YouZanBean youZanBean = YouZanBean.objectFromData(msg);
                                    if (youZanBean != null && youZanBean.getMsg().equals("success")) {

                                        YouzanToken token = new YouzanToken();
                                        token.setAccessToken(youZanBean.getData().getAccess_token());
                                        token.setCookieValue(youZanBean.getData().getCookie_value());
                                        token.setCookieKey(youZanBean.getData().getCookie_key());
                                        browser.sync(token);
                                    }
                                }
                            }

                            @Override
                            public void onLoginResult(String msg) {
                            }
                        };

                        YouzanLoginRequest youzanLoginRequest = new YouzanLoginRequest(context, this, loginCallback);
                        // Requests a token with the client id alone; no user data is sent.
                        youzanLoginRequest.requestToken(getResources().getString(R.string.youzanClientId));
                    }
                }
            }
        });
        browser.subscribe(new AbsChooserEvent() {
            @Override
            public void call(View view, Intent intent, int requestCode) throws ActivityNotFoundException {
                // The qualified this makes the fragment start the intent, so the result comes back
                // to this fragment's onActivityResult with the caller's request code.
                YouZanWebViewFragment.this.startActivityForResult(intent, requestCode);
            }
        });
        browser.subscribe(new AbsStateEvent() {
            @Override
            public void call(View view) {
                // Each state event stops the spinner and turns on pull-to-refresh, which initViews
                // leaves disabled.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        });

        //分享
        browser.subscribe(new AbsShareEvent() {
            @Override
            public void call(View view, GoodsShareModel goodsShareModel) {
                // The description and link are joined with no separator, so a description "Sale"
                // and a link "L" give "SaleL".
                String sendResult = goodsShareModel.getDesc() + goodsShareModel.getLink();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, sendResult);
                intent.putExtra(Intent.EXTRA_SUBJECT, goodsShareModel.getTitle());
                // The text is sent as plain text with ACTION_SEND, and FLAG_ACTIVITY_NEW_TASK
                // starts the receiving activity in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // The spinner is not cleared here; the AbsStateEvent handler clears it.
        browser.reload();
    }

    /**
     * 登录完成时，判断用户是否登录成功，在成功时同步cookie到webview中
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen opened with code 17 goes further.
        // Cancelled logins and chooser results stop after super.
        if (resultCode != Activity.RESULT_OK || requestCode != 17)
            return;

        // Unlike the handler in bindYouzanEvents, this one neither checks isLogins nor reads
        // required. It always logs in with the stored account, or with the empty fallback when
        // none is stored.
        browser.subscribe(new AbsAuthEvent() {
            @Override
            public void call(View view, boolean required) {

                final Account userBean = getAccountInfo();
                YouzanLoginCallback loginCallback = new YouzanLoginCallback() {
                    @Override
                    public void onTokenResult(String msg) {
                    }

                    @Override
                    public void onLoginResult(String msg) {
                        if (msg != null) {
                            YouZanBean youZanBean = YouZanBean.objectFromData(msg);
                            if (youZanBean != null && youZanBean.getMsg().equals("登录成功")) {
                                YouzanToken token = new YouzanToken();
                                token.setAccessToken(youZanBean.getData().getAccess_token());
                                token.setCookieValue(youZanBean.getData().getCookie_value());
                                token.setCookieKey(youZanBean.getData().getCookie_key());
                                browser.sync(token);
                            } else {
                                ToastUtil.show(context, "有赞商城登录失败");
                            }
                        }
                    }
                };

                // As before, this is the anonymous event object, not the fragment.
                YouzanLoginRequest loginRequest = new YouzanLoginRequest(context, this, loginCallback);
                if (null != userBean) {
                    loginRequest.login(getResources().getString(R.string.youzanClientId),
                            userBean.getUid() + "", userBean.getNickName() + "", userBean.getSex(), userBean.getMobile() + "", userBean.getFaceUrl() + "", "",
                            PushManager.getInstance().getClientid(ReaderApplication.getInstace().getApplicationContext()) + "");
                } else {
                    // This is the same empty-field fallback used in bindYouzanEvents when
                    // getAccountInfo returns null.
                    loginRequest.login(getResources().getString(R.string.youzanClientId),
                            "", "", 2, "", "", "", PushManager.getInstance().getClientid(ReaderApplication.getInstace().getApplicationContext()) + "");
                }
            }
        });

        // 回到商城时重新加载
        browser.reload();
    }
}
