/*
 * Operations a game calls on a platform layer: account actions (login, logout, switch user, token
 * checks), payments and payment history, role and server reporting, UI panels and channel
 * extensions. initSDK reports its outcome through an OnResultCallback. The other calls return
 * nothing, except two boolean queries that take a plugin key or an int type.
 */
package com.torvinor.beetle.game.interfaces;

public interface GameInterface {
    void tokenVerify(boolean isGuest, String token, String userId, String uid);

    //支付接口
    void pay(String goodsId, String goodsName, int goodsCount, int goodsPrice);

    //退出
    void exit();

    //注销
    void logout();

    //用户中心
    void userCenter();

    //切换用户
    void switchUser();

    //客服中心
    void serviceCenter();

    //此方法用作获取充值列表
    void payHistoryView();

    //此方法用作获取充值列表
    void payHistory(int pageNum, int pageNo);

    //登录
    void login();

    void initSDK(OnResultCallback callback);

    void killGame();

    void enterServer(int serverId, String serverName);

    void gameStarted(String roleId, String serverZone, int roleLevel, String roleName, int serverId, int role_balance, long roleCTime);

    void roleUpgrade(int roleLevel);

    //创建角色
    void roleCreate(String roleId, String roleName, int level, long roleCTime);

    void gameEvent(String eventType);

    void showToast(String toastString);

    void otherVerify(String data);

    void fps(int num);

    void showBindingView();

    void isAuthention();

    void goodsData();

    void getHost();


    /**
     * 通知查询订单
     *  */
    void replaceOrder();

    void channelExtend(String key,String data);

    void payWilful(String productId,double price,String currency,int sdkType,int balance);

    /**
     * totalPrice is a varargs parameter, so a caller may pass zero, one or several strings; the
     * Json variant below takes exactly one.
     */
    void currencyReqMet(String channelPayType,String productItem,String... totalPrice);
    void currencyReqMetJson(String channelPayType,String productItem,String totalPrice);

    boolean pluginAvailable(String key);

    boolean apiAvailable(int type);
}
