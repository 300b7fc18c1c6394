/*
 * Plain profile bean shared by the login flow, the contact cache and the local database. Every
 * String field starts as "" and each String setter passes its value through notNull, so the
 * getters never return null and IMContactManager can call length() on them directly; int fields
 * default to 0. DBInterface calls the lower-case accessors such as getneedResource by these exact
 * names, so renaming one means changing it there too.
 */
package com.solsario.DB.entity;

/**
 * 用户信息实体：登录用户的资料，以及从服务器取回的其他用户资料。
 * 字符串字段不会为 null（页面直接对其调用 equals）。
 */
public class UserEntity {

    /**
     * Primary key of the local users table and the key of IMContactManager's map. An entity nobody
     * has filled in, such as IMLoginManager's loginInfo while logged out, has 0 here.
     */
    private int peerId;
    private String mainName = "";
    /**
     * IMContactManager keeps an earlier stored phone when a newer profile arrives with this empty.
     * IMLoginManager fills it with the login phone when the login reply leaves it empty.
     */
    private String phone = "";
    private String avatar = "";
    /** 1 男，2 女，其它 保密 */
    private int gender;
    /**
     * Kept as its own value; nothing in this class derives it from birthday.
     */
    private int age;
    /** yyyyMMdd，0 表示未设置 */
    private int birthday;
    private String hometown = "";
    private String email = "";
    private String dream = "";
    private String special = "";
    private String needResource = "";
    private String provideResource = "";
    private String wantMen = "";
    private String bloodType = "";
    /** 生肖 */
    private String property = "";
    /** 星座 */
    private String constellation = "";
    private String company = "";
    private String post = "";
    private String industry = "";
    private String study = "";
    private String other = "";
    private String inviteCode = "";

    public UserEntity() {
    }

    /**
     * Turns null into "" so that a null from a server reply or a caller never reaches a field. Any
     * other value, empty or not, is kept as it is.
     */
    private static String notNull(String value) {
        return value == null ? "" : value;
    }

    public int getPeerId() {
        return peerId;
    }

    /**
     * Stored without checks, so 0 or a negative id is kept as given.
     */
    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = notNull(mainName);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = notNull(phone);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = notNull(avatar);
    }

    public int getGender() {
        return gender;
    }

    /**
     * Stored as given. Values other than 1 and 2 all count as unspecified under the rule on the
     * field.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = notNull(hometown);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = notNull(email);
    }

    public String getDream() {
        return dream;
    }

    public void setDream(String dream) {
        this.dream = notNull(dream);
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(String special) {
        this.special = notNull(special);
    }

    public String getneedResource() {
        return needResource;
    }

    public void setneedResource(String needResource) {
        this.needResource = notNull(needResource);
    }

    public String getprovideResource() {
        return provideResource;
    }

    public void setprovideResource(String provideResource) {
        this.provideResource = notNull(provideResource);
    }

    public String getwantMen() {
        return wantMen;
    }

    public void setwantMen(String wantMen) {
        this.wantMen = notNull(wantMen);
    }

    public String getbloodType() {
        return bloodType;
    }

    public void setbloodType(String bloodType) {
        this.bloodType = notNull(bloodType);
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = notNull(property);
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = notNull(constellation);
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = notNull(company);
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = notNull(post);
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = notNull(industry);
    }

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = notNull(study);
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = notNull(other);
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = notNull(inviteCode);
    }

    @Override
    public String toString() {
        // Prints only peerId, mainName and phone; the other fields stay out of logs.
        return "UserEntity{peerId=" + peerId + ", mainName='" + mainName + "', phone='" + phone + "'}";
    }
}
