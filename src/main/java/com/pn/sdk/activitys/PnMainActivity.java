package com.pn.sdk.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pn.sdk.R;
import com.pn.sdk.fragment.BaseFragment;
import com.pn.sdk.fragment.PnAppReviewFragment;
import com.pn.sdk.fragment.PnLoginFragment;
import com.pn.sdk.fragment.PnNavigateFragment;
import com.pn.sdk.fragment.PnPaymentFragment;
import com.pn.sdk.fragment.PnRequestLoginFragment;
import com.pn.sdk.fragment.PnStorereviewFragment;
import com.pn.sdk.fragment.PnWebviewFragment;
import com.pn.sdk.fragment.SingleFragmentManager;
import com.pn.sdk.thirdHelper.FacebookHelper;
import com.pn.sdk.thirdHelper.GoogleHelper;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.wrappWebview.JsApi;

/**
 * The SDK's screen: shows the web page fragment picked by the intent's "type" extra (none means
 * sign-in) with the intent's extras as its arguments plus the page "url".
 */
public class PnMainActivity extends AppCompatActivity {

    private static final String TAG = "PnSDK PnMainActivity";

    private SingleFragmentManager singleFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored from saved state: a restored fragment would have no
        // SingleFragmentManager, so the screen is always built again from the intent.
        super.onCreate(null);
        setContentView(R.layout.pn_main_activity);
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        singleFragmentManager = new SingleFragmentManager(frameLayout, getSupportFragmentManager());
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole screen at once, however many pages are on the back stack.
                PnLog.d(TAG, "closeBtn clicked, finish");
                finish();
            }
        });
        showFragment(getIntent());
    }

    private void showFragment(Intent intent) {
        // A copy, so putting "url" below leaves the intent's own extras as they were; with no
        // extras the fragment still gets a bundle.
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String type = args.getString("type");
        PnLog.d(TAG, "showFragment type: " + type);

        Class<? extends BaseFragment> fragment;
        String url;
        // isEmpty covers both a missing "type" and "", so both open sign-in.
        if (TextUtils.isEmpty(type)) {
            fragment = PnLoginFragment.class;
            url = JsApi.HTML_BASE_PATH + "main.html";
        } else if (TextUtils.equals(type, "payment")) {
            fragment = PnPaymentFragment.class;
            url = JsApi.HTML_BASE_PATH + "payment.html";
        } else if (TextUtils.equals(type, "userCenter") || TextUtils.equals(type, "bugReport")) {
            // The navigate page reads "type" to pick user center or bug report.
            fragment = PnNavigateFragment.class;
            url = JsApi.HTML_BASE_PATH + "navigate.html";
        } else if (TextUtils.equals(type, "appreview")) {
            fragment = PnAppReviewFragment.class;
            url = JsApi.HTML_BASE_PATH + "appreview.html";
        } else if (TextUtils.equals(type, "storereview")) {
            fragment = PnStorereviewFragment.class;
            url = JsApi.HTML_BASE_PATH + "storereview.html";
        } else if (TextUtils.equals(type, "openUrl")) {
            fragment = PnWebviewFragment.class;
            // This is the only page whose address comes from the caller rather than from the
            // bundled pages.
            url = args.getString("openUrl");
        } else if (TextUtils.equals(type, "requestLogin")) {
            fragment = PnRequestLoginFragment.class;
            url = JsApi.HTML_BASE_PATH + "requestlogin.html";
        } else {
            // An unknown type shows nothing; returning here also skips putting "url".
            PnLog.e(TAG, "unknown type: " + type + ", finish");
            finish();
            return;
        }
        // The fragment receives every extra from the intent, including "type", alongside "url".
        args.putString("url", url);
        PnLog.d(TAG, "show " + fragment.getSimpleName() + " url: " + url);
        singleFragmentManager.show(fragment, args, false);
    }

    /**
     * Sign-in activities started from the pages (Facebook, Google) answer here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PnLog.d(TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // Every result goes to both helpers, whatever its request code.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Back on the screen's last page closes the screen; with more pages it goes back one page.
     */
    @Override
    public void onBackPressed() {
        // Only a second or later page is popped, so the first page is never popped off and left as
        // an empty screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // After super, so PnApplication's destroy callback still finds the shown fragment.
        super.onDestroy();
        PnLog.d(TAG, "onDestroy");
        // Cleared after use, so nothing reaches the manager once the screen is gone.
        if (singleFragmentManager != null) {
            singleFragmentManager.onDestroy();
            singleFragmentManager = null;
        }
    }
}
