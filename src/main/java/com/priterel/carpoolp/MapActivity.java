/*
 * Shows a passenger's matched ride on a Baidu map, with the passenger's own position, the driver's
 * live car position and the distance between them, plus a panel of driver and trip details with
 * buttons to call, chat, cancel and pay. State lives in the shared CarPoolDataManager singleton.
 * The detail request (S0307) is answered in OnWebReturn, which then calls getData to fill the
 * panel, while setMarker reads the same singleton to redraw the map. A timer handler started in
 * onStart and stopped in onStop sends the passenger's location over the socket every five seconds;
 * socket LOCATION messages and GPS callbacks both trigger setMarker. Payment first posts to
 * fin.php; for in-app payment it then builds a signed WeChat order on a background task and hands
 * it to the WeChat app.
 */
package com.priterel.carpoolp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoolp.SOCKET.DefApp;
import com.priterel.carpoolp.SOCKET.SocketManager;
import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.dialog.EndPayDialog;
import com.priterel.carpoolp.dialog.WaitCancelDialog;
import com.priterel.carpoolp.items.BoardingDetailItem;
import com.priterel.carpoolp.items.CallDetailItem;
import com.priterel.carpoolp.items.DriverDetailItem;
import com.priterel.carpoolp.items.ListCurrentItem;
import com.priterel.carpoolp.items.Positionsitem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcDetail_S0307;
import com.priterel.carpoolp.web.ProcPayment_S0308;
import com.priterel.carpoolp.web.ProcPublishCancel_S0306;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;
import com.priterel.carpoolp.wxapi.MD5;
import com.priterel.carpoolp.wxapi.Util;
import com.priterel.imchat.ui.ChatActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Acts as the click listener for its own buttons, the GPS listener registered with
 * LocationApplication, the result listener passed to WebProc in initWeb, and the WeChat event
 * handler passed to handleIntent in CallPayment.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener,GpsChangeListener,WebProc.OnResultListener, IWXAPIEventHandler {

    Button btn_call;
    TextView btn_setandpay, btn_cancel;
    ImageView btn_im;
    CircleImageView iv_photo;
    TextView tv_dist, tv_name, tv_start, tv_des, tv_gender, tv_driver_info, tv_time;
    TextView tv_road;

    RelativeLayout back;

    /**
     * Mirrors DefApp.LOCATION so that mHandler's switch matches the code SocketManager posts to
     * the handler it was given in onCreate.
     */
    public static final int LOCATION = DefApp.LOCATION;
    LocationApplication aplication;
    /**
     * Passenger position, rebuilt from LocationApplication on every setMarker; it is set to null
     * when both coordinates are exactly 0, which the code treats as having no fix yet.
     */
    LatLng latLng;
    /**
     * Driver car position. Once set, nothing in this class resets it to null, so the last known
     * driver marker (option2/textOption2) is drawn again on every later redraw.
     */
    LatLng point2;
    OverlayOptions option2;
    OverlayOptions textOption2;
    /**
     * Driver position copied from CarPoolDataManager when a LOCATION message arrives; setMarker
     * uses it before falling back to the manager's stored item.
     */
    Positionsitem positionsitem;
    SocketManager socketManager;

    /**
     * Overlays for one redraw. setMarker clears it together with the map and hands the whole list
     * to a single addOverlays call, so the list and the map hold the same set.
     */
    private ArrayList<OverlayOptions> options = new ArrayList<>();

    /**
     * True means the next setMarker should recentre the camera on the passenger; setMarker sets it
     * back to true when the passenger has drifted more than 5 m from point1locponit.
     */
    boolean isStart = true;
    /**
     * Anchor point of the last recentring, compared against the current position to measure drift.
     */
    Location point1locponit = new Location("point A");
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Only assigned here, so the drift check in setMarker always runs.
     */
    private boolean touchingmap = false;

    /*******payment*******/
    private boolean mIsPayment;
    private IWXAPI api;
    /**
     * Fare plus bonus, set in setProcPayment_S0308 before CallPayment reads it; CallPayment
     * multiplies it by 100 for total_fee.
     */
    private double dPay = 1;
    private Util util;

    private Handler locHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                options.clear();
                BDLocation location = msg.getData().getParcelable("loc");
                msg.getData().getInt("iscalculate");

                // Marker
                LatLng myLatLng = new LatLng((float) aplication.latitude, (float) aplication.longitude);
                if (aplication.latitude == 0 && aplication.longitude == 0)myLatLng = null;

                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.drawable.posi_pass_icon);

                MarkerOptions ooA = new MarkerOptions().position(myLatLng)
                        .icon(bd).title(getResources().getString(R.string.my_place));
                options.add(ooA);

                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(myLatLng));

            }catch (Exception e){

            }
        }
    };


    /**
     * Receives messages from SocketManager (wired in onCreate); only LOCATION is handled and every
     * other code is ignored.
     */
    public Handler mHandler = new Handler() {


        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case LOCATION:

                    CarPoolDataManager intance = CarPoolDataManager
                            .getIntance();

                    positionsitem = null;
                    // Replaces the cached driver position with the manager's newest one before
                    // setMarker redraws.
                    positionsitem = intance.getPositionsitem();

                    setMarker();

                    break;
            }
        };
    };

    WebProc mWebProc;
    /** 예약 취소 **/
    ProcPublishCancel_S0306 mProcPublishCancel_S0306;
    /** 예약 확인 **/
    ProcDetail_S0307 mProcDetail_S0307;
    /** 결재 처리 **/
    ProcPayment_S0308 mProcPayment_S0308;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 on

        setContentView(R.layout.activity_drivermatch);

        // Must follow setContentView, because init looks up views in that layout.
        init();

        mMapView = (MapView) findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Zoom is set before centring; newLatLng only moves the centre and keeps this zoom level.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));

        aplication = LocationApplication.getInstance();
        // The float casts drop precision from the double coordinates; setMarker uses the same
        // casts, so the two positions agree.
        latLng = new LatLng((float) aplication.latitude, (float) aplication.longitude);

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

        // This marker only goes into options. setMarker, first run from the timer start in
        // onStart, clears options and rebuilds them before anything is drawn.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.posi_pass_icon);
        MarkerOptions ooA = new MarkerOptions().position(latLng).icon(bd).title(getResources().getString(R.string.my_place));
        options.add(ooA);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

        aplication.setGpsChangeListener(this);

        initWeb();

        // SocketManager is shared; pointing its context and handler at this activity routes
        // location messages into mHandler, and onDestroy calls exit on it.
        socketManager = socketManager.getInstance(MapActivity.this);
        socketManager.setContext(MapActivity.this);
        socketManager.set_handler(mHandler);

        initGPS();

        chkGpsService();

        // Set here and cleared in onDestroy, so other code can read from LocationApplication
        // whether this screen is still alive.
        LocationApplication.getInstance().isMapActivityTop = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again (for example after returning from the
        // dialer or chat), so the timer restarts and the detail is fetched again.
        tHandler.sendEmptyMessage(MSG_START_TIMER);
        setProcDetail_S0307();
    }

    private void initGPS()
    {
        aplication = LocationApplication.getInstance();
        aplication.onStarting();
        aplication.setGpsChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only removes pending MSG_UPDATE_TIMER messages, which ends the five-second send loop
        // until the next onStart.
        tHandler.sendEmptyMessage(MSG_STOP_TIMER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketManager.exit();
        LocationApplication.getInstance().isMapActivityTop = false;
    }

    /**
     * One WebProc serves all three requests. Each sender calls setURL just before SendWeb, and the
     * action tag passed to SendWeb is what OnWebReturn switches on.
     */
    private void initWeb() {
        mWebProc = new WebProc(this, this, false);
        mProcPublishCancel_S0306 = new ProcPublishCancel_S0306();
        mProcDetail_S0307 = new ProcDetail_S0307();
        mProcPayment_S0308 = new ProcPayment_S0308();
    }

    /**
     * Posts the login token and boarding index to publish_cancel.php; the reply comes back under
     * "publishcancel", which leaves for the main screen on success.
     */
    public void setProcPublishCancel_S0306(){

        String sURL = WEBDefine.URL + "/proc/consumer/publish_cancel.php";
        CarPoolDataManager intance = CarPoolDataManager
                .getIntance();
        HashMap<String, String> params = mProcPublishCancel_S0306.GetParm(
                CarPoolDataManager.getLtk(this),
                intance.getIdx_boarding()
        );

        mWebProc.setURL(sURL);
        mWebProc.SendWeb("publishcancel", params, "");
    }

    /**
     * Posts the token, call index and boarding index to detail.php. After a successful parse,
     * OnWebReturn calls getData, which reads the driver and call items from CarPoolDataManager.
     */
    public void setProcDetail_S0307() {

        String sURL = WEBDefine.URL + "/proc/consumer/detail.php";
        CarPoolDataManager intance = CarPoolDataManager
                .getIntance();
        HashMap<String, String> params = mProcDetail_S0307.GetParm(
                CarPoolDataManager.getLtk(this),
                intance.getIdx_call(),
                intance.getIdx_boarding()
        );
        mWebProc.setURL(sURL);
        mWebProc.SendWeb("detail", params, "");
    }

    /**
     * Precondition: the boarding detail item is non-null, which onClick checks before showing the
     * pay dialogs. The server gets code "1" when isPayment is true and "2" otherwise, and the
     * amount as pay plus bonus in text; for example 10.0 and 2.0 give "12.0".
     */
    public void setProcPayment_S0308(boolean isPayment) {
        mIsPayment = isPayment;

        String sURL = WEBDefine.URL + "/proc/consumer/fin.php";
        CarPoolDataManager intance = CarPoolDataManager
                .getIntance();
        BoardingDetailItem item = intance.getBoardingDetailItem();
        // dPay must be updated here, because the WeChat order built later in CallPayment reads it
        // instead of the item.
        dPay = item.getPay() + item.getBonus();
        HashMap<String, String> params;
        if (mIsPayment) {
            params = mProcPayment_S0308.GetParm(
                    CarPoolDataManager.getLtk(this),
                    intance.getIdx_call(),
                    intance.getIdx_boarding(),
                    "1"
                    ,item.getPay()+item.getBonus()+""
            );
        } else {
            params = mProcPayment_S0308.GetParm(
                    CarPoolDataManager.getLtk(this),
                    intance.getIdx_call(),
                    intance.getIdx_boarding(),
                    "2"
                    ,item.getPay() + item.getBonus() + ""
            );
        }
        mWebProc.setURL(sURL);
        mWebProc.SendWeb("payment", params, "");
    }

    /**
     * Uses the system display density and truncates the result; for example, 16 dp at density 2.75
     * gives 44 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;

    }

    /**
     * Also assigns tv_count, which is declared further down; getData and imchat_getData need it,
     * so init must run before the first detail reply arrives.
     */
    public void init() {

        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);

        tv_dist = (TextView) findViewById(R.id.tv_dist);
        tv_driver_info = (TextView) findViewById(R.id.tv_driver_info);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_road = (TextView) findViewById(R.id.tv_road);

        btn_setandpay = (Button) findViewById(R.id.btn_setandpay);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_call = (Button) findViewById(R.id.btn_call);

        btn_im = (ImageView) findViewById(R.id.btn_im);
        tv_count = (TextView) findViewById(R.id.tv_count);


        back = (RelativeLayout) findViewById(R.id.back);

        btn_setandpay.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_call.setOnClickListener(this);
        btn_im.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    public void setCarInfo(String number, String color, String name) {
        // Joins the three values with commas, so ("A123", "white", "sedan") shows as
        // "A123,white,sedan".
        String text = number + "," + color + "," + name;
        tv_driver_info.setText(text);
    }

    /**
     * ImgTask downloads or loads the cached photo off the UI thread and sets it on iv_photo when
     * done.
     */
    public void setPhoto(String string) {
        ImgTask task = new ImgTask();
        task.setImageView(iv_photo);
        task.execute(string);



    }


    /**
     * 1 and 2 pick the gender strings; any other value hides the view.
     */
    public void setGender(int x) {
        if (x == 1) {
            tv_gender.setText(getResources().getString(R.string.male));
        } else if (x == 2) {
            tv_gender.setText(getResources().getString(R.string.female));
        }else {
            tv_gender.setVisibility(View.GONE);
        }
    }

    /**
     * Above 1000 m the value is shown in kilometres with one decimal (1534 becomes " 1.5km");
     * otherwise it is shown in metres (850.26 becomes " 850.3m", and exactly 1000 stays "
     * 1000.0m"). The format follows the default locale.
     */
    public void setDis(double x) {
        if (x > 1000) {
            String text;
            text = String.format("%.1f", x / 1000);
            tv_dist.setText(" " + text + "km");

        } else {
            String text;
            text = String.format("%2.1f", x);
            tv_dist.setText(" " + text + "m");
            System.out.println(" " + text + "m");

        }

    }


    @Override
    public void onClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed from
        // here; nothing happens until the driver detail has loaded.
        if (v == btn_call) {
            //making call
            CarPoolDataManager intance = CarPoolDataManager
                    .getIntance();
            if (intance.getDriverDetailItem() == null) return;
            Intent callIntent = new Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:"
                            + intance.getDriverDetailItem().getPhone()));
            startActivity(callIntent);

        } else if (v == btn_setandpay) {

            // Payment takes two steps: a confirmation dialog, then EndPayDialog showing pay plus
            // bonus, whose payment flag chooses between the in-app and the other path in
            // setProcPayment_S0308.
            BoardingDetailItem item = CarPoolDataManager.getIntance()
                    .getBoardingDetailItem();
            if(item != null) {
                final CarPoolDialog codedialog = new CarPoolDialog(this);
                codedialog.setType(CarPoolDialog.PAYCHECK);
                codedialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EndPayDialog outDialog = new EndPayDialog(MapActivity.this,item.getPay() + item.getBonus());
                        outDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setProcPayment_S0308(outDialog.payment);
                            }
                        });
                        outDialog.show();
                        // The window size is set after show so that the dialog spans the full
                        // width while its height wraps its content.
                        outDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                });
                codedialog.setmNegativeButtonListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                codedialog.show();
            }else{
                // Without a boarding detail the payment cannot be built, so the relogin dialog is
                // shown instead.
                CarPoolDialog codedialog = new CarPoolDialog(this);
                codedialog.setType(CarPoolDialog.RELOGIN);
                codedialog.show();
            }
        } else if (v == btn_cancel) {
            cancel();
        }else if(v == back) {
            // Back, from the view or the system key, opens the main screen with isBack set and
            // finishes this activity.
            Intent intent = new Intent(this, MainScreenActivity.class);
            intent.putExtra("isBack", true);
            startActivity(intent);
            finish();
        }else if(v == btn_im) {
            imchat_onClickIMChat();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.putExtra("isBack", true);
        startActivity(intent);
        finish();
    }

    public boolean isTimeCheck2() {
        // True only when the trip date falls on a later calendar day than today.
        return diffOfDate() > 0 ? true : false;
    }
    /**
     * Both dates are reduced to midnight by parsing day-only strings, so the result counts whole
     * days; a trip two days ahead gives 172800000 ms / 86400000 = 2. Any failure, such as a
     * missing item or a short date string, leaves the result at 0.
     */
    public long diffOfDate() {
        long diffDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date FirstDate;

        try {

            CarPoolDataManager instance = CarPoolDataManager.getIntance();
            BoardingDetailItem item = instance
                    .getBoardingDetailItem();
            // substring(0, 11) keeps the date plus one more character;
            // SimpleDateFormat.parse(String) stops after the pattern and ignores what follows. A
            // string shorter than 11 characters throws, which the catch turns into 0.
            FirstDate = sdf.parse(item.getTrandate().substring(0, 11));
            Date a = sdf.parse(sdf.format(new Date()));
            long diff = FirstDate.getTime() - a.getTime();
            diffDays = diff / (24 * 60 * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffDays;
    }


    @Override
    public void onGpsChanged(double latitude, double longitude) {

        setMarker();
    }

    @Override
    public void OnWebReturn(String action, String rtData, boolean success, String errMsg)
    {
        if( action.equals("publishcancel") )
        {
            if( mProcPublishCancel_S0306.Parsing(rtData))
            {
                startActivity(new Intent(this, MainScreenActivity.class));
                finish();
            }
            else
            {
                if(rtData.contains("E0101")||rtData.contains("E0402")||rtData.contains("E0103")){
                    CarPoolDialog codeDialog = new CarPoolDialog(this);
                    codeDialog.setType(CarPoolDialog.RELOGIN);
                    codeDialog.show();
                }else {
                    CarPoolDialog codeDialog = new CarPoolDialog(this);
                    codeDialog.setType(CarPoolDialog.SERVER_FAIL);
                    codeDialog.show();
                }
            }

         }else   if( action.equals("detail") )
        {
            if( mProcDetail_S0307.Parsing(rtData))
            {
                getData();
            // An isFinish extra opens the cancel dialog once the detail has loaded; the extra is
            // removed so that later detail fetches from onStart do not open it again.
            if (getIntent().getBooleanExtra("isFinish", false)) {
                getIntent().removeExtra("isFinish");
                cancel();
            }

            }
            else
            {
                if(rtData.contains("E0101")||rtData.contains("E0402")||rtData.contains("E0103")){
                    CarPoolDialog codeDialog = new CarPoolDialog(this);
                    codeDialog.setType(CarPoolDialog.RELOGIN);
                    codeDialog.show();
                }else {
                    CarPoolDialog codeDialog = new CarPoolDialog(this);
                    codeDialog.setType(CarPoolDialog.SERVER_FAIL);
                    codeDialog.show();
                }

            }
         }else   if( action.equals("payment") )
        {
            // On the in-app path the fin.php reply is not parsed here; WebTask builds the WeChat
            // order and then leaves this screen.
            if(mIsPayment) {
                CarPoolDataManager.getIntance();
                new WebTask().execute();
            }else {
                if (mProcPayment_S0308.Parsing(rtData)) {
                    startActivity(new Intent(this, MainScreenActivity.class));
                    finish();
                } else {
                    if(rtData.contains("E0101")||rtData.contains("E0402")||rtData.contains("E0103")||rtData.contains("E0403")){
                        CarPoolDialog codeDialog = new CarPoolDialog(this);
                        codeDialog.setType(CarPoolDialog.RELOGIN);
                        codeDialog.show();
                    }else if(rtData.contains("E0501")){
                        CarPoolDialog codeDialog = new CarPoolDialog(this);
                        codeDialog.setType(CarPoolDialog.NO_CASH);
                        codeDialog.show();
                    }else {
                        CarPoolDialog codeDialog = new CarPoolDialog(this);
                        codeDialog.setType(CarPoolDialog.SERVER_FAIL);
                        codeDialog.show();
                    }

                }
            }
        }
    }

    @Override
    public void OnWebReturnInBackground(String action, String rtData) {

    }

    private void cancel(){
        BoardingDetailItem item = CarPoolDataManager.getIntance().getBoardingDetailItem();
        // Shows the trip time without the first three characters of strTime's text, or an empty
        // string when no boarding detail exists; confirming sends the cancel request.
        WaitCancelDialog dialog = new WaitCancelDialog(MapActivity.this, item == null ? "" : UtilCarPool.strTime(
                MapActivity.this, item.getTrandate()).substring(3));
        dialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setProcPublishCancel_S0306();
            }
        });
        dialog.show();
    }

    /**
     * Unread chat badge, assigned in init and updated by imchat_getData.
     */
    TextView tv_count;

    /**
     * Fills the driver half of the panel from the driver item and the trip half from the call
     * item; each half is skipped while its item is null.
     */
    private void getData() {
        CarPoolDataManager intance = CarPoolDataManager
                .getIntance();
        DriverDetailItem item = intance.getDriverDetailItem();
        if (item != null) {
            tv_name.setText(item.getName());
            // Here the gender arrives as the text "1" or "2"; any other value hides the view, as
            // setGender does for ints.
            if (item.getGender().equals("2")) {
                tv_gender.setText(getString(R.string.gender_small2));
            } else if (item.getGender().equals("1")) {
                tv_gender.setText(getString(R.string.gender_small1));
            }else{
                tv_gender.setVisibility(View.GONE);
            }
            setCarInfo(item.getCar_number(), item.getCar_color(),
                    item.getCar_type());

            setPhoto(intance.getDriverDetailItem().getFpath());

        }
        CallDetailItem dItem = intance.getCallDetailItem();
        if (dItem != null) {
            tv_start.setText(UtilCarPool.strArea(this, dItem.getStarts()));
            tv_des.setText(UtilCarPool.strArea(this, dItem.getDestinations()));
            tv_time.setText(UtilCarPool.strTime(this, dItem.getTrandate()));
            if (dItem.getRoad() == 0) {
                tv_road.setText(getString(R.string.ex_road));
            } else
                tv_road.setText(getString(R.string.nat_road));
            // Receives the driver item, which can still be null here; imchat_getData returns early
            // in that case.
            imchat_getData(item);

        }
    }
    /**
     * Rebuilds every overlay from scratch: it clears the map and the list, takes the passenger's
     * position, picks the driver position (the socket item first, otherwise the manager's item if
     * its id matches the driver), adds markers and labels, updates the distance and recentring
     * state, and draws everything in one call. Nothing happens until mBaiduMap exists.
     */
    public void setMarker() {
        if(mBaiduMap != null){

            // The 16 dp label font size is converted to pixels, because TextOptions.fontSize takes
            // pixels.
            int iconSize = dpToPx(16);

            mBaiduMap.clear();
            options.clear();

            latLng = new LatLng((float) aplication.latitude, (float) aplication.longitude);
            if (aplication.latitude == 0 && aplication.longitude == 0)latLng = null;

            CarPoolDataManager intance = CarPoolDataManager
                    .getIntance();

            DriverDetailItem driveItem = intance.getDriverDetailItem();

            // The socket item is used without checking its id against the driver's.
            if (positionsitem != null) {
                // 기사 마커 표시 (실시간 기사 위치 표시)

                point2 = new LatLng(positionsitem
                        .getLatitude(), positionsitem
                        .getLongitude());

                Log.d("기사 위도/경도 : ", positionsitem.getLatitude() + "/"
                        + positionsitem.getLongitude());

                option2 = new MarkerOptions().position(point2)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car));

                // The label falls back to "nonumber" when the driver detail is missing or its car
                // number is empty.
                String str = "nonumber";

                if (driveItem != null) {
                    if (!driveItem.getCar_number().equals("")) {
                        str =  driveItem.getCar_number();
                    }
                }

                textOption2 = new TextOptions().fontSize(iconSize)
                        .fontColor(Color.BLACK).text(str).position(point2);

            } else { // 위치 객체가 없으면 최신 기사의 위치를 선택한다.

                if(driveItem != null){

                    // This local variable shadows the field, so the field stays null and this
                    // fallback runs again on the next redraw.
                    Positionsitem positionsitem =  intance.getPositionsitem();

                    if (positionsitem != null) {
                        // Ids are compared as ints, so a stored position that belongs to another
                        // driver is not drawn.
                        if(positionsitem.getId() == Integer.parseInt(driveItem.getId())){
                            point2 = new LatLng(positionsitem.getLatitude(), positionsitem.getLongitude());

                            String str = "nocarnumber";

                            if (!driveItem.getCar_number().equals("")) {
                                str =  driveItem.getCar_number();
                            }

                            option2 = new MarkerOptions().position(point2).icon(BitmapDescriptorFactory.fromResource(R.drawable.car));

                            textOption2 = new TextOptions().fontSize(iconSize)
                                    .fontColor(Color.BLACK).text(str).position(point2);

                        }
                    }

                }
            }

            // With a fix, the passenger gets a marker and a text label at the same point.
            if (latLng != null) {

                BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.posi_pass_icon);
                MarkerOptions ooA = new MarkerOptions().position(latLng).icon(bd).title(getResources().getString(R.string.my_place));

                OverlayOptions textOption = new TextOptions()
                        .fontSize(iconSize).fontColor(Color.BLACK)
                        .text(getResources().getString(R.string.my_place)).position(latLng);
                options.add( ooA );
                options.add( textOption );

            } else {

                // Without a fix, the camera is centred once on the start area of the previous
                // customer item; isStart is cleared so this happens only one time.
                if (isStart) {
                    isStart = false;

                    if(intance.getCustomerItemPrev() != null){
                        latLng = UtilCarPool.getAreaPosition(intance.getCustomerItemPrev().getStart());
                        Log.e("point", "" + latLng.latitude + latLng.longitude);
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                    }

                }
            }

            // The driver overlays are added on every redraw once point2 has been set, including
            // those from earlier calls.
            if(point2 != null){
                intance.setLogout(false);
                options.add(option2);
                options.add(textOption2);
            }

            // The distance is measured only when both points are known; Location.distanceTo
            // returns metres, which setDis formats.
            if(point2 != null && latLng != null){
                Location point1loc = new Location("point A");
                Location point2loc = new Location("point B");

                point1loc.setLatitude((float) latLng.latitude);
                point1loc.setLongitude((float) latLng.longitude);
                point2loc.setLatitude((float) point2.latitude);
                point2loc.setLongitude((float) point2.longitude);
                double distance = point1loc.distanceTo(point2loc);// 현재 사용자 위치와 기사 위치의 거리 -> m단위로 나옴

                setDis(distance);

                // When recentring is due, the camera moves to the passenger and the anchor
                // point1locponit is reset to that position.
                if (isStart) {
                    if (latLng != null) {
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                        isStart = false;
                        point1locponit.setLatitude((float) latLng.latitude);
                        point1locponit.setLongitude((float) latLng.longitude);

                    } else {
                        latLng = UtilCarPool.getAreaPosition(intance.getCustomerItemPrev().getStart());
                        Log.e("point", "" + latLng.latitude + latLng.longitude);
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                    }
                }
                // Drift from the anchor: if the passenger is more than 5 m away (7 m, for
                // example), isStart turns true and the next redraw recentres. Inside 5 m the
                // camera stays where the user left it.
                Location point2locponit = new Location("point B");
                point2locponit.setLatitude((float) latLng.latitude);
                point2locponit.setLongitude((float) latLng.longitude);
                distance = point1locponit.distanceTo(point2locponit);
                if (!touchingmap) {
                    if (distance > 5) isStart = true;
                }
            }

            // All overlays are added in one call after the clear above, so the old and new markers
            // never overlap.
            mBaiduMap.addOverlays(options);
        }
    }

    /**
     * Loads the photo path on a worker thread and decodes it on the UI thread. imageDownload
     * returns "" and not null on failure; decodeFile then returns null, and the image is left
     * unchanged.
     */
    class ImgTask extends AsyncTask<String, Void, String> {

        private  ImageView imv;
        int i=0;
        Bitmap rotatedBitmap;

        @Override
        protected String doInBackground(String... strings) {

            return imageDownload(strings[0]);
        }

        @Override
        protected void onPostExecute(String file) {


            if(file!=null){
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inJustDecodeBounds=true;
                Bitmap bm = BitmapFactory.decodeFile(file);
                 if(bm!=null){

                     imv.setImageBitmap(bm);

                 }
            }

        }

        public void setImageView(ImageView imv) {
            this.imv = imv;
        }
    }

    /**
     * The cache name is the last URL segment split on backslash or slash, plus ".jpg"; for
     * example, ".../photo/abc.png" becomes "abc.png.jpg" in the app's external Pictures folder. A
     * cached file is returned as it is. Otherwise the image is downloaded, decoded and saved again
     * as JPEG at quality 100. A decode failure or any exception returns "".
     */
    public String imageDownload(String mUrl){
        try {

            StringTokenizer st=new StringTokenizer(mUrl,"\\/");
            String n="";
            while (st.hasMoreTokens()){
                n=st.nextToken();
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/"+n+".jpg");
            System.out.println("fFile"+fFile.getPath()+fFile.exists());
            File yFile=new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/");
            // The folder must exist before createNewFile and FileOutputStream can write the file.
            if(!yFile.exists()){
                yFile.mkdirs();
            }

            Bitmap bm = null;

            if(fFile.exists()){

                bm = BitmapFactory.decodeFile(fFile.getPath());

            }else {

                URL url = new URL(mUrl);
                URLConnection conn= url.openConnection();
                conn.connect();

                BufferedInputStream bis=new BufferedInputStream(conn.getInputStream());
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                // A response that does not decode as an image writes no file, so the next call
                // tries the download again.
                if (bm == null) return "";

                if (!fFile.exists())

                    fFile.createNewFile();

                FileOutputStream out=new FileOutputStream(fFile);

                bm.compress(Bitmap.CompressFormat.JPEG,100,out);
                out.close();

            }

            return fFile.getPath();

        }catch (Exception e){

            e.printStackTrace();
        }

        return "";
    }

    /********************************************************** for socket */

    final int MSG_START_TIMER = 0;
    /**
     * Message codes for tHandler; REFRESH_RATE is the delay in milliseconds between location
     * sends.
     */
    final int MSG_STOP_TIMER = 1;
    final int MSG_UPDATE_TIMER = 2;
    final int REFRESH_RATE = 5000;

    int sec = 0;

    /**
     * START draws once, sends once and queues an immediate UPDATE; each UPDATE sends and then
     * reposts itself after REFRESH_RATE, which keeps a single five-second loop going; STOP removes
     * the queued UPDATE and ends the loop.
     */
    Handler tHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_TIMER:
                    tHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    setMarker();
                    socket();
                    break;

                case MSG_UPDATE_TIMER:
                    socket();
                    tHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER,REFRESH_RATE);
                    break;

                case MSG_STOP_TIMER:
                    tHandler.removeMessages(MSG_UPDATE_TIMER);
                    break;
            }
        }
    };


    /**
     * Sends the passenger's own position over the socket, with a list that holds only the
     * manager's id, once the call's departure time minus 30 minutes has passed; with departure at
     * T, sending starts at T−30 min and continues after T. Nothing is sent while the call detail
     * is missing or its time fails to parse.
     */
    public void socket(){
        CarPoolDataManager instance = CarPoolDataManager.getIntance();
        String id= instance.getId();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        if(instance.getCallDetailItem() != null) {
            String dateTime = instance.getCallDetailItem().getTrandate();
            long time;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                time = sdf.parse(dateTime).getTime();
                // send the location from 30 minutes before the departure time on
                if (time - 30 * 60000  < System.currentTimeMillis()) {
                    socketManager.SendLoc(Long.parseLong(CarPoolDataManager.getPrefMyid(this)), (float) aplication.latitude, (float) aplication.longitude, 1, ids);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**************************************************** for payment     */
    private PayReq CallPayment(){


        // Runs inside WebTask.doInBackground, because buildRequest does network I/O that must stay
        // off the UI thread.
        util=new Util();


        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.handleIntent(getIntent(), this);

        System.out.println("================>统一下单 start");
        String entity = null;
        String noncestr= util.geNonceStr();
        String out_trade_no=genOutTradNo();
        // The amount in hundredths, rounded to a whole number; %.0f absorbs floating-point error,
        // so 0.29 * 100 = 28.999999999999996 still gives "29".
        String total_fee=String.format("%.0f",dPay*100);

        /** 支付回调页 url */

        CarPoolDataManager instance = CarPoolDataManager.getIntance();
        // Saves the scaled amount to preferences and builds the server callback URL from the id,
        // amount, token, call index and boarding index; notify_url then reads that URL back from
        // the manager.
        CarPoolDataManager.setShardPrfPay(MapActivity.this, (float) (dPay * 100));
        instance.setPayUrl(WEBDefine.URL+"/proc/payment/wechatCallback.php?id="+
                instance.getId()+"&pay="+dPay+"&ltk="+instance.getLtk()+"&idx_call="+
                instance.getIdx_call()+"&idx_boarding="+instance.getIdx_boarding());

        String notify_url = CarPoolDataManager.getIntance().getPayUrl();

        // A TreeMap iterates in key order, so createSign receives the unified-order fields in
        // sorted order.
        SortedMap<Object,Object> parameters = new TreeMap<Object,Object>();
        parameters.put("appid", "YOUR_WECHAT_APP_ID");
        parameters.put("mch_id", "YOUR_MCH_ID");
        parameters.put("nonce_str", noncestr);
        parameters.put("body", "wechatpay");
        parameters.put("out_trade_no", out_trade_no);
        parameters.put("total_fee", total_fee);
        parameters.put("spbill_create_ip", "8.8.8.8");
        parameters.put("notify_url", notify_url);
        parameters.put("trade_type", "APP");
        String sign = Util.createSign("UTF-8", parameters, "YOUR_WECHAT_API_KEY");

        // Carries the same fields as the signed map plus the signature; it becomes the XML body,
        // where key order does not matter.
        Map <String,String> mapxml=new HashMap<>();

        mapxml.put("appid", "YOUR_WECHAT_APP_ID");
        mapxml.put("mch_id", "YOUR_MCH_ID");
        mapxml.put("nonce_str", noncestr);
        mapxml.put("sign", sign);
        mapxml.put("body", "wechatpay");
        mapxml.put("out_trade_no",out_trade_no);
        mapxml.put("total_fee", total_fee);
        mapxml.put("out_trade_no", out_trade_no);
        mapxml.put("spbill_create_ip","8.8.8.8");
        mapxml.put("notify_url",notify_url);
        mapxml.put("trade_type","APP");

        String xml = util.MaptoXml(mapxml);
        String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";

        System.out.println("================>wechatpay url::"+url);
        System.out.println("================>wechatpay in::"+xml);
        entity = util.buildRequest(url, xml);


        System.out.println("================>wechatpay out::"+entity);


        Map<String,String> wxentity=util.readStringXmlOut(entity);

        // The first ten digits of the millisecond clock, which are the whole seconds while the
        // clock has thirteen digits.
        String timestamp=(System.currentTimeMillis()+"").substring(0,10);

        // The second signature covers the six fields the WeChat app checks, under its own key
        // names (partnerid, prepayid, noncestr), using the prepay_id from the unified-order reply.
        SortedMap<Object,Object> params = new TreeMap<>();
        params.put("appid","YOUR_WECHAT_APP_ID");
        params.put("partnerid", "YOUR_MCH_ID");
        params.put("prepayid",wxentity.get("prepay_id"));
        params.put("package","Sign=WXPay");
        params.put("noncestr", noncestr);
        params.put("timestamp", timestamp);
        String newSign = Util.createSign("UTF-8",params,"YOUR_WECHAT_API_KEY");

                // These entries feed only the log line below; PayReq is built from the local
                // values.
                wxentity.put("package","Sign=WXPay");
                wxentity.put("timestamp", timestamp);
                wxentity.put("nonce_str",noncestr);
                wxentity.put("sign", newSign);

        System.out.println("================>resultMap"+wxentity);

        System.out.println("================>统一下单 end");


        PayReq request=new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = "YOUR_MCH_ID";
        request.prepayId= (String) wxentity.get("prepay_id");
        request.packageValue = "Sign=WXPay";
        request.nonceStr= noncestr;
        request.timeStamp= timestamp;
        request.sign= newSign;


        api.sendReq(request) ;
        return request;
    }



    /**
     * Returns the MD5 digest of a random int's decimal text, used as the order number.
     */
    private String genOutTradNo() {
        Random random = new Random();
        String randomValue = String.valueOf(random.nextInt());
        System.out.println("getOutTradNo" + randomValue);
        return MD5.getMessageDigest(randomValue.getBytes());

    }

    private void chkGpsService() {

        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of provider names; the regexes only
        // test whether each name occurs.
        String gs =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // The dialog appears unless both gps and network are enabled: "gps,network" passes,
        // "network" alone prompts. The negative button only closes the dialog.
        if (!(gs.matches(".*gps.*") && gs.matches(".*network.*")))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.gps_title);
            builder.setMessage(R.string.gps_content)
                    .setPositiveButton(R.string.gps_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {

                            Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }
                    })
                    .setNegativeButton(R.string.gps_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int id) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The unified-order network call runs in doInBackground; onPostExecute returns to the main
     * screen and passes the request to api, which CallPayment has set by then.
     */
    private class WebTask extends AsyncTask<String, Void, PayReq> {


        @Override
        protected PayReq doInBackground(String... strings) {

            PayReq payReq = CallPayment();
            return payReq;
        }

        @Override
        protected void onPostExecute(PayReq payReq) {
            super.onPostExecute(payReq);
            Intent intent = new Intent(MapActivity.this,MainScreenActivity.class);
            intent.putExtra("isBack",true);
            startActivity(intent);
            finish();
            api.sendReq(payReq);
        }
    }


        /**
         * WeChat requests and responses are not handled on this screen.
         */
        @Override
        public void onReq(BaseReq req) {

        }

        @Override
        public void onResp(BaseResp resp) {

        }

    /********************************************************** for imchat */
    private void imchat_refreshChatData(DriverDetailItem item)
    {
        int UnreadMsgCount = 0;
        String LastMessage = "";
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        synchronized (conversations) {
            EMConversation conversation = conversations.get(item.imchat_getUsername());
            if(conversation != null) {
                UnreadMsgCount = conversation.getUnreadMsgCount();
                EMMessage msg = conversation.getLastMessage();
                if(msg != null)
                    LastMessage = EaseCommonUtils.getMessageDigest(msg, LocationApplication.getInstance().getApplicationContext());
            }
        }

        item.imchat_setUnreadCount(UnreadMsgCount);
        item.imchat_setLastMessage(LastMessage);

    }

    /**
     * After refreshing, the badge is hidden at 0, shows the count below 100 (5 shows "5") and
     * shows "99+" from 100 up.
     */
    private void imchat_getData(DriverDetailItem item) {
        if (item == null) return;
        //refresh chat data
        imchat_refreshChatData(item);

        //display
        int count = item.imchat_getUnreadCount();
        if(count == 0) {
            tv_count.setVisibility(View.GONE); // 확인하지 않은 count가 0이면 숫자를 표시하지 않는다.
            tv_count.setText("");
        }else {
            if(count < 100) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(count + "");
            }else {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("99+");
            }
        }
    }

    /**
     * Chat callbacks may arrive off the UI thread, so each refresh is posted with runOnUiThread;
     * received, command and recalled messages update the badge, and read, delivered and changed
     * events do not.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DriverDetailItem item = CarPoolDataManager.getIntance().getDriverDetailItem();
                    imchat_getData(item);
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DriverDetailItem item = CarPoolDataManager.getIntance().getDriverDetailItem();
                    imchat_getData(item);
                }
            });
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DriverDetailItem item = CarPoolDataManager.getIntance().getDriverDetailItem();
                    imchat_getData(item);
                }
            });
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        // The listener is registered only while resumed, so the badge is not updated in the
        // background; the detail fetch in onStart refreshes it through getData on return.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }


    private void imchat_onClickIMChat()
    {
        // Opens nothing unless the chat client has a logged-in session and the driver detail has
        // loaded.
        if (!EMClient.getInstance().isLoggedInBefore())
            return;

        DriverDetailItem item = CarPoolDataManager.getIntance().getDriverDetailItem();
        if (item == null) return;

        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatType",1);
        intent.putExtra("userId", item.imchat_getUsername());
        intent.putExtra("nickname", item.getName());
        intent.putExtra("fpath", item.getFpath());
        startActivity(intent);
        // Cleared after ChatActivity is started, so LocationApplication records that the chat was
        // not opened from a list.
        LocationApplication.getInstance().isChatActivityFromList = false;
    }
}
