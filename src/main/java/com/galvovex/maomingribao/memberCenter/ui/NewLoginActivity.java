// Stand-in for the member service's sign-in screen: a plain local sign-in (see the class comment).
package com.galvovex.maomingribao.memberCenter.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvovex.maomingribao.R;
import com.galvovex.maomingribao.ReaderApplication;
import com.galvovex.maomingribao.memberCenter.beans.Account;
import com.galvovex.maomingribao.util.ToastUtil;
import com.google.gson.Gson;

/**
 * The reader's login screen: a nickname and a mobile number sign the reader in and the screen
 * returns RESULT_OK. Stands in for the member service: the same mobile number is always the same
 * reader, and the account is kept on the device.
 */
public class NewLoginActivity extends Activity {

    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "account";

    /**
     * The signed-in reader's account, or null when no reader has signed in.
     */
    public static Account readAccount(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, null);
        return json == null ? null : new Gson().fromJson(json, Account.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String nickName = ((EditText) findViewById(R.id.login_nickname)).getText().toString().trim();
        String mobile = ((EditText) findViewById(R.id.login_mobile)).getText().toString().trim();
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(mobile)) {
            ToastUtil.show(this, "请输入昵称和手机号");
            return;
        }
        Account account = new Account(mobile.hashCode() & Integer.MAX_VALUE, nickName, mobile);
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_ACCOUNT, new Gson().toJson(account)).apply();
        ReaderApplication.getInstace().isLogins = true;
        setResult(RESULT_OK);
        finish();
    }
}
