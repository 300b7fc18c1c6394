package com.solsario.imservice.event;

/**
 * 聊天消息事件：哪个会话（sessionKey，如 "1_12"）有了新消息或历史消息
 */
public class MessageEvent {

    public enum Event {
        /** 收到一条新消息 */
        RECV_MESSAGE,
        /** 历史消息取回 */
        HISTORY_MSG_OK,
        /** 按id取回的消息 */
        MSG_BY_ID_OK,
    }

    private final Event event;
    private final String sessionKey;

    public MessageEvent(Event event, String sessionKey) {
        this.event = event;
        this.sessionKey = sessionKey;
    }

    public Event getEvent() {
        return event;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    @Override
    public String toString() {
        return "MessageEvent{" + event + ", " + sessionKey + '}';
    }
}
