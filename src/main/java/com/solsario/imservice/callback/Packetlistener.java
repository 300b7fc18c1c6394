package com.solsario.imservice.callback;

/**
 * 等待某个请求回包的监听器（按请求的 seqnum 放入 ListenerQueue）。
 * 三个回调只会调用其中一个：收到回包 onSuccess(包体 byte[])，发送失败或连接断开 onFaild，
 * 超时未回 onTimeout。
 */
public abstract class Packetlistener {

    /** 等待时间：10秒 */
    public static final long TIMEOUT = 10 * 1000;

    private final long createTime = System.currentTimeMillis();

    public long getCreateTime() {
        return createTime;
    }

    public abstract void onSuccess(Object response);

    public abstract void onFaild();

    public abstract void onTimeout();
}
