package com.solsario.protobuf.helper;

import com.solsario.DB.entity.UserEntity;
import com.solsario.protobuf.IMBaseDefine;

/**
 * Turns protobuf records into the app's entity beans.
 */
public class ProtoBuf2JavaBean {

    private ProtoBuf2JavaBean() {
    }

    /**
     * 把服务器返回的用户资料转换成 UserEntity（status 只属于请求/应答，不保存）
     */
    public static UserEntity getUserEntity(IMBaseDefine.ModifyUserInfo userInfo) {
        UserEntity entity = new UserEntity();
        entity.setPeerId(userInfo.getUserId());
        entity.setMainName(userInfo.getUserNickName());
        entity.setPhone(userInfo.getPhone());
        entity.setAvatar(userInfo.getAvatarUrl());
        entity.setGender(userInfo.getUserGender());
        entity.setAge(userInfo.getAge());
        entity.setBirthday(userInfo.getBirthday());
        entity.setHometown(userInfo.getHometown());
        entity.setEmail(userInfo.getEmail());
        entity.setDream(userInfo.getDream());
        entity.setSpecial(userInfo.getSpecial());
        entity.setneedResource(userInfo.getWantResource());
        entity.setprovideResource(userInfo.getProvideResource());
        entity.setwantMen(userInfo.getWantMen());
        entity.setbloodType(userInfo.getBloodType());
        entity.setProperty(userInfo.getAnimal12());
        entity.setConstellation(userInfo.getStar());
        entity.setCompany(userInfo.getCompany());
        entity.setPost(userInfo.getPost());
        entity.setIndustry(userInfo.getIndustry());
        entity.setStudy(userInfo.getStudy());
        entity.setOther(userInfo.getOther());
        entity.setInviteCode(userInfo.getInviteCode());
        return entity;
    }
}
