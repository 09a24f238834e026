/*
 * Shows the rider's home screen: a sectioned list holding the ride in progress and recent routes,
 * two layouts that start a search by departure or by arrival, and a daily cap on those searches.
 * onStart sends the "proceeding" request through WebProc, and OnWebReturn parses the reply into
 * CarPoolDataManager and, on success, calls setData to rebuild the list. setData may instead leave
 * for MapActivity or DriverListActivity, depending on the current item's flg_proc, or hand off to
 * set3Hourafter once the ride time is more than three hours old. The fields isIng and isDrawer,
 * set by setData and by the drawer listener, gate onClick so no search starts while a ride is
 * listed or the drawer is open.
 */
package com.priterel.carpoolp;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.adapter.RouteAdapter;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.items.CurrentItem;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.RecentItem;
import com.priterel.carpoolp.items.RouteItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcProceeding_S0301;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Receives web results through OnResultListener, and is passed as the click listener for the two
 * search layouts, so MenuActivity must supply View.OnClickListener.
 */
public class MainScreenActivity extends MenuActivity implements WebProc.OnResultListener{
    DrawerLayout drawer;

    private RecyclerView.LayoutManager mLayoutManager;
    private SectionedRecyclerViewAdapter sectionAdapter;

    LinearLayout layout_start, layout_arrival;
    private CircleImageView iv_cust;
    private TextView tv_name;

    private WebProc mWebProc;
    ProcProceeding_S0301 mProcProceeding_S0301;

    private RecyclerView mRecyclerView;

    /**
     * True while setData lists a current ride; onClick ignores both search layouts while it is
     * true, and the recent section is given the same value.
     */
    boolean isIng = false;
    /**
     * Mirrors the drawer's open state from the listener in onCreate, so taps on the search layouts
     * do nothing while the drawer is open.
     */
    boolean isDrawer = false;

    /**
     * Backing lists for the two sections: alRoute1 holds at most the one current ride, and
     * alRoute2 holds one entry per recent item; setData clears both on every run and hands them to
     * new adapters.
     */
    private ArrayList<RouteItem> alRoute1 = new ArrayList<>();
    private ArrayList<RouteItem> alRoute2 = new ArrayList<>();
    /**
     * Read from the "isNew" extra in onCreate; when it is set and setData finds no current ride
     * and no recent items, UseActivity opens once and the flag is cleared so a later refresh does
     * not repeat it.
     */
    boolean isNewTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        // initRes builds the list and header views, and initWeb creates the WebProc and parser
        // that onStart needs, so both run before any request is sent.
        initRes();
        initWeb();
        setList();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawer = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // The profile image loads asynchronously through MenuActivity.ImgTask only when a stored
        // image value exists; an empty value skips the load.
        if (!CarPoolDataManager.getIMG(this).equals("")) {
            MenuActivity.ImgTask imgTask = new MenuActivity.ImgTask();
            imgTask.setImv(iv_cust);
            imgTask.execute(CarPoolDataManager.getIMG(MainScreenActivity.this));
        }

