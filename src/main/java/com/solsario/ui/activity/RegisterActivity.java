/*
 * Builds a registration request from the phone number, the hashed password and the invite code,
 * then sends it once the message socket is up, connecting first if needed. The reply handler
 * stores the new user's id in the static status field and posts a sticky LoginEvent. The
 * main-thread handler then either opens CheckPhoneActivity with the phone number or reports
 * failure. registerReq is shared by the click handler, the socket event handler and the success
 * handler, so it must be set before a connection result arrives.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.LoginEvent;
import com.solsario.imservice.event.SocketEvent;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMLogin;
import com.solsario.utils.MD5Utils;

import de.greenrobot.event.EventBus;

/**
 * 注册页面：手机号、密码和可选的邀请码；注册成功后去校验手机号
 */
public class RegisterActivity extends Activity {

    private static RegisterActivity inst = new RegisterActivity();

    public static RegisterActivity instance() {
        return inst;
    }

    /** 新用户的id，CheckPhoneActivity 校验手机号时读取 */
    public static int status;

    private EditText et_usernumber;
    private EditText et_userpass;
    private EditText et_user_code;
    /**
     * Built on click and kept, so it can be sent after a later connect and its phone number can be
     * passed on after success.
     */
    private IMLogin.IMRegisterReq registerReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_register);
        // Registered before any click so the socket and login events that follow a click are
        // received; it is unregistered in onDestroy().
        EventBus.getDefault().register(this);
        et_usernumber = (EditText) findViewById(R.id.et_usernumber);
        et_userpass = (EditText) findViewById(R.id.et_userpass);
        et_user_code = (EditText) findViewById(R.id.et_user_code);
        findViewById(R.id.bt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_usernumber.getText().toString().trim();
                // Unlike the phone number and invite code, the password is not trimmed; it goes
                // through MD5Utils.md5Password before it is put in the request.
                String pass = et_userpass.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pass)) {
                    Toast.makeText(RegisterActivity.this, "手机号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                registerReq = IMLogin.IMRegisterReq.newBuilder()
                        .setPhone(phone)
                        .setPassword(MD5Utils.md5Password(pass))
                        .setInviteCode(et_user_code.getText().toString().trim())
                        .build();
                // When there is no connection the request waits; the CONNECT_MSG_SERVER_SUCCESS
                // event below sends it.
                if (IMSocketManager.instance().isConnected()) {
                    sendRegister();
                } else {
                    IMSocketManager.instance().connect();
                }
            }
        });
    }

    private void sendRegister() {
        IMSocketManager.instance().sendRequest(registerReq, 1, 268);
    }

    /** 注册回包 269（读线程） */
    public void onRepRegister(IMBuddy.IMModifyUserInfoRsp userRsp) {
        // Success needs a result code of zero and at least one user. The first user's id becomes
        // status, and any other outcome resets status to 0.
        if (userRsp.getResultCode() == 0 && userRsp.getUserListCount() > 0) {
            status = userRsp.getUserList(0).getUserId();
            // Posted through the event bus so the UI reaction runs on the main thread rather than
            // on the calling thread.
            EventBus.getDefault().postSticky(LoginEvent.REGISTER_OK);
        } else {
            status = 0;
            EventBus.getDefault().postSticky(LoginEvent.REGISTER_FAILED);
        }
    }

    public void onEventMainThread(SocketEvent event) {
        // The null check skips connections that no register click started.
        if (event == SocketEvent.CONNECT_MSG_SERVER_SUCCESS && registerReq != null) {
            sendRegister();
        } else if (event == SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED || event == SocketEvent.CONNECT_MSG_SERVER_FAILED) {
            Toast.makeText(RegisterActivity.this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(LoginEvent event) {
        if (event == LoginEvent.REGISTER_OK) {
            Intent intent = new Intent(RegisterActivity.this, CheckPhoneActivity.class);
            intent.putExtra("key", "register");
            // The phone number comes from the sent request, not the text field, so later edits do
            // not change which number is checked.
            intent.putExtra("phone", registerReq.getPhone());
            startActivity(intent);
            finish();
        } else if (event == LoginEvent.REGISTER_FAILED) {
            Toast.makeText(RegisterActivity.this, "该手机号已注册", Toast.LENGTH_SHORT).show();
        }
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
