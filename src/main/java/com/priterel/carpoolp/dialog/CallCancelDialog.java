/*
 * Shows a confirmation popup for cancelling a call, displaying its time, start and destination
 * after converting them through the UtilCarPool helpers. The cancel button only dismisses. The OK
 * button invokes the listener given to setPositiveButton with 0 as the button value, and then
 * dismisses.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.UtilCarPool;

public class CallCancelDialog extends Dialog implements View.OnClickListener {
	Context mContext;
	Button mbtnOk, mbtnCancel;

	private DialogInterface.OnClickListener mPositiveButtonListener = null;
	String time, start, dest;
	TextView tv_time, tv_start, tv_des;

	public CallCancelDialog(Context context, String time, String start, String dest) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// The strings are stored before setContentView and initResource, because initResource
		// reads them to fill the views.
		this.time = time;
		this.start = start;
		this.dest = dest;

		setContentView(R.layout.popup_call_cancel);
		initResource();
	}

	public void initResource() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_des = (TextView) findViewById(R.id.tv_des);

		// The raw values are not shown directly; strTime and strArea turn them into display text
		// using the context.
		tv_time.setText(UtilCarPool.strTime(mContext, time));
		tv_start.setText(UtilCarPool.strArea(mContext, start));
		tv_des.setText(UtilCarPool.strArea(mContext, dest));

		mbtnOk = (Button) findViewById(R.id.btn_ok);
		mbtnCancel = (Button) findViewById(R.id.btn_cancel);

		mbtnOk.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	/**
	 * Must be called before the dialog is shown, because OK invokes this listener without a null
	 * check.
	 */
	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		mPositiveButtonListener = listener;
	}

	@Override
	public void onClick(View v) {

		if (v == mbtnCancel) {
			dismiss();
		} else if (v == mbtnOk) {
			// The listener runs while the dialog is still showing, and dismissal happens
			// afterwards.
			mPositiveButtonListener.onClick(this, 0);
			dismiss();
		}
	}
}
