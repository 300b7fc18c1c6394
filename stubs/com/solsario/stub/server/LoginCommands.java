// Stand-in for the app's server: login-module commands (sid 1) — register, verify phone, login, logout,
// forget password, modify password.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.IMLogin;
import com.solsario.protobuf.base.Header;

import java.io.IOException;

/**
 * 登录模块（sid 1）的命令
 */
public class LoginCommands {

    public static final int SID = 1;

    public static final int STATUS_PHONE_VERIFIED = 100;
    public static final int STATUS_PHONE_UNKNOWN = 0;

    static void install(StubServer s) {
        s.on(SID, 268, LoginCommands::register);
        s.on(SID, 272, LoginCommands::verifyPhone);
        s.on(SID, 257, LoginCommands::login);
        s.on(SID, 261, LoginCommands::logout);
        s.on(SID, 274, LoginCommands::forgetPass);
        s.on(SID, 270, LoginCommands::modifyPass);
    }

    /** 注册 268 → 269（IMBuddy.IMModifyUserInfoRsp：user_list[0].user_id 为新用户 id；result_code 1 = 手机号已注册，2 = 手机号或密码为空） */
    static void register(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMRegisterReq req = IMLogin.IMRegisterReq.parseFrom(body);
        IMBuddy.IMModifyUserInfoRsp.Builder rsp = IMBuddy.IMModifyUserInfoRsp.newBuilder();
        if (req.getPhone().trim().isEmpty() || req.getPassword().isEmpty()) {
            rsp.setResultCode(2);
        } else {
            User u = from.store().addUser(req.getPhone().trim(), req.getPassword(), req.getInviteCode());
            if (u == null) {
                rsp.setResultCode(1);
            } else {
                rsp.setResultCode(0).addUserList(profile(u));
            }
        }
        from.reply(h, 269, rsp.build());
    }

    /** 验证手机号 272 → 273：user_id 与 phone 属于同一注册用户时 user_status = 100，否则 0 */
    static void verifyPhone(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMVerifyPhoneReq req = IMLogin.IMVerifyPhoneReq.parseFrom(body);
        User u = from.store().byId(req.getUserId());
        int status = u != null && u.phone.equals(req.getPhone().trim())
                ? STATUS_PHONE_VERIFIED : STATUS_PHONE_UNKNOWN;
        from.reply(h, 273, IMLogin.IMVerifyPhoneRes.newBuilder().setUserStatus(status).build());
    }

    /** 登录 257 → 258：0 成功（带资料），1 手机号未注册，2 密码错误；同一用户的旧连接收到 263 并被关闭 */
    static void login(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMLoginReq req = IMLogin.IMLoginReq.parseFrom(body);
        Store store = from.store();
        User u = store.byPhone(req.getPhone().trim());
        IMLogin.IMLoginRes.Builder rsp = IMLogin.IMLoginRes.newBuilder()
                .setServerTime((int) (System.currentTimeMillis() / 1000));
        if (u == null) {
            from.reply(h, 258, rsp.setResultCode(1).setResultString("手机号未注册").build());
            return;
        }
        if (!u.passMd5.equalsIgnoreCase(req.getPassword())) {
            from.reply(h, 258, rsp.setResultCode(2).setResultString("密码错误").build());
            return;
        }
        int before = from.userId;
        if (before != 0 && before != u.id) {
            store.setOffline(before, from);
        }
        from.userId = u.id;
        Conn older = store.setOnline(u.id, from);
        if (older != null && older != from && older.isOpen()) {
            try {
                older.push(SID, 263, IMLogin.IMKickUser.newBuilder()
                        .setUserId(u.id).setKickReason(1).build());
            } catch (IOException e) {
                StubServer.log("kick-out push failed: " + e);
            }
            older.userId = 0;
            older.close();
        }
        from.reply(h, 258, rsp.setResultCode(0).setResultString("登录成功").setUserInfo(profile(u)).build());
    }

