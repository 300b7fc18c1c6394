// Stand-in for the app's server: profile and chat commands — users info (2/516), see phone (2/596),
// report a user (2/580), follow (9/2305), message data (3/769) and message history (3/777).
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMFollow;
import com.solsario.protobuf.IMMessage;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资料页与聊天的命令：用户资料、查看手机号、举报、关注（按关注者→被关注者保存）、
 * 单聊消息（按两人的会话保存，对方在线时转发）、历史消息
 */
public class ProfileCommands {

    /** 本模块在 Store 里的数据 */
    public static class ProfileData {
        /** "关注者_被关注者" */
        final Set<String> follows = new HashSet<String>();
        /** 举报：收到的请求原样保存 */
        final List<IMBuddy.IMReportBadUserReq> reports = new ArrayList<IMBuddy.IMReportBadUserReq>();
        /** 会话（"小id_大id"）→ 消息 */
        final Map<String, List<IMMessage.MsgInfo>> messages = new HashMap<String, List<IMMessage.MsgInfo>>();
        int lastMsgId = 0;
    }

    static void install(StubServer s) {
        s.on(2, 516, ProfileCommands::usersInfo);
        s.on(2, 596, ProfileCommands::seePhone);
        s.on(2, 580, ProfileCommands::report);
        s.on(9, 2305, ProfileCommands::follow);
        s.on(3, 769, ProfileCommands::message);
        s.on(3, 777, ProfileCommands::history);
    }

    private static ProfileData data(Store store) {
        return store.area(ProfileData.class, ProfileData::new);
    }

    /** from 是否关注了 to（人脉、通讯录等也读它） */
    public static boolean follows(Store store, int from, int to) {
        ProfileData d = data(store);
        synchronized (d) {
            return d.follows.contains(from + "_" + to);
        }
    }

    /** 收到的举报条数（被举报人为 badUserId） */
    public static int reportCount(Store store, int badUserId) {
        ProfileData d = data(store);
        int n = 0;
        synchronized (d) {
            for (IMBuddy.IMReportBadUserReq r : d.reports) {
                if (r.getBadUserId() == badUserId) {
                    n++;
                }
            }
        }
        return n;
    }

    /** 用户资料 516 → 517：按 id 列出存在的用户，不带手机号和邀请码 */
    static void usersInfo(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMUsersInfoReq req = IMBuddy.IMUsersInfoReq.parseFrom(body);
        IMBuddy.IMUsersInfoRsp.Builder rsp = IMBuddy.IMUsersInfoRsp.newBuilder().setUserId(req.getUserId());
        for (int id : req.getUserIdListList()) {
            User u = from.store().byId(id);
            if (u != null) {
                IMBaseDefine.ModifyUserInfo info;
                synchronized (from.store()) {
                    info = LoginCommands.profile(u);
                }
                rsp.addUserInfoList(info.toBuilder().setPhone("").setInviteCode("").build());
            }
        }
        from.reply(h, 517, rsp.build());
    }

    /** 查看手机号 596 → 597：登录后可看已注册用户的手机号（result_code 0）；否则手机号为空，result_code 1 */
    static void seePhone(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMSeePhoneReq req = IMBuddy.IMSeePhoneReq.parseFrom(body);
        User u = from.store().byId(req.getSeeUserId());
        IMBuddy.IMSeePhoneRsp.Builder rsp = IMBuddy.IMSeePhoneRsp.newBuilder().setSeeUserId(req.getSeeUserId());
        if (from.userId == 0 || u == null) {
            rsp.setResultCode(1);
        } else {
            rsp.setPhone(u.phone).setResultCode(0);
        }
        from.reply(h, 597, rsp.build());
    }

    /** 举报 580 → 581：举报人是本连接的用户、被举报人存在时保存，result_code 1；否则 0 */
    static void report(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMReportBadUserReq req = IMBuddy.IMReportBadUserReq.parseFrom(body);
        int code = 0;
        if (from.isUser(req.getMyUserId()) && from.store().byId(req.getBadUserId()) != null) {
            ProfileData d = data(from.store());
            synchronized (d) {
                d.reports.add(req);
            }
            code = 1;
        }
        from.reply(h, 581, IMBuddy.IMReportBadUserRsp.newBuilder().setResultCode(code).build());
    }

