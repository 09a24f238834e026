/*
 * Lets the user pick one of four fixed amounts with toggle buttons in a dialog anchored to the
 * bottom of the screen. Each toggle click first runs setPaySel so that at most one toggle stays
 * checked, then updates the shared pay field. The pay button hands that field to the setListener,
 * and cancel only closes the dialog.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ToggleButton;

import com.priterel.carpoolp.R;

public class SelPayDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    ToggleButton tbtn_1;
    ToggleButton tbtn_2;
    ToggleButton tbtn_3;
    ToggleButton tbtn_4;
    Button btn_pay_set;
    Button mbtnCancel;
    /**
     * Holds the selected amount: 1, 2, 5 or 10 for the first to fourth toggle, or 0 when none is
     * checked. It starts at 0.
     */
    int pay = 0;
    
    public SelPayDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        // Bottom gravity pins the dialog to the lower edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.popup_sel_pay);
        initResource();
    }

    public void initResource() {

        tbtn_1 = (ToggleButton)findViewById(R.id.tbtn_pay1);
        tbtn_2 = (ToggleButton)findViewById(R.id.tbtn_pay2);
        tbtn_3 = (ToggleButton)findViewById(R.id.tbtn_pay3);
        tbtn_4 = (ToggleButton)findViewById(R.id.tbtn_pay4);
        tbtn_1.setOnClickListener(this);
        tbtn_2.setOnClickListener(this);
        tbtn_3.setOnClickListener(this);
        tbtn_4.setOnClickListener(this);
        btn_pay_set = (Button)findViewById(R.id.btn_pay);
        btn_pay_set.setOnClickListener(this);
        mbtnCancel = (Button) findViewById(R.id.btn_cancel);
        mbtnCancel.setOnClickListener(this);
        
    }    
    
    /**
     * Makes the toggles act as a single-choice group. The tapped toggle gets white text if checked
     * and light gray if not, and every other toggle is unchecked and grayed. For example, with the
     * first toggle on, tapping the third turns the third on in white and turns the first off.
     */
    public void setPaySel(ToggleButton tbtn){
        if(tbtn.isChecked()){
            tbtn.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            tbtn.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        // The shown callers pass one of the four fields, so this identity check picks out the
        // tapped toggle.
        if(tbtn != tbtn_1){
            tbtn_1.setChecked(false);
            tbtn_1.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        if(tbtn != tbtn_2){
            tbtn_2.setChecked(false);
            tbtn_2.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        if(tbtn != tbtn_3){
            tbtn_3.setChecked(false);
            tbtn_3.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        if(tbtn != tbtn_4){
            tbtn_4.setChecked(false);
            tbtn_4.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
    }
    
    public interface setListener {
        public void pay(int pay);
    }

    private setListener thepay = null;

    public void set(setListener set) {
        thepay = set;
    }
    
    @Override
    public void onClick(View v) {
        if (v == mbtnCancel) {
            dismiss();
        } else if (v == btn_pay_set){
            // set must have been called before the pay button is tapped, because the listener is
            // called here without a null check.
            thepay.pay(pay);
            Log.d("payment", ":"+pay);
            dismiss();
        }else if(v == tbtn_1){
            setPaySel(tbtn_1);
            // A ToggleButton flips its checked state before its click listener runs, so isChecked
            // here reads the new state. Tapping a checked toggle again unchecks it and resets pay
            // to 0.
            if(tbtn_1.isChecked()){
                pay = 1;
            }else{
                pay = 0;
            }
        }else if(v == tbtn_2){
            setPaySel(tbtn_2);
            if(tbtn_2.isChecked()){
                pay = 2;
            }else{
                pay = 0;
            }
        }else if(v == tbtn_3){
            setPaySel(tbtn_3);
            if(tbtn_3.isChecked()){
                pay = 5;
            }else{
                pay = 0;
            }
        }else if(v == tbtn_4){
            setPaySel(tbtn_4);
            if(tbtn_4.isChecked()){
                pay = 10;
            }else{
                pay = 0;
            }
        }
    }
}
