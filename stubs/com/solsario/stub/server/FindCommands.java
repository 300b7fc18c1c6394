// Stand-in for the app's server: finding people and masters, and editing one's profile (sid 2) —
// search users 536 / 576, search masters 566, modify user info 534. Every answer is computed from
// the users and masters that clients registered, edited and applied before.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找模块（sid 2）的命令：按资源/资料找人、找师傅、修改资料
 */
public class FindCommands {

    public static final int SID = 2;
    /** 每页最多的用户数 */
    public static final int PAGE_SIZE = 5;
    /** 修改资料的 result_code：0 已保存，1 被拒（未登录或不是本连接的用户） */
    public static final int MODIFY_OK = 0;
    public static final int MODIFY_REFUSED = 1;

    static void install(StubServer s) {
        s.on(SID, 536, (from, h, body) -> searchUsers(from, h, body, 537, PAGE_SIZE));
        s.on(SID, 576, (from, h, body) -> searchUsers(from, h, body, 577, Integer.MAX_VALUE));
        s.on(SID, 566, FindCommands::searchMasters);
        s.on(SID, 534, FindCommands::modifyUserInfo);
    }

    /**
     * 找人 536 → 537，576 → 577：满足 resource_list[0] 每个非空条件的用户，id 大于 last_user_id，
     * 按 id 排列，一页最多 pageSize 个；请求者本人不在其中。按资源找人（536）用“下一页”翻页，
     * 一页 PAGE_SIZE 个；按资料找人（576）不翻页，一次给出全部
     */
    static void searchUsers(Conn from, Header h, byte[] body, int replyCid, int pageSize) throws IOException {
        IMBuddy.IMResourceInfoReq req = IMBuddy.IMResourceInfoReq.parseFrom(body);
        IMBaseDefine.ResourceInfo c = req.getResourceListCount() > 0
                ? req.getResourceList(0) : IMBaseDefine.ResourceInfo.getDefaultInstance();
        Store store = from.store();
        User me = store.byId(from.userId != 0 ? from.userId : req.getUserId());
        IMBuddy.IMResourceInfoRsp.Builder rsp = IMBuddy.IMResourceInfoRsp.newBuilder();
        LocalDate today = LocalDate.now();
        synchronized (store) {
            for (User u : store.users()) {
                if (rsp.getResourceListCount() >= pageSize) {
                    break;
                }
                if (u.id <= req.getLastUserId() || u.id == from.userId || u.id == req.getUserId()
                        || !matches(u, c, today)) {
                    continue;
                }
                boolean both = me != null && me.hasPosition() && u.hasPosition();
                rsp.addResourceList(LoginCommands.userInfo(u, both ? metres(me.lat, me.lng, u.lat, u.lng) : 0));
            }
        }
        from.reply(h, replyCid, rsp.build());
    }

    /** 用户是否满足每个非空条件；地区与故乡都对照用户资料中唯一的地名：故乡 */
    static boolean matches(User u, IMBaseDefine.ResourceInfo c, LocalDate today) {
        return has(u.company, c.getCompany()) && has(u.post, c.getPost())
                && has(u.industry, c.getIndustry()) && has(u.hometown, c.getArea())
                && has(u.study, c.getStudy()) && has(u.special, c.getSpecial())
                && has(u.provideResource, c.getProvideResource())
                && has(u.needResource, c.getWantResource()) && has(u.hometown, c.getHometown())
                && has(u.bloodType, c.getBloodType()) && has(u.animal12, c.getAnimal12())
                && has(u.star, c.getStar()) && has(u.dream, c.getDream())
                && has(u.wantMen, c.getWantMen())
                && (c.getUserGender() == 0 || u.gender == c.getUserGender())
                && (c.getAgeMax() == 0 && c.getAgeMin() == 0
                        || u.age >= c.getAgeMin() && u.age <= c.getAgeMax())
                && birthdayIn(u.birthday, c.getBirthday(), today);
    }

    /** 条件为空，或用户的字段含有它 */
    private static boolean has(String field, String wanted) {
        String w = wanted == null ? "" : wanted.trim();
        return w.isEmpty() || field != null && field.contains(w);
    }

