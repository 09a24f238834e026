/*
 * Shows a title-less alert with a custom title, a message and a single button that closes it. The
 * title feature is removed, so both setTitle overloads write into the layout's own title view.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;

public class AlertDialog extends Dialog implements View.OnClickListener {
	Context mContext;
	Button mbtnCancel;
	TextView mtvTitle, mtvMsg;

	public AlertDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.popup_alert);
		initResource();
	}

	private void initResource() {
		mbtnCancel = (Button) findViewById(R.id.btn_cancel);
		mbtnCancel.setOnClickListener(this);

		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvMsg = (TextView) findViewById(R.id.tv_msg);
	}

	/**
	 * The text views exist only after initResource, which the constructor calls. setTitle and
	 * setMessage are therefore usable at any time after construction.
	 */
	@Override
	public void setTitle(int title) {
		mtvTitle.setText(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		mtvTitle.setText(title);
	}

	public void setMessage(int msg) {
		mtvMsg.setText(msg);
	}

	public void setMessage(CharSequence msg) {
		mtvMsg.setText(msg);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button closes the dialog, and it has no callback.
		if (v == mbtnCancel) {
			dismiss();
		}
	}
}
