/*
 * Runs the password-recovery screen as two server round trips through one shared WebProc. Tapping
 * the SMS button posts the phone number to the SMS endpoint, and a successful reply fills the auth
 * field from CarPoolDataManager. Tapping find posts the auth code and phone number to the find
 * endpoint, and a successful reply shows the new password from CarPoolDataManager in a dialog.
 * Replies come back through OnWebReturn, where the tag passed to SendWeb picks the branch, so the
 * tags in setSMS and setFindPw must match the strings compared there.
 */
package com.priterel.carpoolp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcFindPW_S0108;
import com.priterel.carpoolp.web.ProcSMS_S0107;
import com.priterel.carpoolp.web.SimpleDialog;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import java.util.HashMap;

//비밀번호 찾기
public class PwFindActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {

    //해더 레이아웃
    RelativeLayout back;
    //문자인증
    Button btn_phone;
    //인증번호입력
    Button btn_find;
    //폰번호
    EditText et_phone;
    //인증번호
    EditText et_auth;
    //이름
    EditText et_name;

    boolean isOk = false;

    /**
     * Each Proc object builds the parameter map for its request and parses that request's reply;
     * both are created in webInit, so init and webInit must run before any click reaches setSMS or
     * setFindPw.
     */
    ProcFindPW_S0108 mProcFindPw;
    ProcSMS_S0107 mProcSMS;

    CarPoolDataManager manager;

    /**
     * One WebProc serves both endpoints, which is why setSMS and setFindPw each call setURL again
     * right before SendWeb.
     */
    WebProc mWebProc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_findpw);
        init();
        webInit();
    }


    public void init() {

        manager = CarPoolDataManager.getIntance();

        back = (RelativeLayout)findViewById(R.id.back);
        btn_phone = (Button)findViewById(R.id.btn_phone);
        btn_find = (Button)findViewById(R.id.btn_find);

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_auth = (EditText)findViewById(R.id.et_auth);
        et_name = (EditText)findViewById(R.id.et_name);

        back.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_find.setOnClickListener(this);

    }

    public void webInit()
    {
        mWebProc = new WebProc(this,PwFindActivity.this,false);
        mProcFindPw = new ProcFindPW_S0108();
        mProcSMS = new ProcSMS_S0107();
    }



    public void setSMS()
    {
        String url = WEBDefine.URL + "/proc/utl/sms_sender.php";
        HashMap<String,String> parm;
        parm = mProcSMS.GetParm(et_phone.getText().toString());
        mWebProc.setURL(url);
        // The "sms" tag is what routes this reply to the SMS branch of OnWebReturn.
        mWebProc.SendWeb("sms", parm, "");
    }

    public void setFindPw() {
        String url = WEBDefine.URL + "/proc/account/consumer/find.php";
        HashMap<String,String> parm;
        // GetParm takes the auth code first and the phone number second, the reverse of the order
        // on screen.
        parm = mProcFindPw.GetParm(et_auth.getText().toString(), et_phone.getText().toString());
        mWebProc.setURL(url);
        mWebProc.SendWeb("find_password", parm, "");
    }

    @Override
    public void onClick(View v) {
        if (v == back)
        {
            finish();
        }
        else if (v == btn_phone)
        {
            setSMS();
        }
        else if (v == btn_find)
        {

            // An empty auth field never reaches the server; only a toast is shown and no request
            // is made.
            if (!et_auth.getText().toString().equals(""))
            {
                setFindPw();
            }
            else
            {
                Toast.makeText(this,R.string.auth_ok,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void OnWebReturn(String tag, String data, boolean success, String err) {

        //문자인증 완료
        if (tag == "sms")
        {           //data 분석 성공시
            if (mProcSMS.Parsing(data))
            {
                Toast.makeText(this, R.string.auth_Go, Toast.LENGTH_SHORT).show();
                // The code is copied into et_auth from the value held by CarPoolDataManager, so
                // the user can go straight on to the find button.
                et_auth.setText(manager.getAuth_num());
            }
            //data 분석 실패시
            else
            {
                // E0121 : 입력 문자정보 에러
                if (data.contains("E0121"))
                {
                    Toast.makeText(this, R.string.auth_err, Toast.LENGTH_SHORT).show();
                }
                // E0122 : 전화번호 카운터 초과
                else if (data.contains("E0122"))
                {
                    Toast.makeText(this, R.string.auth_over, Toast.LENGTH_SHORT).show();
                }
                // 예상치못한 실패시
                else
                {
                    Toast.makeText(this, R.string.auth_err, Toast.LENGTH_SHORT).show();
                }
            }

        }
        else if(tag == "find_password")
        {
            if(mProcFindPw.Parsing(data))
            {
                SimpleDialog dialog = new SimpleDialog(this);
                // The password text is appended directly after the newpw label, with no separator
                // added here.
                dialog.setMessage(getString(R.string.newpw) + manager.getUpw());
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes first, then the new password is stored through
                        // setRefPw using this activity as the context.
                        finish();
                        CarPoolDataManager.setRefPw(PwFindActivity.this,manager.getUpw());
                    }
                });
                dialog.show();

            }
            //data 분석 실패시
            else
            {
                // Any reply that fails to parse shows the generic SERVER_FAIL dialog, and the
                // screen stays open.
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.SERVER_FAIL);
                dialog.show();
            }
        }
    }

    @Override
    public void OnWebReturnInBackground(String tag, String data) {

    }

}
