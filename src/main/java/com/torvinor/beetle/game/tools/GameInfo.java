/*
 * Mutable holder for account, role, server, balance and app-version data, kept as one shared
 * instance by GameImp. Setters return this so calls chain, and every setter except setPassword
 * writes the whole object to the debug log through toString. The version and device-id setters
 * take a Context and look the values up themselves instead of taking them as arguments. Nothing is
 * validated: nulls and any int are stored as given, and unset fields stay at null or 0.
 */
package com.torvinor.beetle.game.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GameInfo {
    /**
     * toString prints it only as *** or null, so the setter logs never show its value.
     */
    private String token;
    private String accountId;
    private String channelid;
    private String gameUid;
    private String roleName;
    private String roleId;
    /**
     * Left out of toString, and its setter does not log, so it stays out of the debug output.
     */
    private String password;
    private int roleLevel;
    private long roleCreateTime;
    /**
     * An int, so GameImp has to turn the script's serverid into a number before storing it; 0
     * until set.
     */
    private int serverId;
    private String serverName;
    private String partyName;
    /**
     * Filled only by setDeviceId(Context) through Utils.getDeviceID.
     */
    private String deviceId;

    private int balance;
    private int vipLevel;
    private int versionCode;
    private String versionName;

    public String getToken() {
        return token;
    }

    public GameInfo setToken(String token) {
        this.token = token;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getAccountId() {
        return accountId;
    }

    public GameInfo setAccountId(String accountId) {
        this.accountId = accountId;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getChannelid() {
        return channelid;
    }

    public GameInfo setChannelid(String channelid) {
        this.channelid = channelid;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getGameUid() {
        return gameUid;
    }

    public GameInfo setGameUid(String gameUid) {
        this.gameUid = gameUid;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public GameInfo setRoleName(String roleName) {
        this.roleName = roleName;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public GameInfo setRoleId(String roleId) {
        this.roleId = roleId;
        PlatformLog.d(this.toString());
        return this;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public GameInfo setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        PlatformLog.d(this.toString());
        return this;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public GameInfo setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        PlatformLog.d(this.toString());
        return this;
    }

    public int getServerId() {
        return serverId;
    }

    public GameInfo setServerId(int serverId) {
        this.serverId = serverId;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public GameInfo setServerName(String serverName) {
        this.serverName = serverName;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public GameInfo setPartyName(String partyName) {
        this.partyName = partyName;
        PlatformLog.d(this.toString());
        return this;
    }

    public int getBalance() {
        return balance;
    }

    public GameInfo setBalance(int balance) {
        this.balance = balance;
        PlatformLog.d(this.toString());
        return this;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public GameInfo setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        PlatformLog.d(this.toString());
        return this;
    }

    public String getPassword() {
        return password;
    }

    public GameInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Reads versionName of this app's own package. If the lookup throws NameNotFoundException, the
     * previous value stays (null at first); "unKnow" is stored only when the manager returns no
     * info.
     */
    public GameInfo setAppVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                this.versionName = info.versionName;
            } else {
                this.versionName = "unKnow";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PlatformLog.d(this.toString());
        return this;
    }


    public String getAppVersionName() {
        return versionName;
    }

    /**
     * Same lookup as setAppVersionName; on NameNotFoundException versionCode keeps its last value,
     * 0 at first, and 0 is also stored when no info comes back.
     */
    public GameInfo setAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                this.versionCode = info.versionCode;
            } else {
                this.versionCode = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PlatformLog.d(this.toString());
        return this;
    }

    /**
     * Overwrites any earlier id on each call; GameImp calls this once from its constructor.
     */
    public GameInfo setDeviceId(Context context) {
        this.deviceId = Utils.getDeviceID(context);
        PlatformLog.d(this.toString());
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAppVersionCode() {
        return versionCode;
    }

    /**
     * Log lines show channelid under the label channelOid, and leave out password, deviceId and
     * both version fields.
     */
    @Override
    public String toString() {
        // Every setter writes this string to the debug log, so the token is masked; the role data
        // are printed in full.
        return "GameInfo{" +
                "token='" + (token == null ? null : "***") + '\'' +
                ", accountId='" + accountId + '\'' +
                ", channelOid='" + channelid + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleCreateTime=" + roleCreateTime +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", partyName='" + partyName + '\'' +
                ", balance=" + balance +
                ", vipLevel=" + vipLevel +
                '}';
    }
}
