/*
 * Shows a trip's title, time, start and destination in a borderless dialog with WeChat and QQ
 * share buttons. It reports the chosen button through a DialogInterface.OnClickListener and then
 * closes. The constructor stores the four strings before setContentView and initResource, because
 * initResource writes them into the views at once; later changes to the fields do not reach the
 * screen.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.UtilCarPool;

public class ShareDialog extends Dialog implements View.OnClickListener {
    
    Context mContext;
    TextView tv_title;
    TextView tv_time;
    TextView tv_start;
    TextView tv_des;
    
    Button mBtnWechat;
    Button mbtnQQ;
    
    String title;
    String time;
    String start;
    String dest;
    
    public ShareDialog(Context context, String msg, String time, String start, String dest) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        title = msg;
        this.time = time;
        this.start = start;
        this.dest = dest;
        setContentView(R.layout.popup_share);
        initResource();
    }

    public void initResource() {
        
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_des = (TextView) findViewById(R.id.tv_des);
        
        tv_title.setText(title);
        // Time and area values pass through UtilCarPool formatters with the context before
        // display, while the title is shown as given.
        tv_time.setText(UtilCarPool.strTime(mContext, time));
        tv_start.setText(UtilCarPool.strArea(mContext, start));
        tv_des.setText(UtilCarPool.strArea(mContext, dest));

        mBtnWechat = (Button) findViewById(R.id.btn_wechat);
        mbtnQQ = (Button) findViewById(R.id.btn_qq);
        mBtnWechat.setOnClickListener(this);
        mbtnQQ.setOnClickListener(this);
    }

    /**
     * Must be set through setPositiveButton before either share button is tapped, because onClick
     * calls it without a null check.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener = null;

    public void setPositiveButton(
        DialogInterface.OnClickListener msgboxListener) {
        mPositiveButtonListener = msgboxListener;
    }

    // The listener gets 1 for QQ and 0 for WeChat
    @Override
    public void onClick(View v) {
        // The dialog itself is passed as the DialogInterface argument, and dismiss runs after the
        // listener returns.
        if (v == mbtnQQ) {
            mPositiveButtonListener.onClick(this, 1);
            dismiss();
        } else if (v == mBtnWechat){
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
    }
}