    /** 关注 2305 → 2306：follow_type 1 关注，其他取消；result_code 0 成功，1 未登录/不是本人/对方不存在/关注自己 */
    static void follow(Conn from, Header h, byte[] body) throws IOException {
        IMFollow.IMFollowingReq req = IMFollow.IMFollowingReq.parseFrom(body);
        int code = 1;
        if (from.isUser(req.getFromUserId()) && req.getToUserId() != req.getFromUserId()
                && from.store().byId(req.getToUserId()) != null) {
            ProfileData d = data(from.store());
            String key = req.getFromUserId() + "_" + req.getToUserId();
            synchronized (d) {
                if (req.getFollowType() == 1) {
                    d.follows.add(key);
                } else {
                    d.follows.remove(key);
                }
            }
            code = 0;
        }
        from.reply(h, 2306, IMFollow.IMFollowingRsp.newBuilder().setResultCode(code)
                .setFromUserId(req.getFromUserId()).setToUserId(req.getToUserId()).build());
    }

    private static String sessionOf(int a, int b) {
        return Math.min(a, b) + "_" + Math.max(a, b);
    }

    /**
     * 消息 769：发送者须是本连接的用户、对方存在、内容非空。保存（给出消息id和时间），
     * 发回给发送者（同 seqnum），对方在线时推给对方。
     */
    static void message(Conn from, Header h, byte[] body) throws IOException {
        IMMessage.IMMsgData req = IMMessage.IMMsgData.parseFrom(body);
        int to = req.getToSessionId();
        if (!from.isUser(req.getFromUserId()) || req.getSessionType() == 2
                || from.store().byId(to) == null || req.getMsgData().isEmpty()) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        ProfileData d = data(from.store());
        IMMessage.IMMsgData saved;
        synchronized (d) {
            int msgId = ++d.lastMsgId;
            saved = req.toBuilder().setMsgId(msgId).setCreateTime(now).setSessionType(1).build();
            String key = sessionOf(from.userId, to);
            List<IMMessage.MsgInfo> list = d.messages.get(key);
            if (list == null) {
                list = new ArrayList<IMMessage.MsgInfo>();
                d.messages.put(key, list);
            }
            list.add(IMMessage.MsgInfo.newBuilder().setMsgId(msgId).setFromSessionId(from.userId)
                    .setCreateTime(now).setMsgType(req.getMsgType()).setMsgData(req.getMsgData()).build());
        }
        from.reply(h, 769, saved);
        Conn peer = from.store().online(to);
        if (peer != null && peer != from) {
            peer.push(3, 769, saved);
        }
    }

    /**
     * 历史消息 777 → 778：本连接的用户与 session_id 的会话；msg_id_begin 为 0 时取最新的 msg_cnt 条，
     * 否则取 id 小于 msg_id_begin 的最新 msg_cnt 条（msg_cnt 为 0 时全部），按id从小到大
     */
    static void history(Conn from, Header h, byte[] body) throws IOException {
        IMMessage.IMGetMsgListReq req = IMMessage.IMGetMsgListReq.parseFrom(body);
        IMMessage.IMGetMsgListRsp.Builder rsp = IMMessage.IMGetMsgListRsp.newBuilder()
                .setUserId(req.getUserId()).setSessionType(req.getSessionType())
                .setSessionId(req.getSessionId()).setMsgIdBegin(req.getMsgIdBegin());
        if (from.isUser(req.getUserId())) {
            ProfileData d = data(from.store());
            List<IMMessage.MsgInfo> picked = new ArrayList<IMMessage.MsgInfo>();
            synchronized (d) {
                List<IMMessage.MsgInfo> list = d.messages.get(sessionOf(from.userId, req.getSessionId()));
                if (list != null) {
                    for (IMMessage.MsgInfo m : list) {
                        if (req.getMsgIdBegin() == 0 || m.getMsgId() < req.getMsgIdBegin()) {
                            picked.add(m);
                        }
                    }
                }
            }
            int cnt = req.getMsgCnt();
            int start = cnt > 0 && picked.size() > cnt ? picked.size() - cnt : 0;
            rsp.addAllMsgList(picked.subList(start, picked.size()));
        }
        from.reply(h, 778, rsp.build());
    }
}
