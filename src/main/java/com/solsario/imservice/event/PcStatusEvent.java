/*
 * Posted sticky by IMLoginManager, and only for notices about the logged-in user.
 */
package com.solsario.imservice.event;

/**
 * 同一账号在PC端的登录状态变化
 */
public enum PcStatusEvent {
    PC_ONLINE,
    PC_OFFLINE,
}
