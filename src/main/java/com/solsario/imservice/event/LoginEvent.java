/*
 * Login-flow states. IMLoginManager posts these values sticky and keeps the last one as
 * loginStatus.
 */
package com.solsario.imservice.event;

/**
 * 登录相关事件（注册验证、修改/重置密码、登录、被踢、退出）
 */
public enum LoginEvent {
    /**
     * Starting value of IMLoginManager's loginStatus, before any event is posted.
     */
    NONE,

    // 注册
    REGISTER_OK,
    /** 手机号已注册 */
    REGISTER_FAILED,

    // 注册时手机号校验
    REGISTER_SUCCESS,
    CHECK_PHONE_SUCCESS,

    // 修改密码
    OLD_PASS_ERROR,
    PASS_REPEAT,
    MODIFY_PASS_SUCCESS,
    MODIFY_PASS_ERROR,

    // 忘记密码
    CONNECT_INTER_SUCCESS,
    RESET_PASS_SUCCESS,

    // 登录
    LOGINING,
    LOGIN_OK,
    /** 账号或密码错误 */
    LOGIN_AUTH_FAILED,
    /** 连接失败、超时等内部错误 */
    LOGIN_INNER_FAILED,

    /** 被服务器踢下线 */
    KICK_OUT,
    LOGOUT_OK,
}
