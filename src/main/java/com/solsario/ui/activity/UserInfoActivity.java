package com.solsario.ui.activity;

import android.os.Bundle;

import com.solsario.R;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.ui.fragment.UserInfoFragment;

/**
 * 用户详细资料页面（由 IMUIHelper.openUserProfileActivity 打开，int extra "key_peerid" = 用户 id）。
 * UserInfoFragment 是 android.app.Fragment，由框架的 FragmentManager 加到页面内容里。
 */
public class UserInfoActivity extends TTBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_fragment_activity_userinfo);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new UserInfoFragment())
                    .commit();
        }
    }
}
