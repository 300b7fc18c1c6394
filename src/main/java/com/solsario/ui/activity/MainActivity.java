package com.solsario.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsario.R;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.ui.base.TTBaseFragmentActivity;
import com.solsario.ui.fragment.InternalFragment;
import com.solsario.ui.fragment.PublishFragment;

import de.greenrobot.event.EventBus;

/**
 * 主页面：附近、动态、人脉、我的 四个标签
 */
public class MainActivity extends TTBaseFragmentActivity {

    private View[] tabPages;
    private Fragment internalFragment;
    private Fragment publishFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_main);
        EventBus.getDefault().register(this);
        tabPages = new View[]{findViewById(R.id.fragment_internal), findViewById(R.id.fragment_publish),
                findViewById(R.id.fragment_my)};
        internalFragment = new InternalFragment();
        publishFragment = new PublishFragment();
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_internal, internalFragment)
                .add(R.id.fragment_publish, publishFragment)
                .commit();
        findViewById(R.id.tabbutton_internal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        findViewById(R.id.tabbutton_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        findViewById(R.id.tabbutton_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ContactFragmentActivity.class));
            }
        });
        findViewById(R.id.tabbutton_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });
        initMyPage();
        showTab(0);
    }

    private void showTab(int index) {
        for (int i = 0; i < tabPages.length; i++) {
            tabPages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    /** “我的”页面的各个入口 */
    private void initMyPage() {
        TextView nickName = (TextView) findViewById(R.id.nickName);
        TextView userName = (TextView) findViewById(R.id.userName);
        nickName.setText(IMLoginManager.instance().getLoginInfo().getMainName());
        userName.setText(IMLoginManager.instance().getLoginInfo().getPhone());
        findViewById(R.id.user_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyStyle("modify");
            }
        });
        findViewById(R.id.userInfoPerfectPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyStyle("perfect");
            }
        });
        findViewById(R.id.userFeelTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UserTestActivity.class));
            }
        });
        findViewById(R.id.safetyPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SafeActivity.class));
            }
        });
        findViewById(R.id.settingPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.exitPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMLoginManager.instance().logOut();
            }
        });
    }

    private void openModifyStyle(String key) {
        Intent intent = new Intent(MainActivity.this, ModifyStyleActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void onEventMainThread(LoginEvent event) {
        if (event == LoginEvent.LOGOUT_OK) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
