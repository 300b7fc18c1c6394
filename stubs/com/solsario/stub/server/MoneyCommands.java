// Stand-in for the app's server: contact-tab and money commands (sid 2) — third degree, spread list,
// withdrawal (get cash) and phone contacts.
package com.solsario.stub.server;

import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.protobuf.base.Header;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脉与收益（sid 2）的命令。
 *
 * 收益规则：用户每有一个一度人脉（直接邀请的人）得 10 元，每个二度人脉（一度人脉邀请的人）得 5 元，
 * 每个三度人脉得 2 元；总收益 = 三级之和，可提现（余额）= 总收益 - 已提现之和。
 * 提现金额须大于 0、不超过余额，且请求的 user_id 须是本连接登录的用户，否则回 result_code 0；成功回 1 并记下这笔提现。
 */
public class MoneyCommands {

    public static final int SID = 2;

    public static final double MONEY_LEVEL_ONE = 10.0;
    public static final double MONEY_LEVEL_TWO = 5.0;
    public static final double MONEY_LEVEL_THREE = 2.0;

    /** 本模块在 Store 里的数据：所有成功的提现请求，原样保存 */
    public static final class MoneyData {
        public final List<IMBuddy.IMGetCashWayReq> withdrawals = new ArrayList<IMBuddy.IMGetCashWayReq>();
    }

    static void install(StubServer s) {
        s.on(SID, 568, MoneyCommands::thirdDegree);
        s.on(SID, 562, MoneyCommands::spreadMoney);
        s.on(SID, 594, MoneyCommands::getCash);
        s.on(SID, 532, MoneyCommands::phoneContact);
    }

    /** 某用户三级人脉的人数：[一度, 二度, 三度] */
    static int[] levelCounts(Store store, int userId) {
        int[] counts = new int[3];
        List<User> level = store.invitedBy(userId);
        for (int i = 0; i < 3; i++) {
            counts[i] = level.size();
            List<User> next = new ArrayList<User>();
            for (User u : level) {
                next.addAll(store.invitedBy(u.id));
            }
            level = next;
        }
        return counts;
    }

    static double totalMoney(int[] counts) {
        return counts[0] * MONEY_LEVEL_ONE + counts[1] * MONEY_LEVEL_TWO + counts[2] * MONEY_LEVEL_THREE;
    }

    static double withdrawn(Store store, int userId) {
        MoneyData data = store.area(MoneyData.class, MoneyData::new);
        double sum = 0;
        synchronized (data) {
            for (IMBuddy.IMGetCashWayReq w : data.withdrawals) {
                if (w.getUserId() == userId) {
                    sum += w.getPayMoney();
                }
            }
        }
        return sum;
    }

    /** 三度人脉 568 → 569 */
    static void thirdDegree(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMThirdDegreeReq req = IMBuddy.IMThirdDegreeReq.parseFrom(body);
        Store store = from.store();
        int[] c = levelCounts(store, req.getUserId());
        double total = totalMoney(c);
        double old = withdrawn(store, req.getUserId());
        from.reply(h, 569, IMBuddy.IMThirdDegreeRsp.newBuilder()
                .setOneCount(c[0]).setOneMoney(c[0] * MONEY_LEVEL_ONE)
                .setTwoCount(c[1]).setTwoMoney(c[1] * MONEY_LEVEL_TWO)
                .setThirdCount(c[2]).setThirdMoney(c[2] * MONEY_LEVEL_THREE)
                .setTotalMoney(total).setOldPayMoney(old).setSurplusMoney(total - old)
                .build());
    }

    /**
     * 推广列表 562 → 563：cmd_type 1 列出 user_id（登录用户）直接邀请的人，cmd_type 2 列出所点的那个人直接邀请的人；
     * 每行是该行用户自己的直接/间接人数和收益
     */
    static void spreadMoney(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMSpreadMoneyReq req = IMBuddy.IMSpreadMoneyReq.parseFrom(body);
        Store store = from.store();
        IMBuddy.IMSpreadMoneyRsp.Builder rsp = IMBuddy.IMSpreadMoneyRsp.newBuilder();
        for (User u : store.invitedBy(req.getUserId())) {
            int[] c = levelCounts(store, u.id);
            double direct = c[0] * MONEY_LEVEL_ONE;
            double indirect = c[1] * MONEY_LEVEL_TWO + c[2] * MONEY_LEVEL_THREE;
            rsp.addSpreadList(IMBaseDefine.SpreadInfo.newBuilder()
                    .setUserId(u.id).setUserName(u.nickName)
                    .setSpreadCountDirect(c[0]).setSpreadCountIndirect(c[1] + c[2])
                    .setSpreadMoneyDirect(direct).setSpreadMoneyIndirect(indirect)
                    .setTotalMoney(direct + indirect)
                    .setCanPayMoney(direct + indirect - withdrawn(store, u.id))
                    .setTotalCount(c[0] + c[1] + c[2])
                    .setCreated(u.created).setUpdated(u.created));
        }
        from.reply(h, 563, rsp.build());
    }

    /** 提现 594 → 595：1 成功（记下），0 拒绝（金额不大于 0、超过余额，或不是本连接的用户） */
    static void getCash(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMGetCashWayReq req = IMBuddy.IMGetCashWayReq.parseFrom(body);
        Store store = from.store();
        int result = 0;
        MoneyData data = store.area(MoneyData.class, MoneyData::new);
        synchronized (data) {
            int userId = req.getUserId();
            double surplus = totalMoney(levelCounts(store, userId)) - withdrawn(store, userId);
            double money = req.getPayMoney();
            if (from.isUser(userId) && money > 0 && money <= surplus) {
                data.withdrawals.add(req);
                result = 1;
            }
        }
        from.reply(h, 595, IMBuddy.IMGetCashWayRsp.newBuilder().setResultCode(result).build());
    }

    /** 手机通讯录 532 → 533：每个号码一行；status 0 = 没有用户，2 = 用户未被关注，5 = 已关注 */
    static void phoneContact(Conn from, Header h, byte[] body) throws IOException {
        IMBuddy.IMPhoneContactReq req = IMBuddy.IMPhoneContactReq.parseFrom(body);
        Store store = from.store();
        int me = req.getUserId();
        IMBuddy.IMPhoneContactRsp.Builder rsp = IMBuddy.IMPhoneContactRsp.newBuilder();
        for (IMBuddy.PhoneContact c : req.getPhoneListList()) {
            User u = store.byPhone(c.getPhone().trim());
            IMBuddy.PhoneContact.Builder row = IMBuddy.PhoneContact.newBuilder()
                    .setName(c.getName()).setPhone(c.getPhone());
            if (u == null) {
                row.setStatus(0).setUserId(0);
            } else {
                row.setStatus(ProfileCommands.follows(store, me, u.id) ? 5 : 2).setUserId(u.id);
            }
            rsp.addContactList(row);
        }
        from.reply(h, 533, rsp.build());
    }
}
