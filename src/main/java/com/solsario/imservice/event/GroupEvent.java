/*
 * Group changes posted sticky by IMGroupManager: list received, details received, member list
 * replaced.
 */
package com.solsario.imservice.event;

/**
 * 群组信息的变化
 */
public enum GroupEvent {
    GROUP_LIST_OK,
    GROUP_INFO_OK,
    CHANGE_GROUP_MEMBER,
}
