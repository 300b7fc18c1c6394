package com.solsario.imservice.network;

import com.solsario.ui.activity.CheckPhoneActivity;

/**
 * 注册时验证手机号用的消息服务器连接：连上之后通知 CheckPhoneActivity 发送校验请求
 */
public class CheckUserPhoneMsgServerHandler extends SocketHandler {

    @Override
    public void onConnected(SocketThread thread) {
        // onMsgServerConnected 只启动 ListenerQueue 并发出 sticky 事件，
        // 由当前显示的页面在主线程收到事件后发送请求
        CheckPhoneActivity.instance().onMsgServerConnected();
    }
}
