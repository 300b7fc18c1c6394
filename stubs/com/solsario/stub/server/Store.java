// Stand-in for the app's server: the in-memory store (users, who is online, and each area's own data).
package com.solsario.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 内存中的数据：用户（id 从 1 开始）、在线连接，以及各模块自己的数据（area）
 */
public class Store {

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Conn> online = new ConcurrentHashMap<Integer, Conn>();
    private final Map<Class<?>, Object> areas = new ConcurrentHashMap<Class<?>, Object>();
    private int nextId = 1;

    /**
     * 新建用户；手机号已注册时返回 null。
     * inviteCode 是邀请人的邀请码（可为空），认识的邀请码记入 invitedBy。
     */
    public synchronized User addUser(String phone, String passMd5, String inviteCode) {
        if (phone == null || phone.isEmpty() || byPhone(phone) != null) {
            return null;
        }
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.passMd5 = passMd5 == null ? "" : passMd5;
        u.nickName = phone;
        u.inviteCode = inviteCodeFor(u.id);
        u.created = (int) (System.currentTimeMillis() / 1000);
        User inviter = byInviteCode(inviteCode);
        if (inviter != null) {
            u.invitedBy = inviter.id;
        }
        users.put(u.id, u);
        return u;
    }

    public synchronized User byPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byId(int id) {
        return users.get(id);
    }

    public synchronized User byInviteCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        String c = code.trim();
        for (User u : users.values()) {
            if (c.equals(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    /** 所有用户（按 id 顺序）的快照 */
    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** 被 inviterId 直接邀请的用户 */
    public synchronized List<User> invitedBy(int inviterId) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (inviterId != 0 && u.invitedBy == inviterId) {
                list.add(u);
            }
        }
        return list;
    }

    /** 该用户当前登录着的连接，没有则为 null */
    public Conn online(int userId) {
        Conn c = online.get(userId);
        return c != null && c.isOpen() ? c : null;
    }

    /** 记下 conn 为该用户的在线连接，返回之前的连接（可为 null） */
    Conn setOnline(int userId, Conn conn) {
        return online.put(userId, conn);
    }

    /** conn 仍是该用户的在线连接时才移除 */
    void setOffline(int userId, Conn conn) {
        online.remove(userId, conn);
    }

    /**
     * 各模块自己的数据，每个类一份，如 store.area(PostData.class, PostData::new)
     */
    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> type, Supplier<T> make) {
        return (T) areas.computeIfAbsent(type, k -> make.get());
    }

    /** 6 位邀请码，由 id 算出；id 小于一百万时互不相同 */
    static String inviteCodeFor(int id) {
        long code = ((long) id * 7919L + 123457L) % 1000000L;
        return String.format("%06d", code);
    }
}
