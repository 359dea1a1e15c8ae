/*
 * Shows the mall fragment full screen on first launch. When the activity is recreated, the
 * fragment manager restores the fragment itself, so the add is skipped.
 */
package com.galvovex.maomingribao;

import android.app.Activity;
import android.os.Bundle;

import com.galvovex.maomingribao.home.ui.YouZanWebViewFragment;

/**
 * Launcher: shows the mall screen.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new YouZanWebViewFragment()).commit();
        }
    }
}
