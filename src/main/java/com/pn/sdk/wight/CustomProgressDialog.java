/*
 * Builds an untitled dialog in code that holds a spinner followed by a message; both are padded by
 * 16 density-independent pixels, converted to whole pixels for the device.
 */
package com.pn.sdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog (spinner and text) built in code.
 */
public class CustomProgressDialog {

    public static Dialog createLoadingDialog(Context context, String msg) {
        // 16 dp becomes pixels at the screen's density, for example 32 at density 2; the cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        // This must come before setContentView, because a window feature can only be requested
        // before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }
}
