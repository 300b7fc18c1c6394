/*
 * Outcome values only; no address or error detail travels with them.
 */
package com.solsario.imservice.event;

/**
 * 连接消息服务器的结果
 */
public enum SocketEvent {
    REQ_MSG_SERVER_ADDRS_FAILED,
    CONNECT_MSG_SERVER_SUCCESS,
    CONNECT_MSG_SERVER_FAILED,
}
