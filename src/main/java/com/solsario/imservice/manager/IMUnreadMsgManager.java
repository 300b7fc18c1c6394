package com.solsario.imservice.manager;

import com.solsario.imservice.event.UnreadEvent;
import com.solsario.protobuf.IMMessage;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 未读消息：按会话保存未读条数
 */
public class IMUnreadMsgManager {

    private static IMUnreadMsgManager inst = new IMUnreadMsgManager();

    public static IMUnreadMsgManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMUnreadMsgManager.class);

    private final Map<String, IMMessage.UnreadInfo> unreadMap = new ConcurrentHashMap<String, IMMessage.UnreadInfo>();

    private IMUnreadMsgManager() {
    }

    /** 未读列表 776（读线程）：以服务器的列表为准 */
    public void onRepUnreadMsgContactList(IMMessage.IMUnreadMsgCntRsp unreadMsgCntRsp) {
        logger.d("unread#total:%d", unreadMsgCntRsp.getTotalCnt());
        unreadMap.clear();
        for (IMMessage.UnreadInfo info : unreadMsgCntRsp.getUnreadinfoListList()) {
            if (info.getUnreadCnt() > 0) {
                unreadMap.put(IMSessionManager.getSessionKey(info.getSessionType(), info.getSessionId()), info);
            }
        }
        EventBus.getDefault().postSticky(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_LIST_OK, null));
    }

    /** 某会话已在其它端读过 772（读线程） */
    public void onNotifyRead(IMMessage.IMMsgDataReadNotify readNotify) {
        String sessionKey = IMSessionManager.getSessionKey(readNotify.getSessionType(), readNotify.getSessionId());
        unreadMap.remove(sessionKey);
        EventBus.getDefault().postSticky(new UnreadEvent(UnreadEvent.Event.SESSION_READED_NOTIFY, sessionKey));
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (IMMessage.UnreadInfo info : unreadMap.values()) {
            total += info.getUnreadCnt();
        }
        return total;
    }

    public void reset() {
        unreadMap.clear();
    }
}
