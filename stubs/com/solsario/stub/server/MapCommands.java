// Stand-in for the app's server: the map tab (sid 2) — nearby users 530, organisations 544,
// teachers 546, activities 548, and enrolment 550. Each nearby request's point is kept as the
// requester's last position; answers list what stands within the requested distance (metres,
// great-circle) of that point, nearest first. Submitted teachers, organisations and activities
// stand at their submitter's last position.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.base.Header;
import com.solsario.stub.pay.PayService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近模块（sid 2）的命令：附近的人、机构、老师、活动，活动报名
 */
public class MapCommands {

    public static final int SID = 2;
    /** 报名的 result_code：1 报名成功，0 失败（已报过名、活动不存在、未登录或不是本连接的用户） */
    public static final int ENROLLED = 1;
    public static final int ENROLL_REFUSED = 0;

    /** 报名：活动 id → (用户 id → 报名姓名)，按报名先后 */
    public static final class Enrolments {
        final Map<Integer, LinkedHashMap<Integer, String>> byActivity = new HashMap<>();
    }

    static void install(StubServer s) {
        s.on(SID, 530, MapCommands::nearUsers);
        s.on(SID, 544, MapCommands::nearOrgs);
        s.on(SID, 546, MapCommands::nearTeachers);
        s.on(SID, 548, MapCommands::nearActivities);
        s.on(SID, 550, MapCommands::enroll);
    }

    private static Enrolments enrolments(Store store) {
        return store.area(Enrolments.class, Enrolments::new);
    }

    /** 一个找到的结果和它离请求点的距离（找师傅也用） */
    static final class Found<T> {
        final T item;
        final int metres;

        Found(T item, int metres) {
            this.item = item;
            this.metres = metres;
        }
    }

    /** 请求者（本连接的用户）的最后位置记为请求点；返回请求者 id（未登录为 0） */
    private static int keepPosition(Conn from, double lat, double lng) {
        Store store = from.store();
        User me = store.byId(from.userId);
        if (me != null) {
            synchronized (store) {
                me.lat = lat;
                me.lng = lng;
            }
        }
        return from.userId;
    }

    /** 有位置的用户离请求点的距离（米）；没有位置时为 -1 */
    private static int metresTo(User u, double lat, double lng) {
        if (u == null || !u.hasPosition()) {
            return -1;
        }
        return FindCommands.metres(lat, lng, u.lat, u.lng);
    }

    private static boolean within(int metres, double distance) {
        return metres >= 0 && metres <= distance;
    }

    static <T> List<Found<T>> nearestFirst(List<Found<T>> found) {
        found.sort(Comparator.comparingInt(f -> f.metres));
        return found;
    }

    /** 附近的人 530 → 531：请求者本人不在其中 */
    static void nearUsers(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMNearUserReq req = IMBuddy.IMNearUserReq.parseFrom(body);
        int me = keepPosition(from, req.getLat(), req.getLng());
        List<Found<User>> found = new ArrayList<>();
        for (User u : from.store().users()) {
            int d = metresTo(u, req.getLat(), req.getLng());
            if (u.id != me && u.id != req.getUserId() && within(d, req.getDistance())) {
                found.add(new Found<>(u, d));
            }
        }
        IMBuddy.IMNearUserRsp.Builder rsp = IMBuddy.IMNearUserRsp.newBuilder();
        for (Found<User> f : nearestFirst(found)) {
            rsp.addUserList(LoginCommands.userInfo(f.item, f.metres));
        }
        from.reply(h, 531, rsp.build());
    }

    /** 附近的机构 544 → 545：isfollow = 请求者关注了提交者 */
    static void nearOrgs(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMNearEduOrgReq req = IMBuddy.IMNearEduOrgReq.parseFrom(body);
        int me = keepPosition(from, req.getLat(), req.getLng());
        Store store = from.store();
        List<Found<IMBaseDefine.EduOrgInfo>> found = new ArrayList<>();
        SubmitCommands.Submissions s = SubmitCommands.of(store);
        synchronized (s) {
            for (SubmitCommands.Entry<IMBaseDefine.EduOrgInfo> e : s.orgs) {
                User owner = store.byId(e.userId);
                int d = metresTo(owner, req.getLat(), req.getLng());
                if (within(d, req.getDistance())) {
                    found.add(new Found<>(e.info.toBuilder().setDistance(d).setLat(owner.lat).setLng(owner.lng)
                            .setIsfollow(ProfileCommands.follows(store, me, e.userId) ? 1 : 0).build(), d));
                }
            }
        }
        IMBuddy.IMNearEduOrgRsp.Builder rsp = IMBuddy.IMNearEduOrgRsp.newBuilder();
        for (Found<IMBaseDefine.EduOrgInfo> f : nearestFirst(found)) {
            rsp.addEduOrgList(f.item);
        }
        from.reply(h, 545, rsp.build());
    }

