/*
 * Event naming the session whose messages changed. The key is stored as given, without any checks.
 */
package com.solsario.imservice.event;

/**
 * 聊天消息事件：哪个会话（sessionKey，如 "1_12"）有了新消息、历史消息或按id取回的消息
 */
public class MessageEvent {

    private final String sessionKey;

    public MessageEvent(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
