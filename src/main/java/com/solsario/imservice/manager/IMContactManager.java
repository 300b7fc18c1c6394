/*
 * Caches user profiles received from the server, keyed by user id, in a concurrent map. The socket
 * read thread fills the map and screens read it through getUser. Each detail or all-user reply is
 * converted to UserEntity, merged into the map, and followed by a sticky USER_INFO_OK event; the
 * department reply only posts DEPARTMENT_OK. IMLoginManager clears the map through reset when the
 * account changes or the user logs out.
 */
package com.solsario.imservice.manager;

import com.solsario.DB.entity.UserEntity;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.helper.ProtoBuf2JavaBean;
import com.solsario.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人：按用户id保存从服务器取回的用户资料
 */
public class IMContactManager {

    private static IMContactManager inst = new IMContactManager();

    public static IMContactManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMContactManager.class);

    /** 用户id → 用户资料 */
    private final Map<Integer, UserEntity> userMap = new ConcurrentHashMap<Integer, UserEntity>();

    private IMContactManager() {
    }

    /** 用户详细资料 517（读线程） */
    public void onRepDetailUsers(IMBuddy.IMUsersInfoRsp imUsersInfoRsp) {
        logger.d("contact#onRepDetailUsers count:%d", imUsersInfoRsp.getUserInfoListCount());
        saveUsers(imUsersInfoRsp.getUserInfoListList());
        triggerEvent(UserInfoEvent.USER_INFO_OK);
    }

    /** 全部用户 521（读线程） */
    public void onRepAllUsers(IMBuddy.IMAllUserRsp imAllUserRsp) {
        logger.d("contact#onRepAllUsers count:%d", imAllUserRsp.getUserListCount());
        saveUsers(imAllUserRsp.getUserListList());
        triggerEvent(UserInfoEvent.USER_INFO_OK);
    }

    /** 部门列表 529（读线程） */
    public void onRepDepartment(IMBuddy.IMDepartmentRsp departmentRsp) {
        // The department list itself is not stored; only its update time is logged.
        logger.d("contact#onRepDepartment update time:%d", departmentRsp.getLatestUpdateTime());
        triggerEvent(UserInfoEvent.DEPARTMENT_OK);
    }

    private void saveUsers(List<IMBaseDefine.ModifyUserInfo> users) {
        for (IMBaseDefine.ModifyUserInfo info : users) {
            UserEntity entity = ProtoBuf2JavaBean.getUserEntity(info);
            // Each reply entry replaces the stored entity whole. If user 12 is stored with a phone
            // and a new profile for 12 has phone "", only that phone is copied over; every other
            // field comes from the new profile.
            UserEntity old = userMap.get(entity.getPeerId());
            // 资料里一般不带手机号（只有查看手机号的回包才有），保留之前得到的
            if (old != null && entity.getPhone().length() == 0) {
                entity.setPhone(old.getPhone());
            }
            userMap.put(entity.getPeerId(), entity);
        }
    }

    /** 用户资料，没有时为 null */
    public UserEntity getUser(int userId) {
        return userMap.get(userId);
    }

    /** 退出登录时清空 */
    public void reset() {
        userMap.clear();
    }

    private void triggerEvent(UserInfoEvent event) {
        // Sticky, so a screen that subscribes after the reply still gets the last event.
        EventBus.getDefault().postSticky(event);
    }
}
