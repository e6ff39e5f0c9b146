/*
 * Mutable holder for a player's account data, filled field by field through setters and read back
 * through getters. Every field is a string except age. The iat and exp fields hold timestamps as
 * text, so callers must parse them before comparing times.
 */
package com.pn.sdk.bean;

/**
 * 账号数据
 *账号信息结构类，玩家的账号信息
 */

public class PnAccountInfo {

    private String uid; //用户ID
    private String iat; //签发时间，时间戳格式
    private String guid;
    private String appid;
    private String exp;//过期时间，时间戳格式
    private String vfp;
    private String identifier;
    private String jwt;
    private String provider;//第三方渠道
   /**
    * Starts at 0, and idmd5 starts as an empty string; every other field stays null until its
    * setter is called.
    */
   private int age=0;
   private String idmd5="";

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getIdmd5() {
        return idmd5;
    }

    public void setIdmd5(String idmd5) {
        this.idmd5 = idmd5;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVfp() {
        return vfp;
    }

    public void setVfp(String vfp) {
        this.vfp = vfp;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    /**
     * Prints every field except provider, age and idmd5, and prints the jwt value in full.
     */
    @Override
    public String toString() {
        return "PnAccountInfo{" +
                "uid='" + uid + '\'' +
                ", iat='" + iat + '\'' +
                ", guid='" + guid + '\'' +
                ", appid='" + appid + '\'' +
                ", exp='" + exp + '\'' +
                ", vfp='" + vfp + '\'' +
                ", identifier='" + identifier + '\'' +
                ", jwt='" + jwt + '\'' +
                '}';
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
