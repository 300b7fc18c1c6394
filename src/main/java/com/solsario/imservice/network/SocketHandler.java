package com.solsario.imservice.network;

import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.protobuf.base.Header;

import java.io.IOException;

/**
 * SocketThread 的回调。除 onConnected 外都在读线程上调用：
 * 连接失败 onConnectFailed，读到一个完整的包 onPacket，连接断开 onDisconnected。
 */
public abstract class SocketHandler {

    /** 连接成功（读线程上，开始读包之前） */
    public abstract void onConnected(SocketThread thread);

    /** 连接不上 */
    public void onConnectFailed(SocketThread thread, IOException e) {
    }

    /** 连接建立后断开（不含调用 close() 主动关闭的情况） */
    public void onDisconnected(SocketThread thread) {
    }

    /** 收到一个包：默认交给 IMSocketManager 分发 */
    public void onPacket(Header header, byte[] body) {
        IMSocketManager.instance().dispatch(header, body);
    }
}
