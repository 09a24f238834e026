/*
 * Shows a popup with no title bar and a transparent background, holding a message, an optional
 * title and one or two buttons. Callers set it up through the setters after construction and then
 * show it. Either button runs its listener and then always closes the dialog.
 */
package com.priterel.carpoolp.web;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;

/**
 * Inside this class the simple name OnClickListener resolves to the dialog listener inherited
 * through Dialog, which is why the view click interface is written out in full.
 */
public class SimpleDialog extends Dialog implements android.view.View.OnClickListener {
	private OnClickListener mPositiveButtonListener = null;
	private OnClickListener mNegativeButtonListener = null;

	Button mbtnOk, mbtnCancel;
	TextView mtvTitle, mtvMsg;

	Context mContext;

	public SimpleDialog(Context context) {
		super(context);
		mContext = context;

		// The no-title feature must be requested before setContentView. initResource must run
		// after it, because findViewById needs the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_simple);

		initResource();
	}

	private void initResource() {
		mbtnOk = (Button) findViewById(R.id.btn_ok);
		mbtnOk.setOnClickListener(this);

		mbtnCancel = (Button) findViewById(R.id.btn_no);
		mbtnCancel.setOnClickListener(this);
		// The cancel button starts hidden and only setNegativeButton reveals it, so by default the
		// dialog has one button.
		mbtnCancel.setVisibility(View.GONE);

		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvMsg = (TextView) findViewById(R.id.tv_msg);
	}

	public void setPositiveButton(int resId, OnClickListener listener) {
		mbtnOk.setText(resId);
		mPositiveButtonListener = listener;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mbtnOk.setText(text);
		mPositiveButtonListener = listener;
	}

	public void setNegativeButton(int resId, OnClickListener listener) {
		mbtnCancel.setVisibility(View.VISIBLE);
		mbtnCancel.setText(resId);
		mNegativeButtonListener = listener;
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mbtnCancel.setVisibility(View.VISIBLE);
		mbtnCancel.setText(text);
		mNegativeButtonListener = listener;
	}

	/**
	 * Both branches pass 0 as the which argument, so a listener shared by both buttons cannot tell
	 * them apart by that value. With a null listener the click only closes the dialog.
	 */
	public void onClick(View v) {
		if (v.equals(mbtnOk)) {
			if (mPositiveButtonListener != null) {
				mPositiveButtonListener.onClick(this, 0);
			}
			dismiss();
		} else if (v.equals(mbtnCancel)) {
			if (mNegativeButtonListener != null) {
				mNegativeButtonListener.onClick(this, 0);
			}
			dismiss();
		}
	}

	public void setMessage(int resId) {
		mtvMsg.setText(resId);
	}
	public void setMessage(String text) {
		mtvMsg.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		// Setting a title also forces the title view visible.
		mtvTitle.setVisibility(View.VISIBLE);
		mtvTitle.setText(resId);
	}

	@Override
	public void setTitle(CharSequence text) {
		mtvTitle.setVisibility(View.VISIBLE);
		mtvTitle.setText(text);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

}
