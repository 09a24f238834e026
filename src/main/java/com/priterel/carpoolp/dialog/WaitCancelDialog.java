/*
 * Asks the user to confirm a cancellation, showing a fixed message with OK and cancel buttons. OK
 * notifies the positive listener with 0, and both buttons close the dialog. The constructor stores
 * the given time string in the time field before building the views.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;

import java.util.concurrent.TimeUnit;

public class WaitCancelDialog extends Dialog implements View.OnClickListener {
    
    Context mContext;
    String time;
    
    TextView tv_msg;
    Button mbtnOk;
    Button mbtnCancel;

    public WaitCancelDialog(Context context, String timeInfo) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        time = timeInfo;
        setContentView(R.layout.popup_cancel);
        initResource();
    }

    // Turns "HH:mm" into the time 30 minutes earlier
    private static String convert(String timeStr) {
        
        int hours;
        int index = timeStr.indexOf(":");
        // Computes total minutes since midnight. The hour part is the text before the first colon
        // and the minute part is everything after it; a non-numeric part throws
        // NumberFormatException.
        int value = (Integer.valueOf(timeStr.substring(0, index)).intValue() * 60) + Integer.valueOf(timeStr.substring(index + 1)).intValue();
        // Despite its name, hours holds milliseconds. For "08:15", value is 495, so hours is
        // 29,700,000 minus 1,800,000, which is 27,900,000.
        hours = (value * 1000 * 60)-(30 * 60 * 1000);
        
        // Continuing the example, 27,900,000 ms is 7 whole hours and 465 minutes. Since 465 % 60
        // is 45, the result is "07:45".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(hours),
           TimeUnit.MILLISECONDS.toMinutes(hours) % TimeUnit.HOURS.toMinutes(1));
    }

    public void initResource() {
        String strInfo;
        tv_msg = (TextView) findViewById(R.id.tv_message);
        // The message is the string resource alone, and no time value is inserted into it.
        strInfo = String.format(mContext.getResources().getString(R.string.wait_cancel_msg));
        SpannableStringBuilder strBldr=new SpannableStringBuilder(strInfo);
        tv_msg.setText(strBldr);
        mbtnOk = (Button) findViewById(R.id.btn_ok);
        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        mbtnOk.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
    }

    private DialogInterface.OnClickListener mPositiveButtonListener = null;

    public void setPositiveButton(
        DialogInterface.OnClickListener msgboxListener) {
        mPositiveButtonListener = msgboxListener;
    }

    @Override
    public void onClick(View v) {
        if (v == mbtnCancel) {
            dismiss();
        } else if (v == mbtnOk){
            // setPositiveButton must have been called first. Cancel never reaches the listener.
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
    }
}
