/*
 * Reply kinds for user-info requests, posted as bare values with no data attached.
 */
package com.solsario.imservice.event;

/**
 * 用户信息类请求的回包事件
 */
public enum UserInfoEvent {
    NONE,

    // 附近
    NEAR_USERINFO_OK,
    NEAR_EDU_ORG_OK,
    NEAR_TEACHER_INFO_OK,
    NEAR_ACTIVITY_INFO_OK,

    // 动态
    ARTICLE_RSP_OK,
    SHARE_ARTICLE_RSP_OK,
    CONMENT_RSP_OK,

    REPORT_USER_RSP_OK,
    GET_MONEY_RSP_OK,
    JOIN_PARTY_INFO_OK,

    // 测试
    TEST_QUESTION_INFO_RSP_OK,
    TEST_ANSWER_INFO_RSP_OK,

    SPREAD_MONEY_RSP_OK,

    // 查找
    FIND_USERINFO_OK,
    SEARCH_USERINFO_OK,

    // 师傅
    MASTER_APPLY_RSP_OK,
    FIND_MASTER_INFO_RSP_OK,

    // 提交机构/老师/活动
    APPLY_EDU_ORG_INFO_OK,
    APPLY_TEACHER_INFO_OK,
    APPLY_PARTY_INFO_OK,

    USER_INFO_UPDATE,

    /** IMContactManager 收到用户资料（详细资料/全部用户） */
    USER_INFO_OK,
    /** IMContactManager 收到部门列表 */
    DEPARTMENT_OK,
}
