package com.pn.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Asks for runtime permissions one at a time. Already granted ones are skipped; for each other
 * one onBeforeRequest runs first, a denial that may be asked again goes to onBeenDenied and one
 * that may not goes to onGoSetting (the app's settings screen, checked again in
 * onActivityResult). Android's answer arrives through a headless fragment, so the host activity
 * needs to forward only onActivityResult.
 */
public class RuntimePermissionsRequester {

    private static final String TAG = "RuntimePermissions";

    private final Activity mActivity;
    private final int mRequestCode;
    /**
     * Kept across request() calls, so the same requester can run again.
     */
    private final List<String> mPermissions = new ArrayList<>();
    private RequestInterceptor<String> mBeforeRequest;
    private RequestInterceptor<String> mBeenDenied;
    private RequestInterceptor<String> mGoSetting;

    /** Null when no request is running (not started, or already reported). */
    private IRequestPermissionsListener mListener;
    /**
     * Not yet asked, in the given order, taken from the head.
     */
    private final LinkedList<String> mPending = new LinkedList<>();
    private final List<String> mGranted = new ArrayList<>();
    private final List<String> mDenied = new ArrayList<>();
    /**
     * Answers for any other permission are dropped in onAnswer.
     */
    private String mCurrent;
    /**
     * True only between openSettings and the matching onActivityResult.
     */
    private boolean mWaitingSetting;

