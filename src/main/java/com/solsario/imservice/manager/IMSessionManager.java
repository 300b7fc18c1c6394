package com.solsario.imservice.manager;

import com.solsario.imservice.event.SessionEvent;
import com.solsario.protobuf.IMBuddy;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近会话：按 sessionKey（"1_用户id"、"2_群id"）保存
 */
public class IMSessionManager {

    private static IMSessionManager inst = new IMSessionManager();

    public static IMSessionManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMSessionManager.class);

    private final Map<String, IMBuddy.ContactSessionInfo> sessionMap =
            new ConcurrentHashMap<String, IMBuddy.ContactSessionInfo>();

    private IMSessionManager() {
    }

    /** 会话的key：群会话 "2_群id"，其余为单聊 "1_对方id" */
    public static String getSessionKey(int sessionType, int sessionId) {
        return (sessionType == 2 ? 2 : 1) + "_" + sessionId;
    }

    /** 最近会话列表 514（读线程） */
    public void onRepRecentContacts(IMBuddy.IMRecentContactSessionRsp recentContactSessionRsp) {
        for (IMBuddy.ContactSessionInfo info : recentContactSessionRsp.getContactSessionListList()) {
            sessionMap.put(getSessionKey(info.getSessionType(), info.getSessionId()), info);
        }
        EventBus.getDefault().postSticky(SessionEvent.RECENT_SESSION_LIST_UPDATE);
    }

    /** 删除会话的回包 519（读线程）：result_code 为 0 表示成功 */
    public void onRepRemoveSession(IMBuddy.IMRemoveSessionRsp removeSessionRsp) {
        if (removeSessionRsp.getResultCode() != 0) {
            logger.e("session#remove session failed, code:%d", removeSessionRsp.getResultCode());
            return;
        }
        sessionMap.remove(getSessionKey(removeSessionRsp.getSessionType(), removeSessionRsp.getSessionId()));
        EventBus.getDefault().postSticky(SessionEvent.SESSION_REMOVED);
    }

    public IMBuddy.ContactSessionInfo getSession(String sessionKey) {
        return sessionMap.get(sessionKey);
    }

    /** 退出登录时清空 */
    public void reset() {
        sessionMap.clear();
    }
}
