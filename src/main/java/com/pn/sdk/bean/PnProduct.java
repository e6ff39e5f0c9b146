/*
 * Carries the product id, order id and payment callback for one purchase. The constructor chosen
 * decides the payment route, because each constructor fills only its own listener and leaves the
 * other one null.
 */
package com.pn.sdk.bean;

import com.pn.sdk.ali.IAliPaymentListener;
import com.pn.sdk.wechat.IWechatPaymentListener;

public class PnProduct {
    public String mProductID = "";
    public String mOrderId = "";
    public int mAmount;
    public IWechatPaymentListener mWeixinListener;
    public IAliPaymentListener mAliListener;

    public PnProduct(String productID, String orderId, int amount, IWechatPaymentListener paymentCallback) {
        mProductID = productID;
        mOrderId = orderId;
        mAmount = amount;
        mWeixinListener = paymentCallback;
    }

    /**
     * mAmount is not set here, so it stays 0.
     */
    public PnProduct(String productID,String orderId,IAliPaymentListener paymentCallback){
        this.mProductID = productID;
        mOrderId = orderId;
        this.mAliListener = paymentCallback;
    }

}
