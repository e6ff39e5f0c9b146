/*
 * Read-only configuration a game integration exposes: app and SDK version data, channel
 * identifiers, device and network details, the logging and orientation flags, and an app key and
 * secret. Every member is a no-argument getter.
 */
package com.torvinor.beetle.game.interfaces;

public interface ConfigInterface {
    int mode();

    /**
     * 获取游戏名称
     */
    String appName();

    /**
     * 获取游戏内部渠道版本号
     */
    String channelVersion();

    /**
     * 获取游戏当前版本号
     */
    int appVersionCode();

    /**
     * 获取游戏当前版本名称
     */
    String appVersionName();

    /**
     * 获取游戏平台渠道号
     */
    String channelId();

    /**
     * 获取当前SDK版本号
     */
    int sdkVersionCode();

    /**
     * 获取当前SDK版本名称
     */
    String sdkVersionName();


    String deviceId();

    String networkType();

    String ip();

    /**
     * 是否开启错误日志调试
     */
    boolean isLog();

    /**
     * 可用于动态配置游戏横竖屏方向
     */
    boolean isLandscape();

    String appKey();

    String appSecret();

    String cmbiChannelId();
}
