/*
 * Builds and shows a full-screen dialog layer through chained setters, then show(). show() wraps
 * the inflated layout in a FrameLayout root, places that in a translucent full-screen Dialog, runs
 * the data binder and then wires the dismiss clicks. The setters only store values, so they take
 * effect only when called before show().
 */
package com.pn.sdk.permissions.ui;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A full-screen dialog layer: the inflated layout centred over a background colour. Views
 * registered with onClickToDismiss close the layer and then call their listener.
 */
public class PnLayer {

    private final Activity mActivity;
    private int mLayoutId;
    private int mBackgroundColorRes;
    /**
     * Both cancel options default to true: without the setters, a tap on the background or the
     * back key closes the layer.
     */
    private boolean mCancelableOnTouchOutside = true;
    private boolean mCancelableOnClickKeyBack = true;
    private IDataBinder mDataBinder;
    /**
     * Keyed by view id, so a second onClickToDismiss with the same id replaces the earlier
     * listener.
     */
    private final SparseArray<OnLayerClickListener> mDismissListeners = new SparseArray<>();
    private Dialog mDialog;
    private View mContent;

    private PnLayer(Activity activity) {
        mActivity = activity;
    }

    public static PnLayer with(Activity activity) {
        return new PnLayer(activity);
    }

    public PnLayer contentView(int layoutId) {
        mLayoutId = layoutId;
        return this;
    }

    public PnLayer backgroundColorRes(int colorRes) {
        mBackgroundColorRes = colorRes;
        return this;
    }

    public PnLayer cancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnTouchOutside = cancelable;
        return this;
    }

    public PnLayer cancelableOnClickKeyBack(boolean cancelable) {
        mCancelableOnClickKeyBack = cancelable;
        return this;
    }

    /** Runs in show(), after the layout is inflated, so getView works there. */
    public PnLayer bindData(IDataBinder binder) {
        mDataBinder = binder;
        return this;
    }

    public PnLayer onClickToDismiss(OnLayerClickListener listener, int viewId) {
        mDismissListeners.put(viewId, listener);
        return this;
    }

    public PnLayer show() {
        FrameLayout root = new FrameLayout(mActivity);
        // A colour resource of 0 means none was set, and the root is left without a background
        // over the translucent theme.
        if (mBackgroundColorRes != 0) {
            root.setBackgroundColor(ContextCompat.getColor(mActivity, mBackgroundColorRes));
        }
        // Inflating against root without attaching makes the layout's XML params
        // FrameLayout.LayoutParams, which the centring cast on the following lines relies on.
        mContent = LayoutInflater.from(mActivity).inflate(mLayoutId, root, false);
        // Keeps touches on the content from reaching the background.
        mContent.setClickable(true);
        ((FrameLayout.LayoutParams) mContent.getLayoutParams()).gravity = Gravity.CENTER;
        root.addView(mContent);

        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the back key is governed by the Dialog's cancelable flag; taps outside the content
        // are handled by the root click listener below.
        mDialog.setCancelable(mCancelableOnClickKeyBack);
        // Because the content is clickable, this listener fires only for taps on the background
        // around it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });

        // The binder runs before the dismiss clicks are wired, so a click listener it sets on a
        // view also registered with onClickToDismiss is replaced.
        if (mDataBinder != null) {
            mDataBinder.bind(this);
        }
        for (int i = 0; i < mDismissListeners.size(); i++) {
            final OnLayerClickListener listener = mDismissListeners.valueAt(i);
            View view = getView(mDismissListeners.keyAt(i));
            // An id that is not in the inflated layout is skipped without error.
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layer is closed before the listener runs, so the listener may show
                    // another layer.
                    dismiss();
                    listener.onClick(PnLayer.this, v);
                }
            });
        }
        mDialog.show();
        return this;
    }

    private void dismiss() {
        // A dismiss on a dialog that is not showing does nothing, so repeated taps cause no second
        // dismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** A view of the inflated layout; null before show(). */
    public View getView(int id) {
        return mContent == null ? null : mContent.findViewById(id);
    }

    public interface IDataBinder {
        void bind(PnLayer layer);
    }

    public interface OnLayerClickListener {
        void onClick(PnLayer layer, View target);
    }
}
