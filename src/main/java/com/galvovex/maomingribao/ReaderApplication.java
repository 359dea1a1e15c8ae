package com.galvovex.maomingribao;

import android.app.Application;

import com.galvovex.maomingribao.memberCenter.ui.NewLoginActivity;

/**
 * The reader app. Keeps whether a reader is logged in; the account itself is kept by the login
 * screen.
 */
public class ReaderApplication extends Application {

    private static ReaderApplication instance;

    public boolean isLogins;

    public static ReaderApplication getInstace() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isLogins = NewLoginActivity.readAccount(this) != null;
    }
}
