package com.solsario.imservice.manager;

import com.solsario.imservice.event.SessionEvent;
import com.solsario.protobuf.IMBuddy;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

/**
 * 最近会话：会话的 key（"1_用户id"、"2_群id"），最近会话列表和删除会话的回包
 */
public class IMSessionManager {

    private static IMSessionManager inst = new IMSessionManager();

    public static IMSessionManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMSessionManager.class);

    private IMSessionManager() {
    }

    /** 会话的key：群会话 "2_群id"，其余为单聊 "1_对方id" */
    public static String getSessionKey(int sessionType, int sessionId) {
        return (sessionType == 2 ? 2 : 1) + "_" + sessionId;
    }

    /** 最近会话列表 514（读线程） */
    public void onRepRecentContacts(IMBuddy.IMRecentContactSessionRsp recentContactSessionRsp) {
        logger.d("session#onRepRecentContacts count:%d", recentContactSessionRsp.getContactSessionListCount());
        EventBus.getDefault().postSticky(SessionEvent.RECENT_SESSION_LIST_UPDATE);
    }

    /** 删除会话的回包 519（读线程）：result_code 为 0 表示成功 */
    public void onRepRemoveSession(IMBuddy.IMRemoveSessionRsp removeSessionRsp) {
        if (removeSessionRsp.getResultCode() != 0) {
            logger.e("session#remove session failed, code:%d", removeSessionRsp.getResultCode());
            return;
        }
        EventBus.getDefault().postSticky(SessionEvent.SESSION_REMOVED);
    }
}
