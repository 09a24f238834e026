/*
 * Shows the passenger's current boarding request in a list header and pages the drivers below it.
 * From there the user can ask a driver for a pickup, cancel the request, reload the list, or share
 * the request by WeChat or QQ. onCreate builds the views and the web request objects and posts
 * socket setup to the handler. onStart resets paging and requests page 1, and every server answer
 * comes back to OnWebReturn, keyed by the id string given to SendWeb. The driver data lives in the
 * CarPoolDataManager singleton and is copied into the adapter's list by getData. The adapter and
 * the socket manager talk back through the shared handler.
 */
package com.priterel.carpoolp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.priterel.carpoolp.SOCKET.SocketManager_02;
import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.adapter.DriverListAdapter;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.dialog.ShareDialog;
import com.priterel.carpoolp.dialog.WaitCancelDialog;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.DriverListItem;
import com.priterel.carpoolp.items.ListCurrentItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcDriverList_S0304;
import com.priterel.carpoolp.web.ProcPickme_S0305;
import com.priterel.carpoolp.web.ProcPublishCancel_S0306;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverListActivity extends AppCompatActivity implements
        View.OnClickListener, WebProc.OnResultListener {

    /**
     * Message code for the handler; on receipt the reload button is shown, and getData hides it
     * again after the next successful load.
     */
    public static final int REFRESH = 9;
    /**
     * One WebProc serves all three requests; each send first sets the URL and then calls SendWeb,
     * so the two calls must stay in that order.
     */
    WebProc mWebProc;
    ProcDriverList_S0304 mProcDriverList_S0304;
    ProcPickme_S0305 mProcPickme_S0305;
    ProcPublishCancel_S0306 mProcPublishCancel_S0306;
    /**
     * When true, the next onStart skips the list reload once and clears the flag; being static, it
     * is seen by every instance of this activity.
     */
    public static boolean isDial = false;
    /**
     * Message code the handler treats as a pickup request; the message data carries the row index
     * under "pos".
     */
    public static final int PICKME = 305;

    RelativeLayout back;
    TextView tv_time, tv_people, tv_start, tv_des, tv_pay, tv_road, tv_remark;
    ListView lv_list;
    DriverListAdapter adapter;
    /**
     * Backing list shared with the adapter; getData replaces its contents with the manager's
     * driver list, and the handler indexes it by "pos".
     */
    ArrayList<DriverListItem> items = new ArrayList<DriverListItem>();
    Button btn_cancel, btn_reload;
    ImageView iv_share;


    /**
     * Holds the next page to request, not the one on screen; each request passes page++, so after
     * page 1 is requested this holds 2.
     */
    int page = 1;
    /**
     * While true, the scroll listener sends no further page requests. It is set when a page is
     * requested and recomputed in OnWebReturn from how full the last page was.
     */
    private boolean isMoreLoading = false;
    /**
     * Set from the "isNew" extra. The share dialog then opens once after the first successful list
     * load, and the flag is cleared.
     */
    boolean isNewTest=false;
    private SocketManager_02 socketManager_02;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_driverlist);

        initRes();
        initWeb();

        // Socket setup is posted to the main-thread handler, so it runs after onCreate returns.
        // The exit posted in onDestroy goes through the same queue and so always follows it.
        handler.post(initSocketR);
        isNewTest=getIntent().getBooleanExtra("isNew",false);
    }

    private void initWeb() {
        mWebProc = new WebProc(this, this, false);
        mProcDriverList_S0304 = new ProcDriverList_S0304();
        mProcPickme_S0305 = new ProcPickme_S0305();
        mProcPublishCancel_S0306 = new ProcPublishCancel_S0306();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from a state that set isDial keeps the current list; any other start reloads
        // from page 1.
        if (isDial) {
            isDial = false;
        } else {
            items.clear();
            page = 1;
            // The manager's list is cleared as well, because getData copies it wholesale and stale
            // drivers would reappear otherwise.
            CarPoolDataManager.getIntance().getDriverListItems().clear();
            setDriverList_S0304(page++);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // socketManager_02 is assigned only in initSocket. Posting exit on the same handler keeps
        // it behind that earlier post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                socketManager_02.exit();
            }
        });
    }

    Runnable initSocketR = new Runnable() {
        @Override
        public void run() {
            initSocket();
        }
    };

    private void initSocket(){
        socketManager_02=SocketManager_02.getInstance(this);
        socketManager_02.setContext(this);
        socketManager_02.set_handler(handler);
        // Opens the socket session with the user id parsed as an int; a non-numeric id throws
        // NumberFormatException here.
        socketManager_02.SendConn(Integer.parseInt(CarPoolDataManager.getIntance().getMyid()));
        // The "refresh" extra makes the socket send a notification once, right after connecting.
        if(getIntent().getBooleanExtra("refresh",false)){
            socketManager_02.SendNotification();
        }
    }

    /**
     * Requests one page of drivers for the current boarding; the answer arrives in OnWebReturn
     * under id "driverlist".
     */
    public void setDriverList_S0304(int page) {
        CarPoolDataManager mCarPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/consumer/drivers.php";
        HashMap<String, String> params = mProcDriverList_S0304.GetParm(mCarPoolDataManager.getLtk(),
                mCarPoolDataManager.getIdx_boarding(), "" + page);
        mWebProc.setURL(url);
        mWebProc.SendWeb("driverlist", params, "");
    }

    /**
     * Sends the pickup request for whichever idx_call is in CarPoolDataManager, so the caller must
     * store the chosen driver's idx_call first, as the handler does.
     */
    public void setProcPickme_S0305() {
        CarPoolDataManager mCarPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/consumer/pickme.php";
        HashMap<String, String> params = mProcPickme_S0305.GetParm(mCarPoolDataManager.getLtk(),
                mCarPoolDataManager.getIdx_call(), mCarPoolDataManager.getIdx_boarding());
        mWebProc.setURL(url);
        mWebProc.SendWeb("pickme", params, "");
    }

    /**
     * Runs only from the cancel dialog's positive button; on success OnWebReturn clears the stored
     * request and returns to the main screen.
     */
    public void setProcCancel_S0306() {
        CarPoolDataManager mCarPoolDataManager = CarPoolDataManager.getIntance();
        String url = WEBDefine.URL + "/proc/consumer/publish_cancel.php";
        HashMap<String, String> params = mProcPublishCancel_S0306.GetParm(mCarPoolDataManager.getLtk(),
                mCarPoolDataManager.getIdx_boarding());
        mWebProc.setURL(url);
        mWebProc.SendWeb("publishcancel", params, "");
    }


    public void initRes() {
        // The header is inflated without a parent and its views are wired here, then attached to
        // the list with addHeaderView further down.
        View header = getLayoutInflater().inflate(R.layout.activity_driverlist_header, null,
                false);
        btn_reload = (Button) header.findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);
        // Hidden until a REFRESH message arrives.
        btn_reload.setVisibility(View.GONE);
        tv_time = (TextView) header.findViewById(R.id.tv_time);
        tv_people = (TextView) header.findViewById(R.id.tv_people);
        tv_start = (TextView) header.findViewById(R.id.tv_start);
        tv_des = (TextView) header.findViewById(R.id.tv_des);
        tv_pay = (TextView) header.findViewById(R.id.tv_pay);
        tv_road = (TextView) header.findViewById(R.id.tv_road);
        tv_remark = (TextView) header.findViewById(R.id.tv_remark);

        lv_list = (ListView) findViewById(R.id.lv_list);

        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A new page is requested only when scrolling has stopped, the last row is visible
                // and no load is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastitemVisibleFlag) {
                    // 다음 페이지 요청
                    if (!isMoreLoading) {
                        setDriverList_S0304(page++);
                        isMoreLoading = true;
                    }
                }
            }

            // Updated on every scroll callback. For example, first visible 8 with 4 visible out of
            // 12 total gives 8 + 4 >= 12, so the flag is true; the header row counts in the total.
            boolean lastitemVisibleFlag = false;

            // 화면 첫번째에 보여지는 아이템의 위치와 갯수와 총목록아이템의 수를 전달받습니다.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // 화면에 보이는 마지막 아이템이 리스트 맨 마지막 아이템과 같다면
                lastitemVisibleFlag = (i2 > 0)
                        && (i + i1 >= i2);
            }
        });
        iv_share = (ImageView) header.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        Glide.with(this).load(R.drawable.btn_share_img_b).into(iv_share);
        // The adapter holds the same items list, so clearing or refilling it followed by
        // notifyDataSetChanged updates the rows. The handler given here is where PICKME messages
        // are handled.
        adapter = new DriverListAdapter(this, items);
        adapter.setHandler(handler);
        lv_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        btn_cancel = (Button) header.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        lv_list.addHeaderView(header);

        // The header is filled first from the previous customer item, then overwritten by getData
        // from the current item once the list arrives. A zero pay or seat count leaves the
        // layout's text, and pay is shown as pay plus bonus, so 30 and 5 show "35".
        CustomerItem mCustomerItem = CarPoolDataManager.getIntance().getCustomerItemPrev();
        if (mCustomerItem != null) {
            tv_time.setText(UtilCarPool.strTime(this, mCustomerItem.getTime()));

            tv_start.setText(UtilCarPool.strArea(this, mCustomerItem.getStart()));

            tv_des.setText(UtilCarPool.strArea(this, mCustomerItem.getDestination()));
            if (mCustomerItem.getPay() != 0)
                tv_pay.setText("" + (mCustomerItem.getPay() + mCustomerItem.getBonus()));
            if (mCustomerItem.getSit() != 0)
                tv_people.setText(mCustomerItem.getSit() + getString(R.string.people));
            if (mCustomerItem.getRemark() != null)
                tv_remark.setText(mCustomerItem.getRemark());
        }
    }

    /**
     * Redraws the rows from items as they stand; nothing is fetched or copied from the manager.
     */
    public void setListItems() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Back opens the main screen with "isBack" set and closes this one, the same as
        // onBackPressed.
        if (v == back) {
            Intent i = new Intent(this, MainScreenActivity.class);
            i.putExtra("isBack", true);
            startActivity(i);
            finish();
        } else if (v == btn_cancel) {
            cancel();
        } else if (v == btn_reload) {
            // Same reset as onStart: both lists are cleared and page 1 is requested, leaving page
            // at 2.
            items.clear();
            page = 1;
            CarPoolDataManager.getIntance().getDriverListItems().clear();
            setDriverList_S0304(page++);
        } else if (v == iv_share) {
            shareDialogShow();
        }
    }

    /**
     * The share dialog reports the chosen target: which 0 sends to WeChat and any other value to
     * QQ. Both carry the same text and the link WEBDefine.URL2 plus the boarding index.
     */
    private void shareDialogShow() {
        final CarPoolDataManager manager = CarPoolDataManager.getIntance();
        final ListCurrentItem currentItem = manager.getListCurrentItem();
        ShareDialog mShareDialog = new ShareDialog(this,
                manager.getName() + getString(R.string.share_title),
                currentItem.getTrandate(), currentItem.getStart(),
                currentItem.getDestination());
        mShareDialog.setPositiveButton(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            sendTextMessage();
                        } else {
                            Tencent mTencent;
                            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                                    DriverListActivity.this);
                            Bundle params = new Bundle();
                            params.putInt("req_type", 1);
                            params.putString("title",
                                    manager.getName() + " " + getString(R.string.share_title));
                            params.putString("summary", getString(R.string.share_time) + " : "
                                    + UtilCarPool.strTime(
                                    DriverListActivity.this,
                                    currentItem.getTrandate())
                                    + "\n"
                                    + UtilCarPool.strArea(DriverListActivity.this,
                                    currentItem.getStart())
                                    + " -> "
                                    + UtilCarPool.strArea(
                                    DriverListActivity.this,
                                    currentItem.getDestination())
                                    + "\n"
                                    + getString(R.string.share_people)
                                    + " : "
                                    + currentItem.getPeople()
                                    + getString(R.string.people)
                                    + "\n"
                                    + getString(R.string.share_ment));
                            params.putString("targetUrl", WEBDefine.URL2
                                    + currentItem.getIdx_boarding());
                            // The result of the QQ share is reported to qqShareListener.
                            mTencent.shareToQQ(DriverListActivity.this, params, qqShareListener);
                        }
                    }
                });
        mShareDialog.show();
    }

    /**
     * Shows each QQ share outcome as a toast with the raw response or error message.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(DriverListActivity.this, "onCancel", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(DriverListActivity.this, "onComplete: " + response.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(DriverListActivity.this, "onError: " + e.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling, the main screen is opened with "isBack" set, as the
        // back control does.
        super.onBackPressed();
        Intent i = new Intent(DriverListActivity.this,
                MainScreenActivity.class);
        i.putExtra("isBack", true);
        startActivity(i);
        finish();
    }

    /**
     * A new WeChat API object is created on every WeChat share.
     */
    private IWXAPI api;

    /**
     * Builds a web-page message with the trip time, route, seat count and share text, and sends it
     * to the WeChat chat-session scene.
     */
    public void sendTextMessage() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        ListCurrentItem currentItem = manager.getListCurrentItem();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = WEBDefine.URL2 + currentItem.getIdx_boarding();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = manager.getName() + " " + getString(R.string.share_title);
        msg.description = getString(R.string.share_time) + " : "
                + UtilCarPool.strTime(DriverListActivity.this, currentItem.getTrandate())
                + "\n"
                + UtilCarPool.strArea(DriverListActivity.this, currentItem.getStart())
                + " -> "
                + UtilCarPool.strArea(DriverListActivity.this,
                currentItem.getDestination())
                + "\n"
                + getString(R.string.share_people)
                + " : "
                + currentItem.getPeople()
                + getString(R.string.people)
                + "\n"
                + getString(R.string.share_ment);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Joins the type with the current millisecond clock, for example "webpage" followed by the
        // millis, so each request gets a distinct transaction tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    @Override
    public void OnWebReturnInBackground(String id, String result) {

    }

    @Override
    public void OnWebReturn(String id, String json, boolean isSuc, String errMsg) {

        if (id == "driverlist") {
            if(mProcDriverList_S0304.Parsing(json)) {
                getData();
                // Pages hold 5 drivers, and page - 1 is the page just loaded. After page 2, a
                // total of 10 gives 10 / 5 = 2, which is not below 2, so more may load; a total of
                // 8 gives 1 < 2, so the last page was short and loading stops.
                if (CarPoolDataManager.getIntance().getDriverListItems().size() / 5 < page - 1) {
                    isMoreLoading = true;
                } else {
                    isMoreLoading = false;
                }
                // page - 1 == 1 means this response was for page 1. The isFinish extra is dropped
                // once used, so it opens the cancel dialog after the first load only.
                if (page - 1 == 1 && getIntent().getBooleanExtra("isFinish", false)) {
                    getIntent().removeExtra("isFinish");
                    cancel();
                }
            }else if(json.contains("E0101") || json.contains("E0402")){
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.RELOGIN);
                mCarPoolDialog.show();
            }
            else{
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.SERVER_FAIL);
                mCarPoolDialog.show();
            }
        }else if(id=="publishcancel"){
            // A successful cancel drops the stored request item and idx_call before returning to
            // the main screen, this time without "isBack".
            if(mProcPublishCancel_S0306.Parsing(json)){
                CarPoolDataManager mCarPoolDataManager = CarPoolDataManager.getIntance();
                mCarPoolDataManager.setItem(null);
                mCarPoolDataManager.setIdx_call(null);
                Toast.makeText(DriverListActivity.this,getString(R.string.publish_cancel2),Toast.LENGTH_SHORT).show();
                Intent mIntent = new Intent(this, MainScreenActivity.class);
                startActivity(mIntent);
                finish();
            }else if(json.contains("E0101") || json.contains("E0402") || json.contains("E0103")){
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.RELOGIN);
                mCarPoolDialog.show();
            }
            else{
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.SERVER_FAIL);
                mCarPoolDialog.show();
            }
        }else if(id=="pickme"){
            // After an accepted pickup, the list is reloaded from page 1 so the drivers' states
            // are fetched afresh.
            if(mProcPickme_S0305.Parsing(json)){
                Toast.makeText(DriverListActivity.this,R.string.accom_ok,Toast.LENGTH_SHORT).show();
                items.clear();
                page = 1;
                CarPoolDataManager.getIntance().getDriverListItems().clear();
                setDriverList_S0304(page++);
            }else if(json.contains("E0101") || json.contains("E0402") || json.contains("E0103")){
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.RELOGIN);
                mCarPoolDialog.show();
            }else if(json.contains("E0401")){
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.NO_SEAT);
                mCarPoolDialog.show();
            }
            else{
                CarPoolDialog mCarPoolDialog=new CarPoolDialog(this);
                mCarPoolDialog.setType(CarPoolDialog.SERVER_FAIL);
                mCarPoolDialog.show();
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so its messages are handled on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PICKME) {
                // Stores the chosen driver's idx_call before sending, because setProcPickme_S0305
                // reads it from the manager.
                int pos=msg.getData().getInt("pos");
                CarPoolDataManager.getIntance().setIdx_call(items.get(pos).getIdx_call());
                setProcPickme_S0305();
            } else if (msg.what == REFRESH) {
                btn_reload.setVisibility(View.VISIBLE);
            }
        }
    };

    private void cancel() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        ListCurrentItem currentItem = manager.getListCurrentItem();

        // The dialog gets the formatted trip time with its first three characters dropped.
        WaitCancelDialog mWaitCancelDialog = new WaitCancelDialog(this,
                UtilCarPool.strTime(DriverListActivity.this,
                        currentItem.getTrandate()).substring(3));
        mWaitCancelDialog
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setProcCancel_S0306();
                    }
                });
        mWaitCancelDialog.show();
    }

    /**
     * Fills the header from the current item, copies the manager's whole driver list into items,
     * redraws and hides the reload button.
     */
    private void getData() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        ListCurrentItem currentItem = manager.getListCurrentItem();
        if (currentItem != null) {
            tv_time.setText(UtilCarPool.strTime(this,
                    currentItem.getTrandate()));
            tv_start.setText(UtilCarPool.strArea(this,
                    currentItem.getStart()));
            tv_des.setText(UtilCarPool.strArea(this,
                    currentItem.getDestination()));
            // Pay and bonus are strings parsed as doubles, so "30" and "5" show "35.0"; a null or
            // non-numeric value throws NumberFormatException.
            tv_pay.setText((Double.parseDouble(currentItem.getPay()) + Double
                    .parseDouble(currentItem.getBonus()))
                    + "");
            tv_people.setText(currentItem.getPeople() + getString(R.string.people));
            tv_remark.setText(currentItem.getRemark());
        }

        if (manager.getDriverListItems() != null) {
            // items is replaced, not appended to, so every row shown comes from the manager's
            // list.
            items.clear();
            items.addAll(manager.getDriverListItems());
        }
        adapter.notifyDataSetChanged();
        btn_reload.setVisibility(View.GONE);
        if(isNewTest){
            isNewTest=false;
            shareDialogShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat listener is registered only while the screen is resumed and is removed in
        // onPause, so no chat refresh reaches the adapter while paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The adapter is touched only on the UI thread, so each chat refresh is posted there
            // with runOnUiThread.
            DriverListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.imchat_refreshChatData();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            DriverListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.imchat_refreshChatData();
                    adapter.notifyDataSetChanged();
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
            DriverListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.imchat_refreshChatData();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onMessageChanged(final EMMessage message, final Object change) {
        }
    };
}