    /** 退出 261 → 262：连接的用户清空 */
    static void logout(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMLogoutReq.parseFrom(body);
        int uid = from.userId;
        if (uid != 0) {
            from.store().setOffline(uid, from);
            from.userId = 0;
        }
        from.reply(h, 262, IMLogin.IMLogoutRsp.newBuilder().setResultCode(0).build());
    }

    /** 忘记密码 274 → 275：手机号已注册则改为新密码，status 1；否则 status 0 */
    static void forgetPass(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMForgetPassReq req = IMLogin.IMForgetPassReq.parseFrom(body);
        User u = from.store().byPhone(req.getPhone().trim());
        int status = 0;
        if (u != null && !req.getNewPass().isEmpty()) {
            synchronized (from.store()) {
                u.passMd5 = req.getNewPass();
            }
            status = 1;
        }
        from.reply(h, 275, IMLogin.IMForgetPassRes.newBuilder().setStatus(status).build());
    }

    /** 修改密码 270 → 271：0 成功，-3 原密码错误，-4 新旧密码相同，-1 未登录或 user_id 不是本连接的用户，-2 新密码为空 */
    static void modifyPass(Conn from, Header h, byte[] body) throws IOException {
        IMLogin.IMModifyPassReq req = IMLogin.IMModifyPassReq.parseFrom(body);
        int uid = from.userId;
        User u = uid == 0 ? null : from.store().byId(uid);
        int status;
        if (u == null || (req.getUserId() != 0 && req.getUserId() != uid)) {
            status = -1;
        } else if (!u.passMd5.equalsIgnoreCase(req.getOldPass())) {
            status = -3;
        } else if (req.getNewPass().equalsIgnoreCase(req.getOldPass())) {
            status = -4;
        } else if (req.getNewPass().isEmpty()) {
            status = -2;
        } else {
            synchronized (from.store()) {
                u.passMd5 = req.getNewPass();
            }
            status = 0;
        }
        from.reply(h, 271, IMLogin.IMModifyPassRes.newBuilder().setStatus(status).build());
    }

    /** 用户的完整资料（自己的资料：含手机号和邀请码），其他模块也可用 */
    public static IMBaseDefine.ModifyUserInfo profile(User u) {
        return IMBaseDefine.ModifyUserInfo.newBuilder()
                .setStatus(0)
                .setUserId(u.id)
                .setEmail(nz(u.email))
                .setUserNickName(nz(u.nickName))
                .setUserGender(u.gender)
                .setHometown(nz(u.hometown))
                .setAvatarUrl(nz(u.avatarUrl))
                .setBloodType(nz(u.bloodType))
                .setAnimal12(nz(u.animal12))
                .setBirthday(u.birthday)
                .setAge(u.age)
                .setDream(nz(u.dream))
                .setProvideResource(nz(u.provideResource))
                .setSpecial(nz(u.special))
                .setStar(nz(u.star))
                .setWantResource(nz(u.needResource))
                .setWantMen(nz(u.wantMen))
                .setOther(nz(u.other))
                .setCompany(nz(u.company))
                .setPost(nz(u.post))
                .setIndustry(nz(u.industry))
                .setStudy(nz(u.study))
                .setPhone(nz(u.phone))
                .setInviteCode(nz(u.inviteCode))
                .build();
    }

    /** 列表里的一个用户（找人、附近的人）：公开的资料、位置和 metres（离请求者的距离，米） */
    static IMBaseDefine.UserInfo userInfo(User u, int metres) {
        return IMBaseDefine.UserInfo.newBuilder()
                .setUserId(u.id)
                .setUserNickName(nz(u.nickName))
                .setUserGender(u.gender)
                .setAge(u.age)
                .setDream(nz(u.dream))
                .setCompany(nz(u.company))
                .setPost(nz(u.post))
                .setIndustry(nz(u.industry))
                .setStudy(nz(u.study))
                .setAvatarUrl(nz(u.avatarUrl))
                .setDistance(metres)
                .setLat(u.lat)
                .setLng(u.lng)
                .build();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
