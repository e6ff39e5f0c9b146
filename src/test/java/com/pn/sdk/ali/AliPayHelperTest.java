package com.pn.sdk.ali;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pn.sdk.bean.PnProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliPayHelperTest {

    /**
     * The real PayTask runs on AliPayHelper's worker thread; with no Alipay app (and the host's
     * clock) it answers a non-9000 status at once, which reaches the listener as onCancel on the
     * main thread.
     */
    @Test
    public void payTaskFailureReachesTheListenerAsCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        PnProduct product = new PnProduct("gem_60", "o-1", new IAliPaymentListener() {
            @Override
            public void onPaymentSuccess() {
                heard.add("success");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        String orderInfo = "app_id=2021&biz_content=%7B%22total_amount%22%3A%226.00%22%7D&sign=x";
        AliPayHelper.aliPay(activity, orderInfo, product);

        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[cancel]", heard.toString());
    }
}
