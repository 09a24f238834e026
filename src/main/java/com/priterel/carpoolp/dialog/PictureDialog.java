/*
 * Shows a borderless two-button prompt with a settable title. It reports which button was tapped
 * to an optional btnClickListener and then closes itself. The constructor builds the window and
 * binds the views, so setText can be called right after construction.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.carpoolp.R;

public class PictureDialog extends Dialog implements
    View.OnClickListener{
    
    public final static int TYPE_BTN_1 = 0;
    public final static int TYPE_BTN_2 = 1;

    Context context;
    TextView tvTitle;
    Button btn_c;
    Button btn_g;

    private btnClickListener mBtnClickListener;

    public PictureDialog(Context context) {
        super(context);
        this.context = context;
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        setContentView(R.layout.picturedialog);
        initResource();
    }

    private void initResource() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btn_c = (Button)findViewById(R.id.btn_c);
        btn_c.setOnClickListener(this);
        btn_g = (Button)findViewById(R.id.btn_g);
        btn_g.setOnClickListener(this);
    }

    public void setText(String strTitle) {
        tvTitle.setText(strTitle);
    }

    /**
     * Passing null turns both buttons into plain close buttons, since onClick checks for a
     * listener before calling it.
     */
    public void setbtnClickListener(btnClickListener listener) {
        mBtnClickListener = listener;
    }

    public interface btnClickListener {

        public void onButton0();

        public void onButton1();
    }

    @Override
    public void onClick(View v) {
        // btn_g maps to onButton0 and btn_c maps to onButton1. In both cases the dialog is
        // dismissed after the callback, even when no listener was set.
        if (v.equals(btn_g)) {
            if (mBtnClickListener != null) {
                mBtnClickListener.onButton0();
            } 
            dismiss();
        } else if (v.equals(btn_c)) {
            if (mBtnClickListener != null) {
                mBtnClickListener.onButton1();
            } 
            dismiss();
        }
    }

}
