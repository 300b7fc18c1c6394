/*
 * Hosts the settings screen by inflating tt_fragment_activity_setting on top of
 * TTBaseFragmentActivity, adding no behaviour of its own.
 */
package com.solsario.ui.activity;

import android.os.Bundle;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;

/**
 * des:设置Fragment
 */

public class SettingActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_fragment_activity_setting);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