    /**
     * 生日代码：0 不限，1 今天，2 明天，3 本周，4 下周，5 本月，6 下月；比较月和日（yyyyMMdd，0 = 未填）
     */
    static boolean birthdayIn(int birthday, int code, LocalDate today) {
        if (code <= 0) {
            return true;
        }
        int month = birthday / 100 % 100;
        int day = birthday % 100;
        if (birthday <= 0 || month < 1 || month > 12) {
            return false;
        }
        LocalDate first;
        LocalDate last;
        switch (code) {
            case 1: first = last = today; break;
            case 2: first = last = today.plusDays(1); break;
            case 3: first = today.with(DayOfWeek.MONDAY); last = first.plusDays(6); break;
            case 4: first = today.with(DayOfWeek.MONDAY).plusWeeks(1); last = first.plusDays(6); break;
            case 5: first = today.withDayOfMonth(1); last = first.plusMonths(1).minusDays(1); break;
            case 6: first = today.withDayOfMonth(1).plusMonths(1); last = first.plusMonths(1).minusDays(1); break;
            default: return false;
        }
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            if (d.getMonthValue() == month && d.getDayOfMonth() == day) {
                return true;
            }
        }
        return false;
    }

    /**
     * 找师傅 566 → 567：申请过的师傅中，服务地区含所选地区、分类/级别/单位相同（空 = 不限）、
     * 价格在 price_low..price_high（0..0 = 不限）、离请求的位置不超过 distance 米（师傅站在其本人最后的位置），
     * 近的在前
     */
    static void searchMasters(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMSearchMasterReq req = IMBuddy.IMSearchMasterReq.parseFrom(body);
        Store store = from.store();
        List<MapCommands.Found<IMBaseDefine.MasterInfo>> found = new ArrayList<>();
        SubmitCommands.Submissions s = SubmitCommands.of(store);
        synchronized (s) {
            for (SubmitCommands.Entry<IMBaseDefine.MasterInfo> e : s.masters) {
                IMBaseDefine.MasterInfo m = e.info;
                User u = store.byId(e.userId);
                int d = u == null ? Integer.MAX_VALUE : metres(req.getLat(), req.getLng(), u.lat, u.lng);
                if (has(m.getServiceArea(), req.getServiceArea())
                        && same(m.getServiceClass(), req.getServiceClass())
                        && same(m.getGrade(), req.getGrade()) && same(m.getUnit(), req.getUnit())
                        && priceIn(m.getPrice(), req.getPriceLow(), req.getPriceHigh())
                        && (req.getDistance() <= 0 || d <= req.getDistance())) {
                    found.add(new MapCommands.Found<>(m, d));
                }
            }
        }
        IMBuddy.IMSearchMasterRsp.Builder rsp = IMBuddy.IMSearchMasterRsp.newBuilder();
        for (MapCommands.Found<IMBaseDefine.MasterInfo> f : MapCommands.nearestFirst(found)) {
            rsp.addMasterList(f.item);
        }
        from.reply(h, 567, rsp.build());
    }

    private static boolean same(String field, String wanted) {
        return wanted == null || wanted.trim().isEmpty() || wanted.trim().equals(field);
    }

    private static boolean priceIn(String price, int low, int high) {
        if (low == 0 && high == 0) {
            return true;
        }
        try {
            double p = Double.parseDouble(price.trim());
            return p >= low && p <= high;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 修改资料 534 → 535：保存 user_list 中本连接用户的每条资料所带的字段，回答保存后的用户。
     * 各页面发来的是不同的一组字段：带昵称的是基本资料（昵称、性别、邮箱、故乡），带血型的是完善资料
     * （年龄、生日、血型、生肖、星座、行业和各文字项），带头像的是头像，其余的是"我的资源"
     * （梦想、专长、想认识的人、可提供和需要的资源）
     */
    static void modifyUserInfo(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMModifyUserInfoReq req = IMBuddy.IMModifyUserInfoReq.parseFrom(body);
        Store store = from.store();
        IMBuddy.IMModifyUserInfoRsp.Builder rsp = IMBuddy.IMModifyUserInfoRsp.newBuilder();
        if (!from.isUser(req.getUserId())) {
            from.reply(h, 535, rsp.setResultCode(MODIFY_REFUSED).build());
            return;
        }
        for (IMBaseDefine.ModifyUserInfo m : req.getUserListList()) {
            User u = store.byId(m.getUserId());
            if (u == null || u.id != from.userId) {
                continue;
            }
            synchronized (store) {
                store(u, m);
            }
            rsp.addUserList(LoginCommands.profile(u));
        }
        from.reply(h, 535, rsp.setResultCode(rsp.getUserListCount() > 0 ? MODIFY_OK : MODIFY_REFUSED).build());
    }

    private static void store(User u, IMBaseDefine.ModifyUserInfo m) {
        if (!m.getUserNickName().isEmpty()) {
            u.nickName = m.getUserNickName();
            u.gender = m.getUserGender();
            u.email = m.getEmail();
            u.hometown = m.getHometown();
        }
        if (!m.getAvatarUrl().isEmpty()) {
            u.avatarUrl = m.getAvatarUrl();
        }
        boolean perfect = !m.getBloodType().isEmpty();
        if (perfect) {
            u.age = m.getAge();
            u.birthday = m.getBirthday();
            u.bloodType = m.getBloodType();
            u.animal12 = m.getAnimal12();
            u.star = m.getStar();
            u.industry = m.getIndustry();
            u.company = m.getCompany();
            u.post = m.getPost();
            u.study = m.getStudy();
            u.other = m.getOther();
        }
        if (perfect || m.getUserNickName().isEmpty() && m.getAvatarUrl().isEmpty()) {
            u.dream = m.getDream();
            u.special = m.getSpecial();
            u.wantMen = m.getWantMen();
            u.provideResource = m.getProvideResource();
            u.needResource = m.getWantResource();
        }
    }

    /** 大圆距离（米） */
    static int metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * r * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }
}
