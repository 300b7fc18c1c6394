package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.manager.IMLoginManager;

import de.greenrobot.event.EventBus;

/**
 * 登录页面：手机号 + 密码，登录成功后进入主页面
 */
public class LoginActivity extends Activity {

    private EditText name;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_login);
        EventBus.getDefault().register(this);
        name = (EditText) findViewById(R.id.name);
        password = (EditText) findViewById(R.id.password);
        Button sign_in_button = (Button) findViewById(R.id.sign_in_button);
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = name.getText().toString().trim();
                String pass = password.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass)) {
                    Toast.makeText(LoginActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                IMLoginManager.instance().login(phone, pass);
            }
        });
        findViewById(R.id.sign_in_reg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        findViewById(R.id.bt_forget_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPassCheckPhoneActivity.class));
            }
        });
    }

    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case LOGIN_OK:
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
            case LOGIN_AUTH_FAILED:
                Toast.makeText(LoginActivity.this, "登录失败,手机号或密码错误", Toast.LENGTH_SHORT).show();
                break;
            case LOGIN_INNER_FAILED:
                Toast.makeText(LoginActivity.this, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
