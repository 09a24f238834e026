/*
 * Builds the dialog's content in code: a vertical, centred layout holding a ProgressBar and, when
 * there is a message, a white TextView. The window has no title and a transparent background.
 */
package com.priterel.carpoolp.web;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress spinner shown while a web request runs; the message is shown below it when not empty.
 */
public class LodingDialog extends Dialog {

    public LodingDialog(Context context, String msg) {
        super(context);
        // requestWindowFeature must come before setContentView, or the system throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the spinner and text visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // A null or empty message adds no TextView, so only the spinner shows.
        if (msg != null && !msg.isEmpty()) {
            TextView tv = new TextView(context);
            tv.setText(msg);
            // The text colour is fixed because the window has no background of its own.
            tv.setTextColor(Color.WHITE);
            layout.addView(tv);
        }
        setContentView(layout);
    }
}
