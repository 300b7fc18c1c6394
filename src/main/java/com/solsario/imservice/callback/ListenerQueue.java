/*
 * Matches replies to requests. Each listener is stored under its request's sequence number until
 * one of three things takes it out: a reply pops it, failAll fails it, or the timer thread times
 * it out. Every removal is one atomic map remove, so whichever path takes a listener out is the
 * only one that calls it. onStart must run before any timeout can fire. onDestory stops the thread
 * and drops pending listeners without calling them.
 */
package com.solsario.imservice.callback;

import com.solsario.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 seqnum 保存等待回包的监听器；onStart 之后由一个计时线程检查超时
 */
public class ListenerQueue {

    private static ListenerQueue inst = new ListenerQueue();
    private Logger logger = Logger.getLogger(ListenerQueue.class);

    public static ListenerQueue instance() {
        return inst;
    }

    /** 计时线程检查的间隔 */
    private static final long CHECK_INTERVAL = 500;

    private final Map<Integer, Packetlistener> callBackQueue = new ConcurrentHashMap<Integer, Packetlistener>();
    private Thread timerThread;

    private ListenerQueue() {
    }

    /** 启动超时检查（已启动时不重复启动） */
    public synchronized void onStart() {
        if (timerThread != null && timerThread.isAlive()) {
            return;
        }
        // The thread sleeps CHECK_INTERVAL between scans. With the 10000 ms timeout, a listener
        // created at time t fires at about t+10000 to t+10500. An interrupt during sleep ends the
        // loop; an interrupt during checkTimeout is caught by the loop condition.
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(CHECK_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                    checkTimeout();
                }
            }
        }, "ListenerQueue-timer");
        // Daemon thread, so a missing onDestory does not stop the JVM from exiting.
        timerThread.setDaemon(true);
        timerThread.start();
    }

    /** 停止超时检查，丢弃所有未回的监听器 */
    public synchronized void onDestory() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        callBackQueue.clear();
    }

    /** CheckPhoneActivity / ResetPasswordActivity 发请求时也 push，监听器可能为 null（不等回包） */
    public void push(int seqNo, Packetlistener packetlistener) {
        if (packetlistener == null) {
            return;
        }
        // A second push with the same seqNo replaces the first listener, which is then never
        // called.
        callBackQueue.put(seqNo, packetlistener);
    }

    public Packetlistener pop(int seqNo) {
        // Returns null when no listener waits under seqNo, or when a timeout or failAll has
        // already taken it.
        return callBackQueue.remove(seqNo);
    }

    /** 让所有未回的监听器失败（如连接断开时） */
    public void failAll() {
        List<Packetlistener> failed = new ArrayList<Packetlistener>();
        Iterator<Map.Entry<Integer, Packetlistener>> it = callBackQueue.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Packetlistener> entry = it.next();
            // The conditional remove skips an entry that a reply popped in the meantime. Callbacks
            // run only after the scan, so they can push new requests freely. A callback that
            // throws does not stop the rest from being called.
            if (callBackQueue.remove(entry.getKey(), entry.getValue())) {
                failed.add(entry.getValue());
            }
        }
        for (Packetlistener listener : failed) {
            try {
                listener.onFaild();
            } catch (RuntimeException e) {
                logger.e("ListenerQueue#onFaild error:%s", e);
            }
        }
    }

    private void checkTimeout() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Packetlistener> entry : callBackQueue.entrySet()) {
            Packetlistener listener = entry.getValue();
            if (now - listener.getCreateTime() >= Packetlistener.TIMEOUT) {
                // 只有成功移除的一方才回调，避免与回包同时到达时重复通知
                if (callBackQueue.remove(entry.getKey(), listener)) {
                    logger.e("ListenerQueue#timeout seqNo:%d", entry.getKey());
                    try {
                        listener.onTimeout();
                    } catch (RuntimeException e) {
                        logger.e("ListenerQueue#onTimeout error:%s", e);
                    }
                }
            }
        }
    }
}
