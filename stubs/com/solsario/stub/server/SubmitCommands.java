// Stand-in for the app's server: submissions (sid 2) — new activity 582, organisation 584, teacher 592,
// master application 564. Each stores what the client sent, with a new id and the submitter's id,
// for the nearby and search commands.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交模块（sid 2）的命令：活动、机构、老师、师傅申请
 */
public class SubmitCommands {

    public static final int SID = 2;
    /** 回答的 result_code：1 已提交，0 被拒（未登录、user_id 不是本连接的用户或内容为空） */
    public static final int SUBMITTED = 1;
    public static final int REFUSED = 0;

    /** 提交的一项：分到的 id、提交者 id（位置取提交者最后的位置）、客户端发来的内容（已填入 id） */
    public static final class Entry<T> {
        public final int id;
        public final int userId;
        public final T info;

        Entry(int id, int userId, T info) {
            this.id = id;
            this.userId = userId;
            this.info = info;
        }
    }

    /** 所有提交，store.area(SubmitCommands.Submissions.class, ...) 取得；读写时锁住它 */
    public static final class Submissions {
        public final List<Entry<IMBaseDefine.ActivityInfo>> activities = new ArrayList<>();
        public final List<Entry<IMBaseDefine.EduOrgInfo>> orgs = new ArrayList<>();
        public final List<Entry<IMBaseDefine.TeacherInfo>> teachers = new ArrayList<>();
        /** 每个用户一条师傅信息，再次申请时替换 */
        public final List<Entry<IMBaseDefine.MasterInfo>> masters = new ArrayList<>();
        private int nextId = 1;
    }

    static void install(StubServer s) {
        s.on(SID, 582, SubmitCommands::applyActivity);
        s.on(SID, 584, SubmitCommands::applyOrg);
        s.on(SID, 592, SubmitCommands::applyTeacher);
        s.on(SID, 564, SubmitCommands::applyMaster);
    }

    public static Submissions of(Store store) {
        return store.area(Submissions.class, Submissions::new);
    }

    /** 新活动 582 → 583 */
    static void applyActivity(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMActivityApplyReq req = IMBuddy.IMActivityApplyReq.parseFrom(body);
        int code = REFUSED;
        if (from.isUser(req.getUserId()) && req.getActivityListCount() > 0) {
            Submissions s = of(from.store());
            synchronized (s) {
                for (IMBaseDefine.ActivityInfo a : req.getActivityListList()) {
                    int id = s.nextId++;
                    s.activities.add(new Entry<>(id, from.userId, a.toBuilder().setActId(id)
                            .setEnrollCount("0").setEnrollUserNames("").build()));
                }
            }
            code = SUBMITTED;
        }
        from.reply(h, 583, IMBuddy.IMActivityApplyRsp.newBuilder().setResultCode(code).build());
    }

    /** 新机构 584 → 585 */
    static void applyOrg(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMEduOrgApplyReq req = IMBuddy.IMEduOrgApplyReq.parseFrom(body);
        int code = REFUSED;
        if (from.isUser(req.getUserId()) && req.getEduOrgListCount() > 0) {
            Submissions s = of(from.store());
            synchronized (s) {
                for (IMBaseDefine.EduOrgInfo o : req.getEduOrgListList()) {
                    int id = s.nextId++;
                    s.orgs.add(new Entry<>(id, from.userId, o.toBuilder().setOrgId(id).build()));
                }
            }
            code = SUBMITTED;
        }
        from.reply(h, 585, IMBuddy.IMEduOrgApplyRsp.newBuilder().setResultCode(code).build());
    }

    /** 新老师 592 → 593 */
    static void applyTeacher(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMTeacherApplyReq req = IMBuddy.IMTeacherApplyReq.parseFrom(body);
        int code = REFUSED;
        if (from.isUser(req.getUserId()) && req.getTeacherListCount() > 0) {
            Submissions s = of(from.store());
            synchronized (s) {
                for (IMBaseDefine.TeacherInfo t : req.getTeacherListList()) {
                    int id = s.nextId++;
                    s.teachers.add(new Entry<>(id, from.userId, t.toBuilder().setTeacherId(id).build()));
                }
            }
            code = SUBMITTED;
        }
        from.reply(h, 593, IMBuddy.IMTeacherApplyRsp.newBuilder().setResultCode(code).build());
    }

    /** 申请师傅 564 → 565：师傅即提交者本人，再次申请替换旧的 */
    static void applyMaster(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMMasterApplyReq req = IMBuddy.IMMasterApplyReq.parseFrom(body);
        int code = REFUSED;
        if (from.isUser(req.getUserId()) && req.getMasterListCount() > 0) {
            IMBaseDefine.MasterInfo m = req.getMasterList(req.getMasterListCount() - 1).toBuilder()
                    .setMasterUserid(from.userId).build();
            Submissions s = of(from.store());
            synchronized (s) {
                s.masters.removeIf(e -> e.userId == from.userId);
                s.masters.add(new Entry<>(from.userId, from.userId, m));
            }
            code = SUBMITTED;
        }
        from.reply(h, 565, IMBuddy.IMMasterApplyRsp.newBuilder().setResultCode(code).build());
    }
}
