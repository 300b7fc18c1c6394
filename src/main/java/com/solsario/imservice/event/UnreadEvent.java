/*
 * Unread-message event that pairs a kind with an optional session key. Both are fixed at
 * construction and the constructor checks neither. Whether the key is null for UNREAD_MSG_LIST_OK
 * therefore depends on whoever posts the event.
 */
package com.solsario.imservice.event;

/**
 * 未读消息事件
 */
public class UnreadEvent {

    public enum Event {
        /** 未读列表取回 */
        UNREAD_MSG_LIST_OK,
        /** 某会话已在别处读过 */
        SESSION_READED_NOTIFY,
    }

    private final Event event;
    /** SESSION_READED_NOTIFY 时为该会话，否则为 null */
    private final String sessionKey;

    public UnreadEvent(Event event, String sessionKey) {
        this.event = event;
        this.sessionKey = sessionKey;
    }

    public Event getEvent() {
        return event;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
