/*
 * Carries no data; a subscriber must read the session list itself.
 */
package com.solsario.imservice.event;

/**
 * 最近会话列表的变化
 */
public enum SessionEvent {
    RECENT_SESSION_LIST_UPDATE,
    SESSION_REMOVED,
}
