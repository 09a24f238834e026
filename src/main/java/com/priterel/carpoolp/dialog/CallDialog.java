/*
 * Shows a call confirmation popup with the given time, start and destination text. Cancel only
 * dismisses, and OK invokes the positive listener with 0 and then dismisses. It differs from the
 * cancel variant in its layout and in displaying the strings exactly as passed.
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

public class CallDialog extends Dialog implements View.OnClickListener {
	Context mContext;
	Button mbtnOk, mbtnCancel;

	private DialogInterface.OnClickListener mPositiveButtonListener = null;
	String time, start, dest;
	TextView tv_time, tv_start, tv_des;

	public CallDialog(Context context, String time, String start, String dest) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Stored before initResource, which copies these strings into the text views unchanged.
		this.time = time;
		this.start = start;
		this.dest = dest;

		setContentView(R.layout.popup_call);
		initResource();

	}

	public void initResource() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_des = (TextView) findViewById(R.id.tv_des);

		tv_time.setText(time);
		tv_start.setText(start);
		tv_des.setText(dest);

		mbtnOk = (Button) findViewById(R.id.btn_ok);
		mbtnCancel = (Button) findViewById(R.id.btn_cancel);

		mbtnOk.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	/**
	 * Set this before the user can press OK, because onClick calls it unconditionally.
	 */
	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		mPositiveButtonListener = listener;
	}

	@Override
	public void onClick(View v) {

		if (v == mbtnCancel) {

			dismiss();
		} else if (v == mbtnOk) {
			// The dialog stays visible while the callback runs, and dismiss follows it.
			mPositiveButtonListener.onClick(this, 0);
			dismiss();
		}
	}
}
