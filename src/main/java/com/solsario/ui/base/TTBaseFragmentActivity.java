/*
 * Activity base whose logger is named for the runtime subclass; its lifecycle overrides only call
 * through to Activity.
 */
package com.solsario.ui.base;

import android.os.Bundle;
import android.app.Activity;

import com.solsario.utils.Logger;

/**
 * 承载 Fragment 的页面基类
 */
public class TTBaseFragmentActivity extends Activity {

    protected Logger logger = Logger.getLogger(getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
