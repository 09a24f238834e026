/*
 * Exercises the passenger's driver list. openList publishes a request for the next day through the
 * API, then logs in through the UI and waits for the list header to fill, while driver() registers
 * offers for that day either before or after the list opens. The helpers read the list, whose
 * adapter position 0 is the header, so driver pos sits at position pos + 1. The tests cover paging
 * and row contents, photos in recycled rows, live notice of new offers, pick-me replies including
 * errors and a lost session, cancelling, sharing, dialing, and the chat badge.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.priterel.carpoolp.SOCKET.SocketThread_02;
import com.priterel.carpoolp.dialog.CallDialog;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.dialog.ShareDialog;
import com.priterel.carpoolp.dialog.WaitCancelDialog;
import com.priterel.carpoolp.items.DriverListItem;
import com.priterel.carpoolp.web.WEBDefine;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The driver list (offers, live reload, pick-me, cancel, share, call and chat badge). */
public class DriverListJobsTest extends AppTest {
    static final String ME = "13800138000", PW = "secret1";
    /**
     * Tomorrow's date, computed once per test object; every request and offer is placed on it so
     * that all lie in the future.
     */
    final String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
    /**
     * Boarding id of the published request, kept as the string the publish reply returned.
     */
    String idx;
    DriverListActivity a;

    /** The app's label of hh:mm on the request's day: "明天 hh:mm" ("今天" once midnight has passed). */
    String at(String hhmm) {
        // Because day is fixed, the prefix changes only if the date reaches it while the test is
        // running.
        return (new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(day) ? "今天 " : "明天 ") + hhmm;
    }

    /** Driver n (phone 1390000000n) offers sit seats from the starts to 中关村 at hh:mm that day; returns its id. */
    int driver(int n, String starts, String hhmm, int sit) {
        // n % 2 + 1 is the gender and n % 2 the road option: driver 1 gets gender 2 and road 1,
        // the values whose labels the first test expects in row 1.
        int id = server.driverRegist("1390000000" + n, "pw" + n, "司机" + n, "" + (n % 2 + 1), "京A0000" + n, "白", "轿车");
        // Offer at hh:mm:00 on day, from the comma-separated start ids to destination 13.
        server.driverCall(id, starts, "13", day + " " + hhmm + ":00", sit, n % 2, "备注" + n);
        return id;
    }