        // A null gender shows dialog RELOGIN. An empty or "0" gender sends the user to JoinCusActivity
        // to fill it in.
        if(CarPoolDataManager.getIntance().getGender() != null) {
            // JoinCusActivity gets the extras "change" and "nogender" with
            // FLAG_ACTIVITY_CLEAR_TOP; this activity itself is not finished.
            if (CarPoolDataManager.getIntance().getGender().equals("") || CarPoolDataManager.getIntance().getGender().equals("0")) {
                Intent i = new Intent(this, JoinCusActivity.class);
                i.putExtra("change", true);
                i.putExtra("nogender", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }else{
            CarPoolDialog dialog = new CarPoolDialog(this);
            dialog.setType(CarPoolDialog.RELOGIN);
            dialog.show();
        }

        // Reset the daily request counter when the day changes
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String str_date = sdf.format(date);
        if(!CarPoolDataManager.getDateLimit(this).equals(str_date)){
            CarPoolDataManager.setDateLimit(this, str_date);
            CarPoolDataManager.setNoLimit(this, 0);
        }
        isNewTest = getIntent().getBooleanExtra("isNew",false);
    }


    /**
     * Posts the stored login token from getLtk to WEBDefine.URL + "/proc/consumer/" under tag
     * "proceeding"; the reply reaches OnWebReturn, which must see the same tag to call setData.
     * Called from every onStart, so the list refreshes each time the screen becomes visible.
     */
    public void setmProcCustomer(){
        String URL = WEBDefine.URL + "/proc/consumer/";
        HashMap<String, String> parm = mProcProceeding_S0301.GetParm(CarPoolDataManager.getLtk(this));
        mWebProc.setURL(URL);
        mWebProc.SendWeb("proceeding", parm, "");
    }

    private void initWeb() {
        // This activity serves as both the context and the OnResultListener for the requests.
        mWebProc = new WebProc(this, this, false);
        mProcProceeding_S0301 = new ProcProceeding_S0301();
    }

    private void initRes() {

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        mRecyclerView.setAdapter(sectionAdapter);

        iv_cust = (CircleImageView) findViewById(R.id.iv_cust);

        layout_start = (LinearLayout) findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_arrival = (LinearLayout) findViewById(R.id.layout_arrival);
        layout_arrival.setOnClickListener(this);

        String name = CarPoolDataManager.getName(this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name), name));
        System.out.println("tv_name" + String.format(getResources().getString(R.string.wallet_name), name));
        // Colour and bold cover the first name.length() + 3 characters of the formatted
        // wallet_name text; for a four-letter name that is characters 0 to 6.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_name.getText().toString());
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name.setText(builder);
    }


    /**
     * Cancels the notification posted with id 0 and no tag through the system NotificationManager.
     */
    private void clearNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
    }

    /**
     * Runs on every start: the request refreshes the list, and a null or empty start-item list
     * from the inherited manager shows dialog RELOGIN at once, while the request is still pending.
     */
    @Override
    public void onStart() {
        super.onStart();

        setmProcCustomer();
        if(manager.getStartItems() == null || manager.getStartItems().size() == 0){
            CarPoolDialog dialog = new CarPoolDialog(MainScreenActivity.this);
            dialog.setType(CarPoolDialog.RELOGIN);
            dialog.show();
        }
    }

    /**
     * Both layouts open AreaActivity, with type 1 for start and 2 for arrival, after clearing the
     * previous customer item; once the daily counter reaches 3 the LIMIT dialog shows instead.
     * Example: with a count of 2 the search opens, and with 3 it does not. Nothing here increments
     * the counter.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(!isDrawer && !isIng) {
            if (v == layout_start) {
                if (CarPoolDataManager.getNoLimit(this) < 3) {
                    Intent intent = new Intent(this, AreaActivity.class);
                    intent.putExtra("type", 1);
                    CarPoolDataManager.getIntance().setCustomerItemPrev(null);
                    startActivity(intent);
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.LIMIT);
                    dialog.show();
                }
            } else if (v == layout_arrival) {
                if (CarPoolDataManager.getNoLimit(this) < 3) {
                    Intent intent = new Intent(this, AreaActivity.class);
                    intent.putExtra("type", 2);
                    CarPoolDataManager.getIntance().setCustomerItemPrev(null);
                    startActivity(intent);
                } else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.LIMIT);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Rebuilds both sections from CarPoolDataManager after a successful parse: first the
     * in-progress section, then the recent section, each added in both branches even when its list
     * is empty. When a current item exists and the intent lacks "isBack", it may start another
     * activity and finish before the list is seen.
     */
    private void setData() {

        sectionAdapter.removeAllSections();
        alRoute1.clear();

        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        final CurrentItem item = manager.getItem();
        if (item != null) {

            // With "isBack" true, the time and status checks are skipped and only the list is
            // built.
            if(!getIntent().getBooleanExtra("isBack", false)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date cDate = format.parse(item.getTrandate());
                    Date tDate = new Date();

                    // More than three hours past the ride time
                    if (cDate.getTime() + (60000 * 180) < tDate.getTime()) {
                        set3Hourafter();
                    } else if (item.getFlg_proc().equals("21") || item.getFlg_proc().equals("33") || item.getFlg_proc().equals("70")) {

                        Intent intent = new Intent(this, MapActivity.class);
                        manager.setCustomerItemPrev(new CustomerItem(item.getIdx_boarding(), item.getTrandate(), item.getStart(), item.getDestination(), Integer.parseInt(item.getPeople()), item.getRemark()));
                        startActivity(intent);
                        finish();
                    } else if (item.getFlg_proc().equals("30") || item.getFlg_proc().equals("41")) {
                        Intent intent = new Intent(this, DriverListActivity.class);
                        manager.setCustomerItemPrev(new CustomerItem(item.getIdx_boarding(), item.getTrandate(), item.getStart(), item.getDestination(), Integer.parseInt(item.getPeople()), item.getRemark()));
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss value are HH:mm, so a ride at 14:05:00
            // shows "14:05"; trandate must therefore be at least 16 characters, as this line is
            // outside the try.
            RouteItem routeItem = new RouteItem(item.getTrandate().substring(11, 16), item.getPeople() + getString(R.string.people), UtilCarPool.strArea(this, item.getStart()), UtilCarPool.strArea(this, item.getDestination()),
                    item.getStart(), item.getDestination(), true, item.getRemark());
            UtilCarPool.strTime(this, item.getTrandate());
            alRoute1.add(routeItem);
            RouteAdapter candidateAdapter = new RouteAdapter(this, getString(R.string.list_ing), alRoute1);
            isIng = true;
            candidateAdapter.setIng(isIng);
            sectionAdapter.addSection(candidateAdapter);
        }else{
            // With no current item, the in-progress section is still added with an empty list, and
            // isIng is cleared so the search layouts respond again.
            RouteAdapter candidateAdapter = new RouteAdapter(this, getString(R.string.list_ing), alRoute1);
            isIng = false;
            candidateAdapter.setIng(isIng);
            sectionAdapter.addSection(candidateAdapter);
        }

        alRoute2.clear();
        // Each recent item becomes a RouteItem flagged false, with the same HH:mm slice of its
        // trandate.
        if (manager.getAlRecentItems() != null && manager.getAlRecentItems().size() > 0 ) {
            for (RecentItem recentItem : manager.getAlRecentItems()) {
                RouteItem item2 = new RouteItem(recentItem.getTrandate().substring(11, 16), recentItem.getPeople() + getString(R.string.people), UtilCarPool.strArea(this, recentItem.getStart()), UtilCarPool.strArea(this, recentItem.getDestination()),
                        recentItem.getStart(), recentItem.getDestination(), false, recentItem.getRemark());
                alRoute2.add(item2);
            }
            RouteAdapter recent = new RouteAdapter(this, getString(R.string.list_fav), alRoute2);
            recent.setIng(isIng);
            sectionAdapter.addSection(recent);
        }else{
            if(isNewTest && alRoute1.size() == 0){
                isNewTest = false;
                Intent i = new Intent(this, UseActivity.class);
                startActivity(i);
            }
            RouteAdapter recent = new RouteAdapter(this, getString(R.string.list_fav), alRoute2);
            recent.setIng(isIng);
            sectionAdapter.addSection(recent);
        }
        // One full refresh after all sections have been replaced.
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Repeats the three-hour check on the current item and shows dialog PUB_12HOURAFTER. Negative only
     * dismisses and leaves the user here. Positive redirects like setData, but adds "isFinish" =
     * true.
     */
    private void set3Hourafter(){
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        final CurrentItem item = manager.getItem();
        Log.e("item.getTime()", item.getTrandate());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date cDate = format.parse(item.getTrandate());
            Date tDate = new Date();

            // The dialog is built only if the ride time is still over three hours old at this
            // moment.
            if (cDate.getTime() + (60000 * 180) < tDate.getTime()) {
                CarPoolDialog dialog = new CarPoolDialog(MainScreenActivity.this);
                dialog.setType(CarPoolDialog.PUB_12HOURAFTER);
                dialog.setmNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The current item is fetched again at tap time, so the redirect uses
                        // whatever CarPoolDataManager holds then; any status other than 21, 33,
                        // 70, 30 or 41 only dismisses.
                        CarPoolDataManager manager = CarPoolDataManager.getIntance();
                        final CurrentItem item = manager.getItem();
                        if (item.getFlg_proc().equals("21") || item.getFlg_proc().equals("33") || item.getFlg_proc().equals("70")) {

                            Intent intent = new Intent(MainScreenActivity.this, MapActivity.class);
                            manager.setCustomerItemPrev(new CustomerItem(item.getIdx_boarding(), item.getTrandate(), item.getStart(), item.getDestination(), Integer.parseInt(item.getPeople()), item.getRemark()));
                            intent.putExtra("isFinish", true);
                            startActivity(intent);
                            finish();
                        } else if (item.getFlg_proc().equals("30") || item.getFlg_proc().equals("41")) {
                            Intent intent = new Intent(MainScreenActivity.this, DriverListActivity.class);
                            manager.setCustomerItemPrev(new CustomerItem(item.getIdx_boarding(), item.getTrandate(), item.getStart(), item.getDestination(), Integer.parseInt(item.getPeople()), item.getRemark()));
                            intent.putExtra("isFinish", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                dialog.show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the "proceeding" tag; success and errMsg are not consulted, because the outcome
     * comes from Parsing(resultData).
     */
    @Override
    public void OnWebReturn(String tag, String resultData, boolean success, String errMsg) {
        if ("proceeding" == tag) {
            if (mProcProceeding_S0301.Parsing(resultData)) {
                setData();
            } else {
                // An E0101 error shows dialog RELOGIN. Any other failure shows dialog SERVER_FAIL.
                if(resultData.contains("E0101")){
                    CarPoolDialog dialog = new CarPoolDialog(MainScreenActivity.this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                }else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }
            }
        }
    }

    /**
     * True once two or more searches are counted today, one below the threshold of 3 at which
     * onClick blocks; it reads the same stored counter.
     */
    public boolean isLimitCheck(){
        return CarPoolDataManager.getNoLimit(this) >= 2;
    }

    /**
     * Background results are ignored.
     */
    @Override
    public void OnWebReturnInBackground(String tag, String resultData) {
    }
}
