/*
 * Shows a bottom-anchored dialog with three wheels for day, hour and minute, each backed by its
 * own string list and holding list indices. initResource builds the wheels and their change
 * listeners. The caller then invokes getData with a date string to pre-select values and to apply
 * lower limits based on the current time. While the user scrolls, the day and hour listeners keep
 * raising or resetting the hour and minute minimums, so times earlier than now cannot be picked
 * for the first day. OK reports all three indices together to a StateComListener.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.Util_Ui;

import java.util.ArrayList;
import java.util.Calendar;

public class AccomPrevDialog extends Dialog implements View.OnClickListener {
	Context mContext;
	Button btn_prev, btn_ok;
	boolean isCheck;
	MaterialNumberPicker number_picker, number_picker2, number_picker3;

	ArrayList<String> alStr, alStr2, alStr3;

	public AccomPrevDialog(Context context, ArrayList<String> alStr, ArrayList<String> alStr2, ArrayList<String> alStr3, String date) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.popup_picker);

		WindowManager.LayoutParams wlmp = getWindow().getAttributes();

		wlmp.windowAnimations = R.style.CustomDialogAnimation;
		wlmp.gravity = Gravity.BOTTOM;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		this.alStr = alStr;
		this.alStr2 = alStr2;
		this.alStr3 = alStr3;

		initResource();
	}

	/**
	 * Must be called after construction, because the constructor does not pre-select anything.
	 * date needs at least 8 characters: day at 0-1, hour at 3-4, minute at 6-7.
	 */
	public void getData(String date) {
		String day, hour, minute;

		day = date.substring(0, 2);
		hour = date.substring(3, 5);
		minute = date.substring(6, 8);

		Log.e("getData", day + " " + hour + " " + minute);

		for (int i = 0; i < alStr.size(); i++) {
			if (day.equals(alStr.get(i))) {
				number_picker.setValue(i);
				break;
			}
		}

		for (int i = 0; i < alStr2.size(); i++) {
			// Reformatting through parseInt drops a leading zero, so "09" becomes "9" and can
			// match an unpadded list entry.
			hour = String.format("%d", Integer.parseInt(hour));
			System.out.println("hour" + hour + " " + i);
			if (hour.equals(alStr2.get(i))) {
				number_picker2.setValue(i);
				break;
			}
		}

		int tmpMinute = Integer.parseInt(minute);

		// If no entry equals the minute, the first index i with minute < i*10 is chosen. For
		// minute 35 the loop passes 0 to 3 and stops at index 4 because 35 < 40.
		for (int i = 0; i < alStr3.size(); i++) {
			minute = String.format("%d", Integer.parseInt(minute));
			System.out.println("minute" + minute + " " + i);
			if (minute.equals(alStr3.get(i))) {
				number_picker3.setValue(i);
				break;
			} else if (tmpMinute < i * 10) {
				number_picker3.setValue(i);
				break;
			}
		}

		Calendar c = Calendar.getInstance();
		int calHour = c.get(Calendar.HOUR_OF_DAY);
		int calMinute = c.get(Calendar.MINUTE);

		// A day containing the day1 string gets limits based on the clock, using the clock hour
		// directly as an hour index. At 14:23, cnt is 2, the hour minimum is 14, and if the parsed
		// hour is also 14 the minute minimum becomes index 3.
		if (day.contains(mContext.getString(R.string.day1))) {
			int cnt = calMinute / 10;

			if (cnt >= 5) {
				// From minute 50 on, no later ten-minute slot remains this hour, so the hour
				// minimum moves to the next hour, capped at the last index.
				number_picker2.setMinValue(Math.min(calHour + 1, alStr2.size() - 1));
				number_picker3.setMinValue(0);
			} else {
				number_picker2.setMinValue(calHour);
				if (calHour == Integer.parseInt(hour)) {
					number_picker3.setMinValue(cnt + 1);
				}
			}
		} else {
			// Other days allow the full range. The hour is then selected again, because raising a
			// NumberPicker minimum can clamp the current value upward.
			number_picker2.setMinValue(0);
			number_picker3.setMinValue(0);

			for (int i = 0; i < alStr2.size(); i++) {
				hour = String.format("%d", Integer.parseInt(hour));
				if (hour.equals(alStr2.get(i))) {
					number_picker2.setValue(i);
					break;
				}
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
		number_picker3 = (MaterialNumberPicker) findViewById(R.id.number_picker3);

		number_picker.setMinValue(0);
		number_picker.setMaxValue(alStr.size() - 1);
		number_picker.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
		number_picker.setTextColor(Color.argb(255, 49, 49, 49));
		number_picker.setWrapSelectorWheel(true);

		number_picker2.setMinValue(0);
		number_picker2.setMaxValue(alStr2.size() - 1);
		number_picker2.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
		number_picker2.setTextColor(Color.argb(255, 49, 49, 49));
		number_picker2.setWrapSelectorWheel(true);

		number_picker3.setMinValue(0);
		number_picker3.setMaxValue(alStr3.size() - 1);
		number_picker3.setTextSize(Util_Ui.convertDpToPixel(21, mContext));
		// Unlike the other two wheels, this one gets no text color.
		number_picker3.setWrapSelectorWheel(true);

		number_picker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int pos) {
				return alStr.get(pos).toString();
			}
		});

		number_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int oldNo, int newNo) {

				// Index 0 is handled as the current day. From minute 45 the hour minimum moves to
				// the next hour, or to 1 at hour 23 or later. Before minute 45 the wheel also
				// jumps to the current hour.
				if (newNo == 0) {

					Calendar c = Calendar.getInstance();
					int currentHour = c.get(Calendar.HOUR_OF_DAY);
					int currentMinute = c.get(Calendar.MINUTE);

					if (currentMinute >= 45) {
						if (currentHour >= 23) {
							number_picker2.setMinValue(1);

						} else {

							number_picker2.setMinValue(currentHour + 1);

						}

					} else {
						number_picker2.setMinValue(c.get(Calendar.HOUR_OF_DAY));
						number_picker2.setValue(c.get(Calendar.HOUR_OF_DAY));

					}

				} else {
					number_picker2.setMinValue(0);
					number_picker3.setMinValue(0);
				}
			}
		});

		number_picker2.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int pos) {
				return alStr2.get(pos).toString() + mContext.getString(R.string.hour);
			}
		});

		number_picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker arg0, int oldNo, int newNo) {

				Calendar c = Calendar.getInstance();
				int currentHour = c.get(Calendar.HOUR_OF_DAY);
				int currentMinute = c.get(Calendar.MINUTE);

				// The minute limit applies only when the first day and the current hour are both
				// selected. At 14:37 the tens count is 3, so the minute minimum becomes index 4.
				if ((number_picker.getValue() == 0) && (currentHour == newNo)) {

					int tmpMinute = currentMinute / 10;

					if (tmpMinute >= 5) {
						number_picker2.setMinValue(Math.min(currentHour + 1, alStr2.size() - 1));
						number_picker3.setMinValue(0);
					} else {
						number_picker3.setMinValue(tmpMinute + 1);
					}

				} else {
					number_picker3.setMinValue(0);
				}
			}
		});

		number_picker3.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int pos) {
				return alStr3.get(pos).toString() + mContext.getString(R.string.min);
			}
		});
	}

	/**
	 * Receives the day, hour and minute wheel indices, not the displayed strings.
	 */
	public interface StateComListener {
		public void onState(int position, int position2, int position3);
	}

	StateComListener listener;

	public void setListener(StateComListener stateComL) {
		this.listener = stateComL;
	}

	@Override
	public void onClick(View v) {
		if (v == btn_prev) {
			dismiss();
		} else {
			// OK dismisses the dialog first and then reports all three indices. setListener must
			// have been called, since there is no null check.
			dismiss();
			listener.onState(number_picker.getValue(), number_picker2.getValue(), number_picker3.getValue());
		}
	}
}
