package com.solsario.imservice.network;

import com.solsario.ui.activity.ResetPasswordActivity;

/**
 * 忘记密码时的消息服务器连接：连上之后通知 ResetPasswordActivity 发送重置密码请求
 */
public class ResetPassMsgServerHandler extends SocketHandler {

    @Override
    public void onConnected(SocketThread thread) {
        ResetPasswordActivity.instance().onMsgServerConnected();
    }
}
