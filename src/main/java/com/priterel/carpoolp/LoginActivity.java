/*
 * Runs the consumer login screen. On creation it may set up push, asks the server for the current
 * app version, and only when no newer version is reported does it apply the saved auto-login
 * settings and possibly log in at once. Both requests go through one WebProc, and their replies
 * arrive in OnWebReturnInBackground and OnWebReturn under the command strings "login" and
 * "update". A successful login stores the returned session values in CarPoolDataManager, logs into
 * IM chat with an ID built from those stored values, and opens MainScreenActivity. Any IM session
 * still open is logged out when the screen is created, and rImLogin holds back the new IM login
 * until that session is gone.
 */
package com.priterel.carpoolp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.igexin.sdk.PushManager;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.services.OpenPushService;
import com.priterel.carpoolp.services.PushService;
import com.priterel.carpoolp.services.Utils;
import com.priterel.carpoolp.web.ProcLogin_S0103;
import com.priterel.carpoolp.web.ProcStart;
import com.priterel.carpoolp.web.ProcUpdate_S0106;
import com.priterel.carpoolp.web.SendHttp;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;
import com.priterel.imchat.IMChatHelper;
import com.priterel.imchat.db.IMChatDBManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,WebProc.OnResultListener{

    private static final String TAG = "LoginActivity";
    Button btn_login, btn_join, btn_findpw;
    EditText tv_phone, et_pass;
    TextView tv_auto;
    LinearLayout ll_auto;
    ToggleButton cb_auto;
    /**
     * The one WebProc shared by the login and version requests. It is created in webInit, so
     * webInit must run before setUpdate or setLogin.
     */
    WebProc mWebProc;
    ProcLogin_S0103 mProcLogin;
    ProcStart mProcStart;
    ProcUpdate_S0106 mProcUpdate;
    CarPoolDataManager manager;
    /**
     * Boxed flag read from the "logout" intent extra. When true, the stored ID, password and
     * auto-login choice are wiped before the form is filled.
     */
    Boolean logout;

    /**
     * Created while the activity is being built, so rImLogin runs on the UI thread and can start
     * activities and call finish.
     */
    Handler handler = new Handler();
    /**
     * Waits for IM chat to be logged out before a new IM login. While isLoggedIn is true it
     * re-posts itself every 100 ms. Once it is false, it logs in, opens the main screen flagged as
     * new and finishes, which ends the polling.
     */
    Runnable rImLogin = new Runnable() {
        @Override
        public void run() {
            Log.e("rImLogin","ss");
            if(!IMChatHelper.getInstance().isLoggedIn()) {
                imchat_login();
                Intent intent = new Intent(LoginActivity.this, MainScreenActivity.class);
                intent.putExtra("isNew", true);
                startActivity(intent);
                finish();
            }else{
                handler.postDelayed(rImLogin,100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_login);
        Utils.APP_STATE = "1";
        manager = CarPoolDataManager.getIntance();
        // The push SDK is set up and the intent service registered only when no client ID is held
        // yet.
        if (manager.getClientid() == null) {
            PushManager.getInstance().initialize(this.getApplicationContext(), OpenPushService.class);
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushService.class);
        }
        // Views are bound and mWebProc is created before setUpdate, which sends through mWebProc
        // and whose reply writes to the bound views.
        init();
        webInit();

        // The version check is the first request. Auto-login waits for its reply, because starting
        // is only called from OnWebReturn.
        setUpdate();
        // Ends any IM session left from before, so that rImLogin can later see a logged-out state.
        imchat_logout();
    }

    /**
     * Applies the auto-login state to the form. A logout=true extra first clears the stored ID,
     * password and auto flag, so the check that follows then finds auto-login off. Otherwise, when
     * auto-login is stored, it fills the form from the stored values and sends a login without the
     * button being pressed.
     */
    public void starting() {
        logout = getIntent().getBooleanExtra("logout", false);
        if (logout) {
            CarPoolDataManager.setUid(this, "");
            CarPoolDataManager.setRefPw(this, "");
            cb_auto.setChecked(false);
            CarPoolDataManager.setRefLogAuto(this, false);
        }
        if (CarPoolDataManager.getRefLogAuto(this)) {
            cb_auto.setChecked(true);
            tv_phone.setText(CarPoolDataManager.getUid(LoginActivity.this));
            et_pass.setText(CarPoolDataManager.getRefPw(this));
            setLogin();
        } else {
            cb_auto.setChecked(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the screen becomes visible, this cancels the notification posted with ID 0 and
        // refreshes the form from the stored values. Unlike starting, it never sends a login.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        if (CarPoolDataManager.getRefLogAuto(this)) {
		    cb_auto.setChecked(true);
		    tv_phone.setText(CarPoolDataManager.getUid(LoginActivity.this));
		    et_pass.setText(CarPoolDataManager.getRefPw(this));
        } else {
		    cb_auto.setChecked( false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void init() {
        ll_auto = (LinearLayout) findViewById(R.id.ll_auto);

        tv_phone = (EditText) findViewById(R.id.tv_phone);
        tv_auto = (TextView) findViewById(R.id.tv_auto);
        btn_findpw = (Button) findViewById(R.id.btn_findpw);
        et_pass = (EditText) findViewById(R.id.et_pass);
        cb_auto = (ToggleButton) findViewById(R.id.cb_auto);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_join = (Button) findViewById(R.id.btn_join);

        ll_auto.setOnClickListener(this);
        btn_findpw.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_join.setOnClickListener(this);
    }

    public void webInit() {
		mWebProc = new WebProc(this, this, false);
		mProcLogin = new ProcLogin_S0103();
        mProcStart = new ProcStart();
        mProcUpdate= new ProcUpdate_S0106();
    }

    /**
     * Sends the typed phone and password, the stored ref ID and a fixed "1". The reply returns
     * under command "login". No empty-field check happens here; only the button handler checks.
     */
    public void setLogin() {
        String str = WEBDefine.URL + "/proc/account/consumer/login.php";
        HashMap<String, String> hash = mProcLogin.GetParm(
                tv_phone.getText().toString(),
                et_pass.getText().toString(),
                CarPoolDataManager.getRefid(this),
                "1"
        );

        mWebProc.setURL(str);
        mWebProc.SendWeb("login", hash, "");
    }

    /**
     * Queries the version endpoint with "1". The reply returns under command "update" and is
     * handled in OnWebReturn.
     */
    public void setUpdate() {
        String str = WEBDefine.URL + "/proc/ref/version.php";
        HashMap<String, String> hash = mProcUpdate.GetParm("1");
        mWebProc.setURL(str);
        mWebProc.SendWeb("update", hash, "");
    }

    @Override
    public void onClick(View v) {
        // Tapping the row flips the toggle, so the whole row works as the auto-login switch.
        if (v == ll_auto) {
            if (!cb_auto.isChecked()) {
                cb_auto.setChecked(true);
            } else {
                cb_auto.setChecked( false);
            }
        } else if (v == btn_login) {
            // Compares the raw text, so only a fully empty field is blocked. A field holding only
            // spaces is still sent.
            if (tv_phone.getText().toString().equals("")
                    || et_pass.getText().toString().equals("")) {
                Toast.makeText(this, getResources().getString(R.string.strange), Toast.LENGTH_SHORT).show();
            } else {
                setLogin();
            }
        } else if (v == btn_join) {
            startActivity(new Intent(this, JoinCusActivity.class));
        } else if (v == btn_findpw) {
            startActivity(new Intent(this, PwFindActivity.class));
        }
    }

    @Override
    public void OnWebReturn(String command, String data, boolean success,String errMsg) {
        if ("login" == command) {
            if (success) {
                // If the reply does not parse, nothing happens: no dialog, no stored values, no
                // navigation.
                if (mProcLogin.Parsing(data)) {

                    // Both branches store the typed ID and password. Only the stored auto-login
                    // flag follows the toggle, so the ID is stored even with auto-login off.
                    if (cb_auto.isChecked()) {
                        CarPoolDataManager.setRefLogAuto(this,true);
                        CarPoolDataManager.setUid(this,tv_phone.getText().toString());
                        CarPoolDataManager.setRefPw(this, et_pass.getText().toString());
                    } else {
                        CarPoolDataManager.setRefLogAuto(this,false);
                        CarPoolDataManager.setUid(this,tv_phone.getText().toString());
                        CarPoolDataManager.setRefPw(this, et_pass.getText().toString());
                    }

                    // These must be written before imchat_login, which reads the stored my-ID and
                    // user ID to build the IM username.
                    CarPoolDataManager.setLtk(this,manager.getLtk());
                    CarPoolDataManager.setPrefMyid(this,manager.getMyid());
                    CarPoolDataManager.setName(this,manager.getName());

                    CarPoolDataManager.setIMG(this,manager.getImg_url());
                    CarPoolDataManager.setIP(this,manager.getIp());
                    CarPoolDataManager.setPORT(this,manager.getPort());

                    // IM 로그인 시작
                    if(!IMChatHelper.getInstance().isLoggedIn()){
                        imchat_login();
                        Intent intent = new Intent(this, MainScreenActivity.class);
                        intent.putExtra("isNew", true);
                        startActivity(intent);
                        finish();
                    }else{
                        handler.postDelayed(rImLogin,100);
                    }
                }
            } else {
                // 로그인 에러
                if(data.contains("E0101")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.LOG_FAIL);
                    dialog.show();
                }
                else if(data.contains("E0105")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.LOG_FAIL2);
                    dialog.show();
                }
                else if(data.contains("E0106")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_106);
                    dialog.show();
                }
            }
        }
        else if("update" == command){
            // If the reply does not parse, the form is left as it is and starting never runs.
            if(mProcUpdate.Parsing(data)){

                // The server version is compared with the local VER parsed as a double. For
                // example, server 1.3 against local 1.2 leads to an update dialog, while an equal
                // or lower server version calls starting. With a newer version and an update value
                // other than "0" or "1", no dialog is shown and starting is skipped.
                if (manager.getVersion() > Double.parseDouble(WEBDefine.VER)) {
                    // Value "0" gives a dialog that cannot be cancelled. Both of its buttons end
                    // the process, and the positive one first opens the site URL from the reply.
                    if(manager.getUpdate().equals("0")){
                        CarPoolDialog dialog = new CarPoolDialog(this);
                        dialog.setType(CarPoolDialog.UPDATE_FORCE);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSite()));
                                startActivity(marketLaunch);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        dialog.setmNegativeButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        dialog.show();
                    } else if(manager.getUpdate().equals("1")){
                        CarPoolDialog dialog = new CarPoolDialog(this);
                        dialog.setType(CarPoolDialog.UPDATE);
                        dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(manager.getSite()));
                                startActivity(marketLaunch);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        dialog.show();
                    }
                }
                else{
                    starting();
                }
                // After every parsed version reply, including one that shows an update dialog,
                // this re-applies the logout extra and the stored auto-login state to the form. It
                // never sends a login itself.
                logout = getIntent().getBooleanExtra("logout", false);
                if (logout) {
                    CarPoolDataManager.setUid(this, "");
                    CarPoolDataManager.setRefPw(this, "");
                    cb_auto.setChecked(false);
                    CarPoolDataManager.setRefLogAuto(this, false);
                }
                if (CarPoolDataManager.getRefLogAuto(this)) {
                    cb_auto.setChecked(true);
                    tv_phone.setText(CarPoolDataManager.getUid(LoginActivity.this));
                    et_pass.setText(CarPoolDataManager.getRefPw(this));
                } else {
                    cb_auto.setChecked(false);
                }
            }
        }
    }

    @Override
    public void OnWebReturnInBackground(String command, String data) {
        // For a login reply that parses, this posts to the destination endpoint with mProcStart's
        // parameters and parses the reply into mProcStart. A login reply that fails to parse skips
        // the request.
        if(command == "login")
        {
            if (!mProcLogin.Parsing(data)) {
                return;
            }
            SendHttp sh = new SendHttp();
            data = sh.postHttpClientToString(WEBDefine.URL + "/proc/ref/destination.php", mProcStart.GetParm());
            mProcStart.Parsing(data);
        }
    }

    /**
     * Replaced by a new instance on every call to wechatShareText.
     */
    private IWXAPI api;

    /**
     * Sends str as plain text to a WeChat chat session, using the same text as the message
     * description.
     */
    public void wechatShareText(String str) {
        // text 초기화
        WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = str;

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxTextObject;
        wxMediaMessage.description = str;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }
    /**
     * Builds a transaction tag from the type and the current millisecond count. For example,
     * "text" gives "text" followed by the milliseconds, and a null type gives the milliseconds
     * alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void imchat_login(){

        // Without a network it shows a toast and returns without an IM login. The callers still
        // open the main screen afterwards.
        if (!EaseCommonUtils.isNetWorkConnected(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // The username is built from the values OnWebReturn stored just before, and the password
        // comes from LogicManager.
        final String myid = CarPoolDataManager.getPrefMyid(LoginActivity.this);
        final String uid = CarPoolDataManager.getUid(LoginActivity.this);
        final String currentUsername = LogicManager.getInstance().imchat_userNameFormat(myid, uid);
        final String currentPassword = LogicManager.getInstance().imchat_password();

        Log.d(TAG,"currentUsername: "+ currentUsername);

        // 채팅 DB를 닫고 현재 사용자 이름 설정
        IMChatDBManager.getInstance().closeDB();
        IMChatHelper.getInstance().setCurrentUserName(currentUsername);
        final long start = System.currentTimeMillis();

        Log.d(TAG,"EMClient.getInstance().login");
        // Login is asynchronous. The calling code has already started the main screen and finished
        // this one by the time these callbacks fire.
        EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.d(TAG,"login: onSuccess");
                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();


                if(!EMClient.getInstance().pushManager().updatePushNickname(
                        CarPoolDataManager.getName(LoginActivity.this))) {
                    Log.e(TAG, "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d(TAG,"login: onProgress");
            }

            @Override
            public void onError(int code, final String message) {
                Log.d(TAG,"login: onError: " + code);

                // The toast is posted to the UI thread from the SDK callback and joins the
                // not-logged-in string with the SDK's message.
                runOnUiThread(new Runnable() {
                    public void run() {
                        String str_login = getString(R.string.imchat_notlogin);
                        Toast.makeText(getApplicationContext(), str_login + " " + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no IM session exists. Otherwise it starts an asynchronous logout whose
     * callbacks only post empty runnables, so its completion is seen through rImLogin's isLoggedIn
     * polling.
     */
    private void imchat_logout() {
        if(!IMChatHelper.getInstance().isLoggedIn())
            return;

        IMChatHelper.getInstance().logout(true,new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void onError(int code, String message) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