    RuntimePermissionsRequester(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public RuntimePermissionsRequester permissions(String... permissions) {
        // Replaces the list rather than adding to it. A duplicate is kept and is handled each time
        // it appears.
        mPermissions.clear();
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public RuntimePermissionsRequester onBeforeRequest(RequestInterceptor<String> interceptor) {
        mBeforeRequest = interceptor;
        return this;
    }

    public RuntimePermissionsRequester onBeenDenied(RequestInterceptor<String> interceptor) {
        mBeenDenied = interceptor;
        return this;
    }

    public RuntimePermissionsRequester onGoSetting(RequestInterceptor<String> interceptor) {
        mGoSetting = interceptor;
        return this;
    }

    public RuntimePermissionsRequester request(IRequestPermissionsListener listener) {
        // Calling this while a request runs replaces the listener; the earlier one is never
        // answered.
        mListener = listener;
        mPending.clear();
        mGranted.clear();
        mDenied.clear();
        mWaitingSetting = false;
        // With [A, B] and A already granted, mGranted is [A] and mPending is [B]. With nothing
        // pending, the listener is called before request() returns.
        for (String permission : mPermissions) {
            if (isGranted(permission)) {
                mGranted.add(permission);
            } else {
                mPending.add(permission);
            }
        }
        PnLog.v(TAG, "request " + mPermissions + ", already granted: " + mGranted);
        next();
        return this;
    }

    /**
     * Back from the app's settings screen: the permission sent there is checked again and the
     * request goes on. Other request codes, or no visit to the settings, are ignored.
     */
    public void onActivityResult(int requestCode) {
        // The request code, the settings flag and a running request must all match before anything
        // happens.
        if (requestCode != mRequestCode || !mWaitingSetting || mListener == null) {
            return;
        }
        mWaitingSetting = false;
        // The settings visit decides this permission; Android is not asked again.
        boolean granted = isGranted(mCurrent);
        PnLog.v(TAG, "back from settings, " + mCurrent + " granted: " + granted);
        (granted ? mGranted : mDenied).add(mCurrent);
        next();
    }

    private void next() {
        // Null once finished or cancelled, so late calls from interceptors do nothing.
        if (mListener == null) {
            return;
        }
        if (mPending.isEmpty()) {
            finish();
            return;
        }
        mCurrent = mPending.poll();
        final String permission = mCurrent;
        Runnable ask = new Runnable() {
            @Override
            public void run() {
                ask(permission);
            }
        };
        if (mBeforeRequest == null) {
            ask.run();
        } else {
            // ask runs only if the interceptor calls execute.
            mBeforeRequest.intercept(permission, new StepExecutor(ask));
        }
    }

    private void ask(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before M permissions are granted at install; one not granted cannot be asked for.
            onAnswer(permission, false);
            return;
        }
        PnLog.v(TAG, "ask Android for " + permission);
        // attach points the shared fragment at this requester, so only the newest requester gets
        // answers.
        PermissionFragment.attach(mActivity, this).requestPermissions(new String[]{permission}, mRequestCode);
    }

    /** Android's answer for the permission being asked for. */
    void onAnswer(final String permission, boolean granted) {
        // Stale answers, or ones arriving after the result was reported, are dropped.
        if (mListener == null || !permission.equals(mCurrent)) {
            return;
        }
        PnLog.v(TAG, "answer for " + permission + ": " + granted);
        if (granted) {
            mGranted.add(permission);
            next();
            return;
        }
        // Android offers a rationale only while it would still show the prompt. A denial without
        // one goes down the settings route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
            if (mBeenDenied == null) {
                mDenied.add(permission);
                next();
                return;
            }
            // execute asks for the same permission again, not through mPending. This can repeat
            // until it is granted or cancelled.
            mBeenDenied.intercept(permission, new StepExecutor(new Runnable() {
                @Override
                public void run() {
                    ask(permission);
                }
            }));
        } else {
            if (mGoSetting == null) {
                mDenied.add(permission);
                next();
                return;
            }
            mGoSetting.intercept(permission, new StepExecutor(new Runnable() {
                @Override
                public void run() {
                    openSettings();
                }
            }));
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        // Set before starting, so the returning result is recognised.
        mWaitingSetting = true;
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    /** The current permission and all not yet asked for are denied; the listener hears it now. */
    private void cancel() {
        if (mListener == null) {
            return;
        }
        PnLog.v(TAG, "cancelled at " + mCurrent);
        mWaitingSetting = false;
        // mCurrent is always set here, because every path to cancel runs after next() has picked a
        // permission.
        mDenied.add(mCurrent);
        mDenied.addAll(mPending);
        mPending.clear();
        finish();
    }

    private void finish() {
        // Cleared before the call, so a request() started from the callback begins fresh and late
        // answers are ignored.
        IRequestPermissionsListener listener = mListener;
        mListener = null;
        PnLog.v(TAG, "granted: " + mGranted + ", denied: " + mDenied);
        if (listener != null) {
            listener.onRequestPermissionsResult(new ArrayList<>(mGranted), new ArrayList<>(mDenied));
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private class StepExecutor implements RequestInterceptor.Executor {

        private final Runnable mStep;

        StepExecutor(Runnable step) {
            mStep = step;
        }

        @Override
        public void execute() {
            mStep.run();
        }

        @Override
        public void cancel() {
            RuntimePermissionsRequester.this.cancel();
        }
    }

    /**
     * Headless fragment that receives Android's answer, since the host activity (any Activity)
     * does not forward onRequestPermissionsResult. One per activity, reused by later requesters.
     */
    public static class PermissionFragment extends Fragment {

        private static final String FRAGMENT_TAG = "pn_runtime_permissions";

        private RuntimePermissionsRequester mRequester;

        static PermissionFragment attach(Activity activity, RuntimePermissionsRequester requester) {
            FragmentManager fm = activity.getFragmentManager();
            // Reused when it is already added, so one activity never holds two of these fragments.
            PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PermissionFragment();
                // Allowing state loss lets a request start after the activity saved state.
                // Executing now attaches the fragment before requestPermissions, which needs an
                // attached fragment.
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            fragment.mRequester = requester;
            return fragment;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results for other request codes are not this requester's.
            if (mRequester == null || requestCode != mRequester.mRequestCode) {
                return;
            }
            // An interrupted request comes back with empty arrays: Android asks to treat it as
            // a cancellation.
            if (grantResults.length == 0) {
                mRequester.cancel();
                return;
            }
            // Bounded by both arrays in case their lengths differ.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                mRequester.onAnswer(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }
}
