/*
 * Bottom-anchored, full-width payment sheet that shows an amount and lets the user choose between
 * two payment rows before paying. Tapping either row calls setWechat, which keeps the two toggles
 * opposite each other and records the choice in the public payment flag. The pay row fires the
 * positive listener, which can read payment, and then closes the sheet.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priterel.carpoolp.R;

public class EndPayDialog extends Dialog implements View.OnClickListener {
    LinearLayout btn_wallet;
    LinearLayout btn_wechat;
    ToggleButton cb_1, cb_2;
    LinearLayout mbtnPay;
    Button mbtnCancel;
    TextView tv_tax,tv_pay;
    /**
     * true means the WeChat row is selected. It starts true to match cb_1 being checked in
     * initResource.
     */
    public boolean payment = true;
    private DialogInterface.OnClickListener mPositiveButtonListener = null;
    Context mContext;
    double tax;
    public EndPayDialog(Context context, double tax) {
        super(context);
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full screen width and content height, anchored to the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.popup_endpay);
        // tax must be stored before initResource, which formats it into two text views.
        this.tax=tax;
        initResource();
    }

    public void initResource(){
        tv_tax=(TextView)findViewById(R.id.tv_tax);
        // One decimal place in the default locale, e.g. 12.34 shows as "12.3".
        tv_tax.setText(String.format("%.1f",tax));
        btn_wechat=(LinearLayout)findViewById(R.id.btn_wechat);
        btn_wallet=(LinearLayout)findViewById(R.id.btn_wallet);
        cb_1=(ToggleButton)findViewById(R.id.cb_1);
        cb_2=(ToggleButton)findViewById(R.id.cb_2);
        cb_1.setChecked(true);
        mbtnPay=(LinearLayout)findViewById(R.id.btn_pay);
        tv_pay = (TextView)findViewById(R.id.tv_pay);
        SpannableStringBuilder tv_s= new SpannableStringBuilder(String.format(
                mContext.getResources().getString(R.string.pay),tax));
        // Colours the text from character index 5 to the end. The formatted pay string must be at
        // least five characters long, or setSpan throws IndexOutOfBoundsException.
        tv_s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.light_blue)),5,tv_s.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_pay.setText(tv_s);
        mbtnCancel=(Button)findViewById(R.id.btn_cancel);

        btn_wechat.setOnClickListener(this);
        btn_wallet.setOnClickListener(this);
        mbtnPay.setOnClickListener(this);
        mbtnCancel.setOnClickListener(this);
    }

    /**
     * yes checks cb_1 and unchecks cb_2; false does the reverse, so exactly one toggle stays
     * checked.
     */
    public void setWechat(boolean yes){
        cb_1.setChecked(yes);
        cb_2.setChecked(!yes);
        payment=yes;
    }

    public void setPositiveButton(
            DialogInterface.OnClickListener pListener) {
        mPositiveButtonListener = pListener;
    }
    @Override
    public void onClick(View v) {
        if(v==mbtnCancel){
            dismiss();
        }
        else if(v==mbtnPay){
            // Requires setPositiveButton to have been called first. The listener runs before
            // dismiss, with which = 0.
            mPositiveButtonListener.onClick(this, 0);
            dismiss();
        }
        else if(v==btn_wechat){
            setWechat(true);
        }
        else if(v==btn_wallet){
            setWechat(false);
        }
    }
}
