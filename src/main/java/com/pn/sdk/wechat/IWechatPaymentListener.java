package com.pn.sdk.wechat;

/**
 * Result of a WeChat payment; onInstalled comes first, and nothing else follows when it is false.
 */
public interface IWechatPaymentListener {
    /**
     * code is WeChat's prepay id, or the order info JSON when that id is empty.
     */
    void onPaymentSuccess(String code);

    void onError();

    void onCancel();

    void onInstalled(boolean isInstalled);
}
