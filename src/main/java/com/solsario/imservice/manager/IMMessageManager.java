package com.solsario.imservice.manager;

import com.solsario.imservice.event.MessageEvent;
import com.solsario.protobuf.IMMessage;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天消息：按会话（sessionKey "1_对方id"、"2_群id"）保存收到的消息和取回的历史消息
 */
public class IMMessageManager {

    private static IMMessageManager inst = new IMMessageManager();

    public static IMMessageManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMMessageManager.class);

    /** 会话 → 消息（按时间、消息id排序） */
    private final Map<String, List<IMMessage.MsgInfo>> messageMap =
            new ConcurrentHashMap<String, List<IMMessage.MsgInfo>>();

    private static final Comparator<IMMessage.MsgInfo> ORDER = new Comparator<IMMessage.MsgInfo>() {
        @Override
        public int compare(IMMessage.MsgInfo a, IMMessage.MsgInfo b) {
            if (a.getCreateTime() != b.getCreateTime()) {
                return a.getCreateTime() < b.getCreateTime() ? -1 : 1;
            }
            return a.getMsgId() < b.getMsgId() ? -1 : (a.getMsgId() == b.getMsgId() ? 0 : 1);
        }
    };

    private IMMessageManager() {
    }

    /**
     * 收到一条消息 769（读线程）。自己发出的消息（from 为自己）记在对方的会话里。
     */
    public void onRecvMessage(IMMessage.IMMsgData imMsgData) {
        int loginId = IMLoginManager.instance().getLoginId();
        int peerId;
        if (imMsgData.getSessionType() == 2 || imMsgData.getFromUserId() == loginId) {
            peerId = imMsgData.getToSessionId();
        } else {
            peerId = imMsgData.getFromUserId();
        }
        String sessionKey = IMSessionManager.getSessionKey(imMsgData.getSessionType(), peerId);
        IMMessage.MsgInfo msgInfo = IMMessage.MsgInfo.newBuilder()
                .setMsgId(imMsgData.getMsgId())
                .setFromSessionId(imMsgData.getFromUserId())
                .setCreateTime(imMsgData.getCreateTime())
                .setMsgType(imMsgData.getMsgType())
                .setMsgData(imMsgData.getMsgData())
                .build();
        addMessages(sessionKey, Collections.singletonList(msgInfo));
        EventBus.getDefault().postSticky(new MessageEvent(sessionKey));
    }

    /** 历史消息 778（读线程） */
    public void onReqHistoryMsg(IMMessage.IMGetMsgListRsp rsp) {
        String sessionKey = IMSessionManager.getSessionKey(rsp.getSessionType(), rsp.getSessionId());
        logger.d("message#history %s count:%d", sessionKey, rsp.getMsgListCount());
        addMessages(sessionKey, rsp.getMsgListList());
        EventBus.getDefault().postSticky(new MessageEvent(sessionKey));
    }

    /** 按id取回的消息 782（读线程） */
    public void onReqMsgById(IMMessage.IMGetMsgByIdRsp rsp) {
        String sessionKey = IMSessionManager.getSessionKey(rsp.getSessionType(), rsp.getSessionId());
        addMessages(sessionKey, rsp.getMsgListList());
        EventBus.getDefault().postSticky(new MessageEvent(sessionKey));
    }

    /** 加入消息；有消息id的，同id只保留一条 */
    private void addMessages(String sessionKey, List<IMMessage.MsgInfo> msgs) {
        synchronized (messageMap) {
            List<IMMessage.MsgInfo> list = messageMap.get(sessionKey);
            if (list == null) {
                list = new ArrayList<IMMessage.MsgInfo>();
                messageMap.put(sessionKey, list);
            }
            for (IMMessage.MsgInfo msg : msgs) {
                boolean exists = false;
                if (msg.getMsgId() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getMsgId() == msg.getMsgId()) {
                            list.set(i, msg);
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    list.add(msg);
                }
            }
            Collections.sort(list, ORDER);
        }
    }

    /** 会话的消息（副本，按时间排序），没有时为空列表 */
    public List<IMMessage.MsgInfo> getMessages(String sessionKey) {
        synchronized (messageMap) {
            List<IMMessage.MsgInfo> list = messageMap.get(sessionKey);
            return list == null ? new ArrayList<IMMessage.MsgInfo>() : new ArrayList<IMMessage.MsgInfo>(list);
        }
    }

    public void reset() {
        synchronized (messageMap) {
            messageMap.clear();
        }
    }
}
