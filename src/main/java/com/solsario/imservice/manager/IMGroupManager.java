/*
 * Caches group details from the server by group id and posts sticky GroupEvent values when lists,
 * details or membership changes arrive. Detail replies fill the map. Member-change notifies
 * rewrite the member list of a group that is already in it. IMLoginManager clears the map through
 * reset.
 */
package com.solsario.imservice.manager;

import com.solsario.imservice.event.GroupEvent;
import com.solsario.protobuf.IMGroup;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群组：群详细信息
 */
public class IMGroupManager {

    private static IMGroupManager inst = new IMGroupManager();

    public static IMGroupManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMGroupManager.class);

    /** 群id → 群信息 */
    private final Map<Integer, IMGroup.GroupInfo> groupMap = new ConcurrentHashMap<Integer, IMGroup.GroupInfo>();

    private IMGroupManager() {
    }

    /** 我的群列表 1026（读线程） */
    public void onRepNormalGroupList(IMGroup.IMNormalGroupListRsp normalGroupListRsp) {
        // Only the count is logged; the group list is not stored here.
        logger.d("group#list count:%d", normalGroupListRsp.getGroupVersionListCount());
        EventBus.getDefault().postSticky(GroupEvent.GROUP_LIST_OK);
    }

    /** 群详细信息 1028（读线程） */
    public void onRepGroupDetailInfo(IMGroup.IMGroupInfoListRsp groupInfoListRsp) {
        for (IMGroup.GroupInfo info : groupInfoListRsp.getGroupInfoListList()) {
            groupMap.put(info.getGroupId(), info);
        }
        EventBus.getDefault().postSticky(GroupEvent.GROUP_INFO_OK);
    }

    /** 群成员变化通知 1035（读线程）：成员列表换成通知里的当前成员 */
    public void receiveGroupChangeMemberNotify(IMGroup.IMGroupChangeMemberNotify notify) {
        IMGroup.GroupInfo info = groupMap.get(notify.getGroupId());
        // A notify for a group whose details have not yet arrived is dropped and posts no event.
        if (info == null) {
            logger.d("group#change member of unknown group:%d", notify.getGroupId());
            return;
        }
        // Protobuf messages cannot be changed in place, so a copy is built. For example, stored
        // members [1, 2] and a notify listing [1, 3] give a stored group with [1, 3] and all other
        // fields unchanged.
        IMGroup.GroupInfo changed = info.toBuilder()
                .clearGroupMemberList()
                .addAllGroupMemberList(notify.getCurUserIdListList())
                .build();
        groupMap.put(changed.getGroupId(), changed);
        EventBus.getDefault().postSticky(GroupEvent.CHANGE_GROUP_MEMBER);
    }

    public IMGroup.GroupInfo getGroup(int groupId) {
        return groupMap.get(groupId);
    }

    public void reset() {
        groupMap.clear();
    }
}