    /** 附近的老师 546 → 547：isfollow = 请求者关注了提交者 */
    static void nearTeachers(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMNearTeacherReq req = IMBuddy.IMNearTeacherReq.parseFrom(body);
        int me = keepPosition(from, req.getLat(), req.getLng());
        Store store = from.store();
        List<Found<IMBaseDefine.TeacherInfo>> found = new ArrayList<>();
        SubmitCommands.Submissions s = SubmitCommands.of(store);
        synchronized (s) {
            for (SubmitCommands.Entry<IMBaseDefine.TeacherInfo> e : s.teachers) {
                User owner = store.byId(e.userId);
                int d = metresTo(owner, req.getLat(), req.getLng());
                if (within(d, req.getDistance())) {
                    found.add(new Found<>(e.info.toBuilder().setDistance(d).setLat(owner.lat).setLng(owner.lng)
                            .setIsfollow(ProfileCommands.follows(store, me, e.userId) ? 1 : 0).build(), d));
                }
            }
        }
        IMBuddy.IMNearTeacherRsp.Builder rsp = IMBuddy.IMNearTeacherRsp.newBuilder();
        for (Found<IMBaseDefine.TeacherInfo> f : nearestFirst(found)) {
            rsp.addTeacherList(f.item);
        }
        from.reply(h, 547, rsp.build());
    }

    /** 附近的活动 548 → 549：报名人数、报名人姓名、请求者是否已报名、是否已支付 */
    static void nearActivities(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMNearActivityReq req = IMBuddy.IMNearActivityReq.parseFrom(body);
        int me = keepPosition(from, req.getLat(), req.getLng());
        Store store = from.store();
        Enrolments en = enrolments(store);
        List<Found<IMBaseDefine.ActivityInfo>> found = new ArrayList<>();
        SubmitCommands.Submissions s = SubmitCommands.of(store);
        synchronized (s) {
            for (SubmitCommands.Entry<IMBaseDefine.ActivityInfo> e : s.activities) {
                User owner = store.byId(e.userId);
                int d = metresTo(owner, req.getLat(), req.getLng());
                if (!within(d, req.getDistance())) {
                    continue;
                }
                IMBaseDefine.ActivityInfo.Builder a = e.info.toBuilder().setDistance(d)
                        .setLat(owner.lat).setLng(owner.lng);
                synchronized (en) {
                    Map<Integer, String> users = en.byActivity.get(e.id);
                    boolean enrolled = users != null && users.containsKey(me);
                    a.setEnrollCount(String.valueOf(users == null ? 0 : users.size()))
                            .setEnrollUserNames(users == null ? "" : String.join("、", users.values()))
                            .setIsEnroll(enrolled ? 1 : 0);
                }
                a.setIsPayed(paid(e.id, me) ? 1 : 0);
                found.add(new Found<>(a.build(), d));
            }
        }
        IMBuddy.IMNearActivityRsp.Builder rsp = IMBuddy.IMNearActivityRsp.newBuilder();
        for (Found<IMBaseDefine.ActivityInfo> f : nearestFirst(found)) {
            rsp.addActivityList(f.item);
        }
        from.reply(h, 549, rsp.build());
    }

    /**
     * 活动的付款是否经支付服务完成：付款页的订单号为 "act" + 活动 id + "_user" + 用户 id + "_" + 方式
     * （alipay / weixin）
     */
    private static boolean paid(int actId, int userId) {
        String order = "act" + actId + "_user" + userId + "_";
        return userId != 0 && (PayService.isPaid(order + "alipay") || PayService.isPaid(order + "weixin"));
    }

    /** 活动报名 550 → 551：每个用户每个活动一次；回答报名后的人数，被拒时为当前人数 */
    static void enroll(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMActivityEnrollReq req = IMBuddy.IMActivityEnrollReq.parseFrom(body);
        Store store = from.store();
        boolean known = false;
        SubmitCommands.Submissions s = SubmitCommands.of(store);
        synchronized (s) {
            for (SubmitCommands.Entry<IMBaseDefine.ActivityInfo> e : s.activities) {
                known |= e.id == req.getActId();
            }
        }
        User me = store.byId(from.userId);
        int code = ENROLL_REFUSED;
        int count;
        Enrolments en = enrolments(store);
        synchronized (en) {
            LinkedHashMap<Integer, String> users = en.byActivity.get(req.getActId());
            if (known && from.isUser(req.getUserId()) && (users == null || !users.containsKey(me.id))) {
                if (users == null) {
                    users = new LinkedHashMap<>();
                    en.byActivity.put(req.getActId(), users);
                }
                String name = req.getEnrollListCount() > 0 ? req.getEnrollList(0).getUserName() : "";
                users.put(me.id, name.isEmpty() ? me.nickName : name);
                code = ENROLLED;
            }
            count = users == null ? 0 : users.size();
        }
        from.reply(h, 551, IMBuddy.IMActivityEnrollRsp.newBuilder().setResultCode(code).setEnrollCount(count).build());
    }
}
