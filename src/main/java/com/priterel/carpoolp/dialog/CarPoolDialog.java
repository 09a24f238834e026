/*
 * Shows one shared popup layout for many app situations, chosen by an integer type code. A caller
 * builds the dialog, registers positive and negative DialogInterface listeners, then calls
 * setType, which stores the code and runs dialogs() to fill the message text, set the button
 * labels and choose which of the two panels is visible. Clicks go through onClick, which branches
 * on the same stored type to decide which listener fires and whether the dialog closes. The code
 * given to setType therefore governs both the look and the click behaviour. Types with no click
 * branch of their own just close when mbtnNo is pressed.
 */
package com.priterel.carpoolp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.carpoolp.LoginActivity;
import com.priterel.carpoolp.R;

public class CarPoolDialog extends Dialog implements View.OnClickListener {

	/**
	 * Used to read resources and, for SET_LOC and RELOGIN, cast to an Activity and finished, so
	 * those two types need an Activity context.
	 */
	public Context mContext;
	/**
	 * mbtnOk and mbtnNo belong to the message panel. mbtnOk starts hidden, so mbtnNo is the lone
	 * button for one-button types.
	 */
	Button mbtnOk, mbtnNo;
	/**
	 * The second pair belongs to the popup panel, which only the PUSH and PUSH_PICKUP types show.
	 */
	Button mbtnOk2, mbtnNo2;
	TextView tv_msg;
	TextView tv_1, tv_2, tv_name, tv_title;
	/**
	 * Set only by the two- and three-argument constructors and otherwise null. They are read only
	 * when formatting text for types such as PUSH_PICKUP, PUSH_DENY, PUSH_CANCEL and NO_RESPONCE.
	 */
	String name;
	String destination;

	LinearLayout popup;
	LinearLayout reg_dialog;
	/**
	 * Current type code, written by setType and read again on every click, so it must be set
	 * before the user can press anything.
	 */
	int type;

	/**
	 * Type codes passed to setType. Values skip numbers (32 jumps to 38, 47 goes on to 51, then
	 * 502), and some codes share a message, e.g. LIMIT and ERR_405 both show day_limit.
	 */
	public static final int EXIT = 0;
	public static final int PUSH = 1;
	public static final int SET_LOC = 2;
	public static final int PUSH_PICKUP = 3;
	public static final int PUSH_DENY = 4;
	public static final int PUSH_CANCEL = 5;
	public static final int ERROR_GPS = 6;
	public static final int NO_RESPONCE = 7;
	public static final int CANCEL_ASK = 8;
	public static final int NO_CASH = 9;
	public static final int LOG_FAIL = 10;
	public static final int ID_SAME = 11;
	public static final int PW_FAIL = 12;
	public static final int SET_END = 13;
	public static final int SET_CANCEL = 14;
	public static final int PUSH_END = 15;
	public static final int EXPLANATION = 16;
	public static final int UPDATE_FORCE=17;
	public static final int UPDATE=18;
	public static final int PERMISSIONPLEASE=19;
	public static final int NO_SET=20;
	public static final int END_ASK=21;
	public static final int CANCEL_ASK2=22;
	public static final int END=23;
	public static final int RELOGIN=24;
	public static final int SERVER_FAIL=25;
	public static final int NO_SEAT=26;
	public static final int LIMIT=27;
	public static final int TODAY_SET=28;
	public static final int ERR_104=29;
	public static final int ERR_404=30;
	public static final int LOG_FAIL2 = 31;
	public final static int ERR_405 = 32;
	public static final int ERR_106 = 38;

	public static final int NO_PHONE = 40;
	public static final int NO_NAME = 41;
	public static final int NO_PW = 42;
	public static final int NO_PW_CK = 43;
	public static final int NO_CAR_NUMB = 44;
	public static final int NO_CAR_COLOR = 45;
	public static final int NO_CAR_TYPE = 46;
	public static final int MIN_PASSWORD_NOT = 47;

