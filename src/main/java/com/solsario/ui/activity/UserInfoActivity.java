/*
 * Shows the user profile screen by inflating its fragment layout inside the base fragment
 * activity. It reads no extras and keeps no state of its own.
 */
package com.solsario.ui.activity;

import android.os.Bundle;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;

/**
 * 用户详细资料页面（由 IMUIHelper.openUserProfileActivity 打开，int extra "key_peerid" = 用户 id）。
 * 页面就是布局里的 UserInfoFragment。
 */
public class UserInfoActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_fragment_activity_userinfo);
    }
}
