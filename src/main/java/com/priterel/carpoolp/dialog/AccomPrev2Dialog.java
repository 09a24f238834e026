/*
 * Shows a bottom-anchored picker dialog with one wheel for choosing a seat or person count from a
 * caller-supplied list of strings. The constructor sets up the window, builds the wheel from the
 * list, and then pre-selects the entry that matches the first character of the given count string.
 * The OK button reports the chosen list index to a registered StateComListener.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.Util_Ui;

import java.util.ArrayList;

public class AccomPrev2Dialog extends Dialog implements View.OnClickListener {
	Context mContext;
	Button btn_prev, btn_ok;
	TextView tv_title;
	MaterialNumberPicker number_picker, number_picker2, number_picker3;

	ArrayList<String> alStr;

	/**
	 * Pre-selection runs after initResource, because getData writes to number_picker, which
	 * initResource looks up.
	 */
	public AccomPrev2Dialog(Context context, ArrayList<String> alStr2, String accom) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.popup_picker);

		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.windowAnimations = R.style.CustomDialogAnimation;
		wlmp.gravity = Gravity.BOTTOM;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		this.alStr = alStr2;
		initResource();
		getData(accom);
	}

	/**
	 * Compares only the first character of cnt with each list entry, so only one-character entries
	 * can ever match; for "3..." the wheel goes to the index of "3". If nothing matches, the wheel
	 * stays at index 0. An empty cnt makes substring throw.
	 */
	private void getData(String cnt) {
		String people = cnt.substring(0, 1);

		for (int i = 0; i < alStr.size(); i++) {
			if (people.equals(alStr.get(i))) {
				number_picker.setValue(i);
				break;
			}
		}
	}

	private void initResource() {
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		number_picker = (MaterialNumberPicker) findViewById(R.id.number_picker);
		number_picker2 = (MaterialNumberPicker) findViewById(R.id.number_picker2);
		number_picker2.setVisibility(View.GONE);
		number_picker3 = (MaterialNumberPicker) findViewById(R.id.number_picker3);
		number_picker3.setVisibility(View.GONE);
		number_picker.setMinValue(0);
		// The wheel holds indices 0 to size-1, not values, so alStr must not be empty.
		number_picker.setMaxValue(alStr.size() - 1);
		number_picker.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
		number_picker.setTextColor(Color.argb(255, 49, 49, 49));

		number_picker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int pos) {
				// Each index is shown as its list entry followed by the people suffix.
				return alStr.get(pos).toString() + mContext.getString(R.string.people);
			}
		});
		number_picker.setWrapSelectorWheel(true);
		number_picker.setValue(0);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getString(R.string.sit_title));
	}

	public interface StateComListener {
		public void onState(int position);
	}

	StateComListener listener;

	public void setListener(StateComListener stateComL) {
		this.listener = stateComL;
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view is treated as OK. setListener must be called first, because the
		// index is reported without a null check.
		if (v == btn_prev) {
			dismiss();
		} else {
			dismiss();
			listener.onState(number_picker.getValue());
		}
	}
}
