// Stand-in for the app's server: one registered user, kept in memory by Store.
package com.solsario.stub.server;

/**
 * 用户资料，每个字段都是公开的，由各命令直接读写
 */
public class User {
    public int id;
    public String phone = "";
    public String passMd5 = "";
    public String nickName = "";
    public int gender;
    public int age;
    public int birthday;            // yyyyMMdd
    public String hometown = "";
    public String email = "";
    public String avatarUrl = "";
    public String dream = "";
    public String provideResource = "";
    public String needResource = "";    // want_resource
    public String special = "";
    public String wantMen = "";
    public String bloodType = "";
    public String animal12 = "";    // property
    public String star = "";        // constellation
    public String company = "";
    public String post = "";
    public String industry = "";
    public String study = "";
    public String other = "";
    public String inviteCode = "";
    public int invitedBy;           // inviter's id, 0 = none
    public int created;             // registration time, seconds
    public double lat;
    public double lng;

    /** 是否有位置（还没有位置时 lat、lng 都是 0） */
    public boolean hasPosition() {
        return lat != 0 || lng != 0;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", phone=" + phone + ", inviteCode=" + inviteCode
                + ", invitedBy=" + invitedBy + '}';
    }
}