    /** A request for tomorrow 08:00 回龙观 -> 中关村 published beforehand; then the app from its start: login, home, driver list. */
    DriverListActivity openList(int people) throws Exception {
        server.passengerRegist(ME, PW, "小王", "1");
        String ltk = post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", "", "regkind", "1").getString("ltk");
        idx = post("/proc/consumer/publish.php", null, "ltk", ltk, "start", "1", "destination", "13", "people", "" + people,
                "trandate", day + " 08:00:00", "pay", "30.0", "bonus", "5", "remark", "有行李").getString("idx_boarding");
        launch();
        await(LoginActivity.class);
        typeLogin(ME, PW);
        a = await(DriverListActivity.class);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return header(R.id.tv_pay).length() > 0;
            }
        });
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String header(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    int rows() {
        // The header is one adapter item, so it is subtracted: 5 drivers give a count of 6 and a
        // result of 5.
        return ((ListView) a.findViewById(R.id.lv_list)).getAdapter().getCount() - 1;
    }

    /** Row view of driver position pos, scrolled into view. */
    View row(int pos) {
        ListView lv = (ListView) a.findViewById(R.id.lv_list);
        // Selecting pos + 1 scrolls the row into view; after a step its child index is the adapter
        // position minus the first visible one, so pos 6 with position 3 first visible is child 4.
        lv.setSelection(pos + 1);
        step();
        return lv.getChildAt(pos + 1 - lv.getFirstVisiblePosition());
    }

    /** Clicks the view's child id and runs until a new dialog of that class shows (not the loading one). */
    <T extends Dialog> T tap(View v, int id, final Class<T> cls) {
        // The dialog showing before the click is noted so that only a new one counts; tapping the
        // same button a second time would otherwise match the first dialog.
        final Dialog old = ShadowDialog.getLatestDialog();
        v.findViewById(id).performClick();
        until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != old && cls.isInstance(d) && d.isShowing();
            }
        });
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    void untilRows(final int n) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == n;
            }
        });
    }

    @Test
    public void offersShowWithHeaderAndLoadPageByPage() throws Exception {
        File photo = new File(app.getCacheDir(), "d0.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> files = new HashMap<>();
        files.put("photo", photo.getPath());
        // Driver 0 is registered through the server's /stub/driver/regist path with a 16x16 PNG,
        // so row 0 has a photo to load.
        int d0 = post("/stub/driver/regist", files, "uid", "13900000009", "upw", "pw", "name", "司机0", "gender", "1",
                "car_numb", "京A1", "car_color", "白", "car_type", "轿车").getInt("id");
        server.driverCall(d0, "1,2", "13", day + " 07:00:00", 3, 0, "备注0");
        // Six more offers from 07:01 to 07:06, after driver 0's 07:00 and before the 08:00
        // request.
        for (int n = 1; n < 7; n++) driver(n, "1,2", "07:0" + n, 3);
        openList(2);
        assertEquals(at("08:00"), header(R.id.tv_time));
        assertEquals("2人", header(R.id.tv_people));
        assertEquals("回龙观", header(R.id.tv_start));
        assertEquals("中关村", header(R.id.tv_des));
        assertEquals("35.0", header(R.id.tv_pay)); // 15 x 2 seats + bonus 5
        assertEquals("有行李", header(R.id.tv_remark));
        // Seven offers exist, but the first page shows 5 rows.
        assertEquals(5, rows());
        final View r = row(0);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) r.findViewById(R.id.iv_photo)).getDrawable() != null;
            }
        });
        screenshot("driverlist");
        assertEquals("司机0", text(r, R.id.tv_name));
        assertEquals("男", text(r, R.id.tv_gender));
        assertEquals(at("07:00"), text(r, R.id.tv_time));
        assertEquals("回龙观, 天通苑", text(r, R.id.tv_start));
        assertEquals("中关村", text(r, R.id.tv_des));
        assertEquals("3个空座", text(r, R.id.tv_sit));
        assertEquals("走高速", text(r, R.id.tv_road));
        assertEquals("女", text(row(1), R.id.tv_gender));
        assertEquals("走国道", text(row(1), R.id.tv_road));
        ListView lv = (ListView) a.findViewById(R.id.lv_list);
        // Reaching the last row requests the next page, bringing the total to 7.
        lv.smoothScrollToPosition(lv.getCount() - 1);
        untilRows(7);
        assertEquals("司机6", text(row(6), R.id.tv_name));
        // Scrolling up and back down proves that a further trip to the end loads nothing more.
        lv.smoothScrollToPosition(0);
        for (int i = 0; i < 10; i++) step();
        lv.smoothScrollToPosition(lv.getCount() - 1);
        for (int i = 0; i < 20; i++) step();
        assertEquals(7, rows()); // the short last page ends the paging
    }

    @Test
    public void photosStayWithTheirDrivers() throws Exception {
        HashMap<String, String> files = new HashMap<>();
        for (int n = 1; n <= 2; n++) { // driver 1's photo is a PNG, driver 2's no image at all
            File f = new File(app.getCacheDir(), "d" + n + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                if (n == 1) Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                else out.write("not an image".getBytes());
            }
            files.put("photo", f.getPath());
            int id = post("/stub/driver/regist", files, "uid", "1390000000" + n, "upw", "pw", "name", "司机" + n, "gender", "1",
                    "car_numb", "京A1", "car_color", "白", "car_type", "轿车").getInt("id");
            server.driverCall(id, "1", "13", day + " 07:0" + n + ":00", 3, 0, "");
        }
        // Driver 3 is registered without any photo.
        driver(3, "1", "07:03", 3);
        openList(1);
        // a row recycled for a driver with no photo while its photo still loads shows none
        final ListView lv = (ListView) a.findViewById(R.id.lv_list);
        // a.adapter has no header, so positions 0, 1 and 2 are drivers 1, 2 and 3. Row 0's view,
        // whose photo is still loading, is reused here as convertView for driver 3.
        View recycled = a.adapter.getView(2, a.adapter.getView(0, null, lv), lv);
        final View fresh = a.adapter.getView(0, null, lv);
        // A fresh view of driver 1 shows when the download has finished; one more step lets any
        // late result reach the recycled view, which must stay empty.
        until(() -> ((ImageView) fresh.findViewById(R.id.iv_photo)).getDrawable() != null);
        step();
        assertNull(((ImageView) recycled.findViewById(R.id.iv_photo)).getDrawable());
        String fpath = ((DriverListItem) a.adapter.getItem(1)).getItems().getFpath();
        assertEquals("", a.adapter.imageDownload(fpath)); // driver 2's photo: nothing cached
        // The file name is the part of fpath from its last slash plus .jpg; nothing may be saved
        // there for the invalid image.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fpath.substring(fpath.lastIndexOf('/')) + ".jpg").exists());
        // a reply row without driver details
        ((DriverListItem) a.adapter.getItem(2)).setItems(null);
        // With the item's details removed, the row must render an empty name instead of failing.
        a.adapter.notifyDataSetChanged();
        assertEquals("", text(row(2), R.id.tv_name));
    }

    @Test
    public void newOfferShowsReloadButton() throws Exception {
        driver(1, "1", "07:10", 3);
        openList(1);
        assertEquals(1, rows());
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the app's second socket channel to connect, which the reload notice
                // depends on.
                return SocketThread_02.getInstance(null, null).IsConnected();
            }
        });
        for (int i = 0; i < 30; i++) step(); // the server registers the connection
        assertEquals(View.GONE, a.findViewById(R.id.btn_reload).getVisibility());
        // An offer added after loading must not change the rows until reload is tapped.
        driver(2, "1", "07:20", 3);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE;
            }
        });
        screenshot("driverlist-reload");
        click(R.id.btn_reload);
        untilRows(2);
        // Driver 2, at 07:20, sorts after driver 1.
        assertEquals("司机2", text(row(1), R.id.tv_name));
        assertEquals(View.GONE, a.findViewById(R.id.btn_reload).getVisibility());
    }

    @Test
    public void pickMeAsksTheDriverAndShowsTheNewState() throws Exception {
        driver(1, "1", "07:10", 3);
        driver(2, "1", "07:20", 1); // one seat left for a request of two
        openList(2);
        Dialog d = tap(row(0), R.id.btn_get, CallDialog.class);
        assertEquals(at("07:10"), text(d.getWindow().getDecorView(), R.id.tv_time));
        d.findViewById(R.id.btn_ok).performClick();
        awaitReplies();
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Row 0's pick-me button disappearing while both rows remain shows that the list
                // reloaded.
                return rows() == 2 && row(0).findViewById(R.id.btn_get).getVisibility() == View.GONE; // reloaded
            }
        });
        assertEquals(a.getString(R.string.accom_ok), ShadowToast.getTextOfLatestToast());
        screenshot("driverlist-pickme");

        d = tap(row(1), R.id.btn_get, CallDialog.class);
        // Driver 2 has 1 seat for a request of 2, so the reply is an error dialog instead of the
        // success toast.
        Dialog err = tap(d.getWindow().getDecorView(), R.id.btn_ok, CarPoolDialog.class);
        assertEquals(a.getString(R.string.no_sit), text(err.getWindow().getDecorView(), R.id.tv_msg));
        err.dismiss();

        // a new login elsewhere (same push id: no session-replaced push) ends the app's session
        post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", server.clientId(ME), "regkind", "1");
        d = tap(row(1), R.id.btn_get, CallDialog.class);
        err = tap(d.getWindow().getDecorView(), R.id.btn_ok, CarPoolDialog.class);
        assertEquals(a.getString(R.string.login_plz), text(err.getWindow().getDecorView(), R.id.tv_msg));
        // Cancel in the session-lost dialog leads to the login screen.
        err.findViewById(R.id.btn_cancel).performClick();
        await(LoginActivity.class);
    }

    @Test
    public void cancelEndsTheRequestAndGoesHome() throws Exception {
        driver(1, "1", "07:10", 3);
        openList(1);
        // The header's cancel asks for confirmation; confirming returns home, and the server must
        // then have no current boarding for the passenger and the request must be ended.
        Dialog d = tap(a.getWindow().getDecorView(), R.id.btn_cancel, WaitCancelDialog.class);
        d.findViewById(R.id.btn_ok).performClick();
        await(MainScreenActivity.class);
        awaitReplies();
        assertTrue(top() instanceof MainScreenActivity);
        assertEquals("", server.currentBoarding(ME));
        assertTrue(server.boardingEnded(Integer.parseInt(idx)));
    }

    @Test
    public void shareToWeChatAndQQ() throws Exception {
        openList(3);
        // Expected share text, built from the 08:00 label, the route and the 3 people requested.
        String text = "出发时间 : " + at("08:00") + "\n回龙观 -> 中关村\n人数 : 3人\n快来和我一起拼车吧！";
        Dialog d = tap(a.getWindow().getDecorView(), R.id.iv_share, ShareDialog.class);
        assertEquals("小王邀请您一起拼车", text(d.getWindow().getDecorView(), R.id.tv_title));
        d.findViewById(R.id.btn_wechat).performClick();
        List<?> sent = WXAPIFactory.getSentRequests();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(sent.size() - 1);
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        assertEquals(WEBDefine.URL2 + idx, url);
        assertEquals("小王 邀请您一起拼车", req.message.title);
        assertEquals(text, req.message.description);
        // The shared link is fetched from the server for real, and its page must name the
        // destination.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("中关村"));
        }
        d = tap(a.getWindow().getDecorView(), R.id.iv_share, ShareDialog.class);
        d.findViewById(R.id.btn_qq).performClick();
        // get(0) is this test's only QQ share, because startServer cleared the bundles.
        Bundle b = Tencent.getSharedBundles().get(0);
        assertEquals(url, b.getString("targetUrl"));
        assertEquals("小王 邀请您一起拼车", b.getString("title"));
        assertEquals(text, b.getString("summary"));
    }

    @Test
    public void callDriverAndUnreadChatBadge() throws Exception {
        int d1 = driver(1, "1", "07:10", 3);
        driver(2, "1", "07:20", 3);
        openList(1);
        row(1).findViewById(R.id.btn_call).performClick();
        // The dial intent names another package, so step() would not open it; the test takes it
        // off the queue here.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
        stack.get(stack.size() - 1).pause().stop(); // the dialer covers the list
        // An offer added while the list is hidden shows whether returning reloads the list.
        driver(3, "1", "07:30", 3);
        stack.get(stack.size() - 1).restart().resume(); // restart() runs onStart itself
        awaitReplies();
        assertEquals(2, rows()); // back from the dialer: the list is kept, not reloaded

        until(new Callable<Boolean>() {
            public Boolean call() {
                return EMClient.getInstance().isLoggedInBefore();
            }
        });
        String me = EMClient.getInstance().getCurrentUser();
        // One hundred messages from driver 1: after the first, row 0's badge reads 1 and driver
        // 2's stays hidden; after all of them it is capped at 99+.
        for (int i = 0; i < 100; i++) {
            EMClient.getInstance().chatManager().deliverMessage(new EMMessage("d" + d1 + "13900000001", me, "到了吗" + i));
            if (i == 0) {
                step();
                assertEquals("1", text(row(0), R.id.tv_count));
                assertEquals(View.GONE, row(1).findViewById(R.id.tv_count).getVisibility());
                screenshot("driverlist-badge");
            }
        }
        step();
        assertEquals("99+", text(row(0), R.id.tv_count));
    }
}
