/*
 * Lets the user review a ride request held in the shared CarPoolDataManager item, pick a departure
 * day and time, a seat count and an extra amount, and then publish it. onCreate wires up the views
 * and sends a "charge" request. Only a successful reply in OnWebReturn stores the per-seat price
 * in payment and calls getData, which fills the views and opens the time picker; that picker then
 * opens the seat picker. The confirm button checks that time lies in the future and that a stored
 * publish counter is below 3, and only then does a confirmation dialog call setPublish. A
 * successful "publish" reply raises that counter and restarts the task at DriverListActivity.
 */
package com.priterel.carpoolp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoolp.SOCKET.SocketManager_02;
import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.dialog.AccomPrev2Dialog;
import com.priterel.carpoolp.dialog.AccomPrevDialog;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.dialog.SelPayDialog;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcPublish_S0303;
import com.priterel.carpoolp.web.Proccharge_S0903;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    TextView tv_start;
    TextView tv_des;
    TextView tv_time;
    TextView tv_people;
    TextView tv_pay;
    TextView tv_pay2;
    TextView tv_tax;

    Button btn_ok;

    LinearLayout ll_time;
    LinearLayout ll_people;
    LinearLayout ll_pay;

    EditText et_remark;

    WebProc mWebProc;
    ProcPublish_S0303 mProcPublish_S0303;
    Proccharge_S0903 mProccharge_S0903;

    CarPoolDataManager manager;

    RelativeLayout back;

    private SocketManager_02 socketManager_02;
    /**
     * Per-seat price from the "charge" reply; it stays 0 until that reply parses, so totals shown
     * before then are just the bonus.
     */
    double payment = 0;

    /**
     * Chosen departure as "yyyy-MM-dd HH:mm:00", built by setTime; it is null until getData or a
     * picker sets it, and isTimeCheck treats null as invalid.
     */
    String time;

    /**
     * Seat count kept as a string from "1" to "4"; it is parsed to an int wherever the total is
     * computed or the item is saved.
     */
    String sit = "1";
    /**
     * Extra amount chosen in SelPayDialog; it is added once to the total, not per seat.
     */
    int bonus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set);
        // Order matters: views must exist before settext writes to them and before the charge
        // reply reaches getData.
        init();
        webInit();
        settext();
        getPay();
        initSocket();
    }

    private void initTime() {
        // Default to at least 10 minutes from now, rounded down to a multiple of 10 minutes
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 10);
        int min = cal.get(Calendar.MINUTE);
        // Rounds down to a multiple of 10 minutes so the value matches the picker's minute steps,
        // e.g. 14:37 plus 10 is 14:47, and subtracting 7 gives 14:40.
        cal.add(Calendar.MINUTE, -(min % 10));
        CarPoolDataManager.getIntance().getCustomerItemPrev().setTime(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }

    private void webInit() {
        mWebProc = new WebProc(this, this, false);
        mProcPublish_S0303 = new ProcPublish_S0303();
        mProccharge_S0903 = new Proccharge_S0903();
    }

    private void getData() {
        CustomerItem item = CarPoolDataManager.getIntance().getCustomerItemPrev();

        tv_start.setText(UtilCarPool.strAreaName(item.getStart()));
        tv_des.setText(UtilCarPool.strAreaName(item.getDestination()));

        // An empty stored time is filled with a default first, so the parsing below always has a
        // string to read.
        if (item.getTime().equals("")) {
            initTime();
        }
        // Stored times come either as "HH:mm" (length 5) or as a full "yyyy-MM-dd HH:mm..."
        // string, where the hour sits at offsets 11–13 and the minute at 14–16.
        if (item.getTime().length() == 5) {
            setTime(0, Integer.parseInt(item.getTime().substring(0, 2)), Integer.parseInt(item.getTime().substring(3, 5)));
        } else {
            setTime(0, Integer.parseInt(item.getTime().substring(11, 13)), Integer.parseInt(item.getTime().substring(14, 16)));
        }
        // If today's date with that hour and minute is already past, the same clock time is moved
        // to tomorrow (day offset 1).
        if (!isTimeCheck()) {
            if (item.getTime().length() == 5) {
                setTime(1, Integer.parseInt(item.getTime().substring(0, 2)), Integer.parseInt(item.getTime().substring(3, 5)));
            } else {
                setTime(1, Integer.parseInt(item.getTime().substring(11, 13)), Integer.parseInt(item.getTime().substring(14, 16)));
            }
        }
        tv_time.setText(UtilCarPool.strTime(this, time));

        sit = item.getSit() + "";
        tv_people.setText(sit + getString(R.string.list_people));

        et_remark.setText(item.getRemark());

        // Total is price × seats + bonus, e.g. payment 3.5, sit "2", bonus 1 gives "8.0", since
        // double concatenation keeps the decimal.
        tv_tax.setText((payment * Integer.parseInt(sit) + bonus) + "");
        // Passing false makes the time picker chain into the seat picker once a time is chosen,
        // giving the first-run setup flow.
        timeDialogshow(false);


    }

    public void init() {
        manager = CarPoolDataManager.getIntance();

        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
        tv_tax = (TextView) findViewById(R.id.tv_tax);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_time.setOnClickListener(this);
        ll_people = (LinearLayout) findViewById(R.id.ll_people);
        ll_people.setOnClickListener(this);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_pay.setOnClickListener(this);

        et_remark = (EditText) findViewById(R.id.et_remark);

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    public void setPay(int y) {
        CarPoolDataManager.getIntance().getCustomerItemPrev();

        // Recomputes the total using the new amount y before it is stored in bonus, so the old
        // bonus plays no part.
        tv_tax.setText((payment * Integer.parseInt(sit) + y) + "");
        tv_pay.setText(y + getResources().getString(R.string.wallet_ammount));
        bonus = y;
        tv_pay2.setText(String.format(getResources().getString(R.string.pay_cost), y));
    }

    /**
     * day is an offset from today (0, 1 or 2, matching the picker's day entries); only hour and
     * minute are overwritten, and the format fixes seconds to 00, e.g. setTime(1, 9, 30) yields
     * tomorrow's date with "09:30:00".
     */
    public void setTime(int day, final int hour, final int min) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DATE, day);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.HOUR_OF_DAY, hour);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

        time = format.format(cal.getTime());
        System.out.println("time" + time + " " + day + " " + hour + " " + min);
    }

    private void timeDialogshow(final boolean isClick) {
        final ArrayList<String> alString = new ArrayList<>();
        alString.add(getString(R.string.day1));
        alString.add(getString(R.string.day2));
        alString.add(getString(R.string.day3));

        final ArrayList<String> alHour = new ArrayList<>();

        for (int i = 0; i <= 23; i++) {
            alHour.add(i + "");
        }

        final ArrayList<String> alMinute = new ArrayList();

        // Builds six minute choices, 0 to 50 in steps of 10; the dialog reports an index, which is
        // why callers multiply minute by 10.
        for (int i = 0; i <= 55; i = i + 10) {
            alMinute.add(i + "");
        }
        final AccomPrevDialog dialog = new AccomPrevDialog(this, alString, alHour, alMinute, tv_time.getText().toString());

        dialog.setListener(new AccomPrevDialog.StateComListener() {
            @Override
            public void onState(int index, int hour, int minute) {
                setUnderLine(tv_time, String.format("%s %02d:%02d", alString.get(index), hour, minute * 10));
                setTime(index, hour, minute * 10);
                // Only the automatic first run (isClick false) moves on to the seat picker;
                // opening the picker from ll_time just updates the time.
                if (!isClick) {
                    peopleDialogshow();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Presets the picker from the currently shown text once a time has been chosen.
                if (time != null) dialog.getData(tv_time.getText().toString());
            }
        });

        dialog.show();
    }

    public void setUnderLine(TextView textView, String text) {
        // The text is wrapped in a SpannableString and shown; no span is attached here.
        SpannableString content = new SpannableString(text);
        textView.setText(content);
    }

    private void peopleDialogshow() {
        final ArrayList<String> alString = new ArrayList<>();
        alString.add("1");
        alString.add("2");
        alString.add("3");
        alString.add("4");

        final AccomPrev2Dialog dialog = new AccomPrev2Dialog(this, alString, tv_people.getText().toString());

        dialog.setListener(new AccomPrev2Dialog.StateComListener() {
            @Override
            public void onState(int index) {
                setUnderLine(tv_people, String.format("%s%s", alString.get(index), getString(R.string.list_people)));
                sit = alString.get(index);
                // Recomputes the total with the newly picked seat count and the current bonus.
                tv_tax.setText((payment * Integer.parseInt(sit) + bonus) + "");
            }
        });

        dialog.show();
    }

    public void settext() {
        tv_pay.setText("0" + getResources().getString(R.string.wallet_ammount));
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == btn_ok) {
            // Publishing needs a future time and a stored counter below 3; that counter rises by
            // one for each successful publish.
            if (isTimeCheck()) {
                if (CarPoolDataManager.getNoLimit(this) < 3) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.TODAY_SET);
                    dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is sent only after the user confirms in the TODAY_SET
                            // dialog.
                            setPublish();
                        }
                    });
                    dialog.show();
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.LIMIT);
                    dialog.show();
                }
            } else {
                Toast.makeText(this, R.string.time_check, Toast.LENGTH_SHORT).show();
            }
        } else if (v == ll_time) {
            timeDialogshow(true);
        } else if (v == ll_people) {
            peopleDialogshow();
        } else if (v == ll_pay) {
            SelPayDialog dialog = new SelPayDialog(this);
            dialog.set(new SelPayDialog.setListener() {
                @Override
                public void pay(final int y) {
                    setPay(y);
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns false when time is unset or cannot be parsed, so it blocks publishing.
     */
    public boolean isTimeCheck() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        if (time == null) {
            return false;
        }
        try {
            long time1 = format.parse(time).getTime();
            // Strictly later than now; a time equal to the current millisecond also counts as
            // invalid.
            if (time1 > System.currentTimeMillis()) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the server for the fare between the item's start and destination; the reply arrives in
     * OnWebReturn under the tag "charge".
     */
    private void getPay() {
        String strURL = WEBDefine.URL + "/proc/ref/charge.php";

        CustomerItem item = CarPoolDataManager.getIntance().getCustomerItemPrev();

        HashMap<String, String> params = mProccharge_S0903.GetParm(item.getStart(), item.getDestination());
        mWebProc.setURL(strURL);
        mWebProc.SendWeb("charge", params, "");
    }

    private void setPublish() {
        String strUrl = WEBDefine.URL + "/proc/consumer/publish.php";
        CarPoolDataManager manager = CarPoolDataManager.getIntance();

        CustomerItem item = manager.getCustomerItemPrev();
        String remark = et_remark.getText().toString();

        // Sends the seat count, the time string and a pay value of payment × seats computed as
        // float, with the bonus as a separate value.
        HashMap<String, String> params = mProcPublish_S0303.GetParm(CarPoolDataManager.getLtk(this), item.getStart(), item.getDestination(), sit + "", time + "", payment * Float.parseFloat(sit) + "", bonus + "", remark);

        // The shared item is updated before the request goes out, so it keeps these choices even
        // if publishing then fails.
        item.setTime(time);
        item.setPay(payment);
        item.setBonus(bonus);
        item.setSit(Integer.parseInt(sit));
        manager.setCustomerItemPrev(item);

        mWebProc.setURL(strUrl);
        mWebProc.SendWeb("publish", params, "");
    }

    private void initSocket() {
        socketManager_02 = SocketManager_02.getInstance(this);
        socketManager_02.setContext(this);
        // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
        socketManager_02.SendConn(Integer.parseInt(CarPoolDataManager.getIntance().getMyid()));
    }

    @Override
    public void OnWebReturnInBackground(String tag, String result) {

    }

    @Override
    public void OnWebReturn(String tag, String result, boolean success, String errMsg) {
        if (tag.equals("charge")) {
            if (mProccharge_S0903.Parsing(result)) {
                CarPoolDataManager manager = CarPoolDataManager.getIntance();
                // Copies the parsed fare into both the shared item and payment before getData,
                // because getData's total depends on payment.
                manager.getCustomerItemPrev().setPay(manager.getPay());
                payment = manager.getPay();
                getData();
            } else if (result.contains("E0103")) {
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.RELOGIN);
                dialog.show();
            }
        } else if (tag.equals("publish")) {
            if (mProcPublish_S0303.Parsing(result)) {
                // Raises the stored counter that onClick compares with 3.
                CarPoolDataManager.setNoLimit(this, CarPoolDataManager.getNoLimit(this) + 1);

                Intent intent = new Intent(DetailActivity.this, DriverListActivity.class);
                // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack, so
                // Back cannot return to the finished form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("refresh", true);
                intent.putExtra("isNew", true);
                startActivity(intent);
            } else {
                // Error codes found in the reply text choose the dialog: E0101 asks the user to
                // log in again, E0404 and E0405 have their own dialogs, and anything else shows a
                // server failure.
                if (result.contains("E0101")) {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                }else if (result.contains("E0404")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_404);
                    dialog.show();
                }else if (result.contains("E0405")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_405);
                    dialog.show();
                }else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
    }
}
