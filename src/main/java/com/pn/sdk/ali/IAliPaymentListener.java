package com.pn.sdk.ali;

/**
 * Alipay result; any status other than success is reported as onCancel.
 */
public interface IAliPaymentListener {
    void onPaymentSuccess();

    /**
     * Also covers failures, not only the user backing out.
     */
    void onCancel();
}