	public static final int PAYCHECK = 48;
	public static final int PUB_12HOURAFTER = 49;
	public static final int REFUND_0 = 50;

	public static final int REFUND_WECHAT = 51;

	public static final int ERR_502 = 502;

	/**
	 * Both default to null and onClick calls them without a check. Every type whose branch invokes
	 * a listener needs that listener registered before the dialog can be clicked.
	 */
	private DialogInterface.OnClickListener mPositiveButtonListener = null;
	private DialogInterface.OnClickListener mNegativeButtonListener = null;

	/**
	 * Swapping in another handler replaces the default one below that closes the dialog on message
	 * 0.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Default handler, bound to the looper of the thread that builds the dialog. A message with
	 * what == 0 dismisses the dialog; any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismiss();
				break;
			}
		};
	};

	/**
	 * Storing the type and rebuilding the views happen in one step, and dialogs() never resets
	 * earlier changes. Calling this twice stacks them, e.g. SET_LOC then NO_CASH leaves mbtnOk
	 * visible.
	 */
	public void setType(int type) {
		this.type = type;
		dialogs();
	}

	/**
	 * All three constructors share this setup. requestWindowFeature must precede setContentView,
	 * because Android rejects window features requested after content is added.
	 */
	public CarPoolDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_dialog);
		initResource();
	}

	public CarPoolDialog(Context context, String name) {
		super(context);
		mContext = context;
		this.name = name;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_dialog);
		initResource();
	}

	public CarPoolDialog(Context context, String name, String destination) {
		super(context);
		mContext = context;
		this.name = name;
		this.destination = destination;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_dialog);
		initResource();
	}

	/**
	 * Starts in the one-button state: mbtnOk hidden and mbtnNo labelled with the plain ok string.
	 * dialogs() overrides this for two-button types.
	 */
	private void initResource() {
		popup = (LinearLayout) findViewById(R.id.popup);
		reg_dialog = (LinearLayout) findViewById(R.id.reg_dialog);

		tv_msg = (TextView) findViewById(R.id.tv_msg);
		mbtnOk = (Button) findViewById(R.id.btn_ok);
		mbtnOk.setOnClickListener(this);
		mbtnNo = (Button) findViewById(R.id.btn_cancel);
		mbtnNo.setOnClickListener(this);

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mbtnOk2 = (Button) findViewById(R.id.btn_ok1);
		mbtnOk2.setOnClickListener(this);
		mbtnNo2 = (Button) findViewById(R.id.btn_cancel1);
		mbtnNo2.setOnClickListener(this);

		mbtnOk.setVisibility(View.GONE);
		mbtnNo.setText(mContext.getResources().getString(R.string.ok));
	}

	/**
	 * Chained comparisons on type, so only the first match runs. Two-button types show mbtnOk and
	 * relabel both buttons, e.g. CANCEL_ASK uses ok2/cancel2 and UPDATE_FORCE uses ok3/cancel3.
	 * Codes with no branch, such as EXIT, keep the default layout with no message set.
	 */
	public void dialogs() {
		// PUSH and PUSH_PICKUP hide the message panel and show the popup panel, whose buttons are
		// mbtnOk2 and mbtnNo2.
		if (type == PUSH) {
			reg_dialog.setVisibility(View.GONE);
			popup.setVisibility(View.VISIBLE);
			// Uses a fixed text rather than the name field.
			tv_name.setText("김갑돌");
		} else if (type == SET_LOC) {
			// setText, unlike setTitle, does not force tv_msg visible, so it relies on the
			// layout's own visibility.
			setText(mContext.getResources().getString(R.string.set_loc_on));
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.set));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel));
		} else if (type == PUSH_PICKUP) {
			reg_dialog.setVisibility(View.GONE);
			popup.setVisibility(View.VISIBLE);
			// Fills destination into the title_destination format string, and the name line shows
			// the constructor's name.
			tv_title.setText(String.format(mContext.getResources().getString(R.string.title_destination), destination));
			tv_name.setText(name);
		} else if (type == PUSH_DENY) {
			setTitle(name);
		} else if (type == PUSH_CANCEL) {
			setTitle(name);
		} else if (type == ERROR_GPS) {
			setTitle(String.format(mContext.getResources().getString(
					R.string.error_gps)));
		} else if (type == NO_RESPONCE) {
			// Inserts name into the no_responce format string.
			setTitle(String.format(mContext.getResources().getString(
					R.string.no_responce), name));
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		} else if (type == CANCEL_ASK) {
			setTitle(R.string.cancel_ask);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		} else if (type == NO_CASH) {
			setTitle(R.string.no_cash);
		} else if (type == LOG_FAIL) {
			setTitle(R.string.login_fail);
		} else if (type == ID_SAME) {
			setTitle(R.string.id_same);
		} else if (type == PW_FAIL) {
			setTitle(R.string.pw_fail);
		} else if (type == SET_END) {
			setTitle(R.string.set_end);
		} else if (type == SET_CANCEL) {
			setTitle(R.string.set_cancel);
		} else if (type == PUSH_END) {
			setTitle(R.string.push_end);
		}else if (type == EXPLANATION) {
			setTitle(R.string.explanation);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		}else if (type == UPDATE) {
			setTitle(R.string.update);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		}
		else if (type == UPDATE_FORCE) {
			setTitle(R.string.update_force);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok3));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel3));
		} else if (type == PERMISSIONPLEASE) {
			setTitle(R.string.permission);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		}else if (type == NO_SET ) {
			setTitle(R.string.no_set);
		} else if (type == END_ASK) {
			setTitle(R.string.get_end);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		} else if (type == CANCEL_ASK2) {
			setTitle(R.string.get_cancel);
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok2));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel2));
		} else if (type ==END) {
			setTitle(R.string.app_ed);
		}else if(type==RELOGIN){
			setTitle(R.string.login_plz);
		}else if(type==SERVER_FAIL){
			setTitle(R.string.server_fail);
		}else if(type==NO_SEAT){
			setTitle(R.string.no_sit);
		}else if(type==LIMIT){
			setTitle(R.string.day_limit);
		}else if(type==TODAY_SET){
			setTitle(R.string.popup_publish);
		}else if(type==ERR_104){
			setTitle(R.string.err_0104);
		}else if(type==ERR_404){
			setTitle(R.string.err_0404);
		}else if(type==LOG_FAIL2){
			setTitle(R.string.login_fail2);
		}else if (type==ERR_405) {
			setTitle(R.string.day_limit);
		}else if(type==ERR_106){
			setTitle(R.string.area_error);
		}else if (type==NO_PHONE){
			setTitle(R.string.empty_join_phone);
		}else if (type==NO_NAME){
			setTitle(R.string.empty_join_name);
		}else if (type==NO_PW){
			setTitle(R.string.empty_join_pw);
		}else if (type==NO_PW_CK){
			setTitle(R.string.empty_join_pwck);
		}else if (type==NO_CAR_NUMB){
			setTitle(R.string.empty_join_car_numb);
		}else if (type==NO_CAR_COLOR){
			setTitle(R.string.empty_join_car_color);
		}else if (type==NO_CAR_TYPE){
			setTitle(R.string.empty_join_car_type);
		}else if (type==MIN_PASSWORD_NOT){
			setTitle(R.string.password_word_6);
		}else if (type == PAYCHECK){
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(mContext.getResources().getString(R.string.ok));
			mbtnNo.setText(mContext.getResources().getString(R.string.cancel));
			setTitle(R.string.paycheck);
		}else if (type == PUB_12HOURAFTER){
			// Unlike the other two-button types, this one sets labels by resource id and
			// explicitly makes mbtnNo visible.
			setTitle(getContext().getString(R.string.longtime));
			mbtnOk.setVisibility(View.VISIBLE);
			mbtnOk.setText(R.string.list_cancel);
			mbtnNo.setVisibility(View.VISIBLE);
			mbtnNo.setText(R.string.close);
		}else if(type == ERR_502){
			setTitle(R.string.err_502);
		}else if(type == REFUND_WECHAT){
			setTitle(R.string.refund_wechat);
		}else if(type == REFUND_0){
			setTitle(R.string.refund_0);
		}
	}

	/**
	 * Overrides Dialog.setTitle so every message lands in tv_msg inside the custom layout. The
	 * real window title is removed by FEATURE_NO_TITLE.
	 */
	@Override
	public void setTitle(int title_id) {
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText(title_id);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_msg.setVisibility(View.VISIBLE);
		tv_msg.setText(title);
	}

	/**
	 * Changes only the text and leaves tv_msg's visibility as it is.
	 */
	public void setText(CharSequence text) {
		tv_msg.setText(text);
	}

	public void setPositiveButton(DialogInterface.OnClickListener pListener) {
		mPositiveButtonListener = pListener;
	}

	public void setmNegativeButtonListener(DialogInterface.OnClickListener pListener) {
		mNegativeButtonListener = pListener;
	}

	/**
	 * Dispatches first on the stored type, then on the pressed button. Listeners always receive
	 * which = 0, so one listener shared by both buttons cannot tell them apart by that argument.
	 * Each listener runs before dismiss(), while the dialog is still showing.
	 */
	@Override
	public void onClick(View v) {
		if (type == PUSH) {
			if (v == mbtnOk2) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo2) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == SET_LOC) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				// Cancelling location setup finishes the host Activity, which requires mContext to
				// be an Activity.
				Activity activity = (Activity) mContext;
				activity.finish();
				dismiss();
			}
		} else if (type == PUSH_PICKUP) {
			if (v == mbtnOk2) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo2) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == PUSH_DENY) {
			if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == PUSH_CANCEL) {
			if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == NO_RESPONCE) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == CANCEL_ASK) {
			// For CANCEL_ASK, EXPLANATION, UPDATE, END_ASK and CANCEL_ASK2, the negative button
			// only closes, so these types need only a positive listener.
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				dismiss();
			}
		} else if (type == NO_CASH) {
			if (v == mbtnNo) {
				dismiss();
			}
		} else if (type == SET_CANCEL) {
			// For SET_CANCEL, SET_END, PUSH_END, END and TODAY_SET, the only visible button is
			// mbtnNo, and it fires the positive listener.
			if (v == mbtnNo) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == SET_END) {
			if (v == mbtnNo) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == PUSH_END) {
			if (v == mbtnNo) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			}
		}else if (type == EXPLANATION) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				dismiss();
			}
		} else if (type == UPDATE) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				dismiss();
			}
		} else if (type == UPDATE_FORCE) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == PERMISSIONPLEASE) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == NO_SET) {
			if (v == mbtnNo) {
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		} else if (type == END_ASK) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				dismiss();
			}
		} else if (type == CANCEL_ASK2) {
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if (v == mbtnNo) {
				dismiss();
			}
		} else if (type ==END) {
			if (v == mbtnNo) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			}
		}else if(type ==RELOGIN){
			if (v == mbtnNo) {
				// Opens the login screen, then finishes the current Activity so back navigation
				// does not return to it.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				Activity activity = (Activity) mContext;
				activity.finish();
				dismiss();
			}
		}
		else if(type==TODAY_SET){
			if (v == mbtnNo) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			}
		}else if(type == PAYCHECK){
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if(v == mbtnNo){
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		}else if(type == PUB_12HOURAFTER){
			if (v == mbtnOk) {
				mPositiveButtonListener.onClick(this, 0);
				dismiss();
			} else if(v == mbtnNo){
				mNegativeButtonListener.onClick(this, 0);
				dismiss();
			}
		}
		else {
			// Any other type closes only on mbtnNo. mbtnOk and the popup buttons do nothing here.
			if (v == mbtnNo) {
				dismiss();
			}
		}
	}
}
