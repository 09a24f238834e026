/*
 * Drives the passenger app's home screen, drawer pages, wallet and refund end to end under
 * Robolectric, against the test server. Each test registers the passenger, often prepares rides
 * with direct posts to the server's PHP endpoints, then starts the app, logs in through the login
 * screen and checks the screens, dialogs, list rows and server state that follow. The helpers
 * build on one another: publish posts a ride, cancelled publishes and cancels one to leave a
 * recent ride, appLogin launches and types the login, and home also closes the first-use guide.
 * Tests that move the default time zone rely on restoreZone putting it back after each test.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.carpoolp.dialog.WaitCancelDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.WEBDefine;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Home screen, drawer pages, wallet and refund. */
public class HomeJobsTest extends AppTest {
    /**
     * The one passenger every test registers; otherLogin uses the same account, so calling it
     * while the app is logged in replaces the app's session, which dailyLimitAndLostSession relies
     * on.
     */
    static final String PHONE = "13800000007", PW = "pw7777";
    /**
     * JUnit 4 builds a new instance for each test, so this captures the zone in force before the
     * test, and restoreZone can undo the GMT and GMT+05:00 switches before later tests format ride
     * times.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Fetches a URL with a blocking read and returns the body as UTF-8 text; the shadowed WebView
     * only records the URL it was given, so this checks that the page really carries the expected
     * text.
     */
    String http(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1; the bytes are decoded only once, at
            // the end, so multi-byte UTF-8 characters are never split.
            for (int n; (n = in.read()) >= 0; ) o.write(n);
            return o.toString("UTF-8");
        }
    }

    /** Logs the user in anew (the app's push client id: no push); returns that session's ltk. */
    String otherLogin() throws Exception {
        // Posts the login straight to the server with the app's stored refid as the client id and
        // returns the new session token taken from the reply's ltk field.
        return post("/proc/account/consumer/login.php", null, "uid", PHONE, "upw", PW, "clientid", CarPoolDataManager.getRefid(app), "regkind", "1")
                .getString("ltk");
    }

    /** Publishes a ride of 2 people starting in the given minutes; returns its trandate. */
    String publish(String ltk, String start, String dest, int minutes) throws Exception {
        // Ride time is now plus the given minutes, in the default zone, with seconds forced to 00:
        // at 10:15:42 with minutes 60 it gives "… 11:15:00"; the long multiplier keeps minutes *
        // 60000 from overflowing int.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + minutes * 60000L));
        // Success is judged only by the reply text containing a quoted "true"; pay 30 and bonus 2
        // are fixed for every ride published here.
        assertTrue(post("/proc/consumer/publish.php", null, "ltk", ltk, "start", start, "destination", dest, "people", "2",
                "trandate", when, "pay", "30", "bonus", "2", "remark", "r").toString().contains("\"true\""));
        return when;
    }

    /** A ride published and cancelled: a recent ride. */
    String cancelled(String ltk, String start, String dest, int minutes) throws Exception {
        String when = publish(ltk, start, dest, minutes);
        // The boarding index is the server's current boarding for the phone, so this cancels the
        // ride just published; it must run before another ride is published.
        post("/proc/consumer/publish_cancel.php", null, "ltk", ltk, "idx_boarding", server.currentBoarding(PHONE));
        return when;
    }

    /**
     * Launches the app and logs in through the login screen, leaving the caller to await whichever
     * screen follows, since that depends on the rides the server holds.
     */
    void appLogin() {
        launch();
        await(LoginActivity.class);
        typeLogin(PHONE, PW);
    }

    /** Logs a new user (no rides) in and closes the first-use guide. */
    MainScreenActivity home() {
        appLogin();
        // The guide sits above home after login, so it has to be finished before home can be
        // awaited as the top activity.
        await(UseActivity.class).finish();
        return await(MainScreenActivity.class);
    }

    /**
     * Finds the view by id under v and casts it to TextView; a missing id or a non-text view fails
     * the test with an exception.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Reads tv_msg from the dialog window's decor view, where the app's dialogs show their
     * message.
     */
    String msg(Dialog d) {
        return text(d.getWindow().getDecorView(), R.id.tv_msg);
    }

    /**
     * Waits for the activity to open, then returns the last URL handed to its WebView.
     */
    String loadedUrl(Class<? extends Activity> cls) {
        return shadowOf((WebView) await(cls).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Two cancelled rides become the recent list; rows 0 and 1 are headers, row 2 is the later
     * ride (14 to 2), row 3 the earlier one (1 to 13).
     */
    @Test
    public void homeListsRecentRidesStartsNewOnesAndOpensTheCurrentOne() throws Exception {
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        String ltk = otherLogin();
        // Only the first ride's time is kept, because row 3, which shows that ride, is the one
        // compared below.
        String when = cancelled(ltk, "1", "13", 60);
        cancelled(ltk, "14", "2", 90); // a ride back: its start is in the destination list
        appLogin();
        MainScreenActivity home = await(MainScreenActivity.class);
        awaitReplies();
        screenshot("h7-home");
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.recyclerview);
        View row = rv.getChildAt(3); // headers "current" and "recent", then the newest ride first
        // Time is chars 11 to 16 of "yyyy-MM-dd HH:mm:00", the HH:mm part; then seats "2" plus the
        // people string, the names for codes 1 and 13, and the remark "r".
        assertEquals(when.substring(11, 16) + " 2" + app.getString(R.string.people) + " 回龙观 中关村 r",
                text(row, R.id.tv_time) + " " + text(row, R.id.tv_seat) + " " + text(row, R.id.tv_start) + " " + text(row, R.id.tv_end) + " " + text(row, R.id.tv_remark));
        row.performClick();
        // Tapping a recent ride opens AreaActivity with type 1 and keeps the ride as the previous
        // item, so its destination code 13 carries over.
        assertEquals(1, await(AreaActivity.class).getIntent().getIntExtra("type", 0));
        assertEquals("13", CarPoolDataManager.getIntance().getCustomerItemPrev().getDestination());
        top().finish();
        await(MainScreenActivity.class);
        // Row 2 is the return ride, whose start code belongs to the destination list; the area
        // screen opens with type 2 for it.
        rv.getChildAt(2).performClick();
        assertEquals(2, await(AreaActivity.class).getIntent().getIntExtra("type", 0));
        // a ride published meanwhile is the current one: back home, the app opens its driver list
        publish(CarPoolDataManager.getLtk(app), "1", "13", 120);
        // Finishing AreaActivity brings home back; its refresh finds the new current ride and
        // opens the driver list instead.
        top().finish();
        await(DriverListActivity.class);
    }

    @Test
    public void rideOlderThanThreeHoursOffersCancelOnItsScreen() throws Exception {
        // The server takes future rides only: publish 10 min ahead in GMT, then move the device 5 h east,
        // where the ride's wall time is 4 h 50 min past.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        String ltk = otherLogin();
        String when = publish(ltk, "1", "13", 10);
        // The server's index of the ride just published, parsed to int for the driver and accept
        // calls below.
        int b = Integer.parseInt(server.currentBoarding(PHONE));
        int d = server.driverRegist("13700000002", "dpw123", "司机", "2", "京A12345", "白色", "大众");
        // A driver offers the same route at the same time string, so the passenger can request
        // that call.
        int call = server.driverCall(d, "1", "13", when, 4, 0, "");
        // The passenger requests the driver's call for this boarding; the accept must answer
        // "true", so the ride is matched before the app starts.
        post("/proc/consumer/pickme.php", null, "ltk", ltk, "idx_call", "" + call, "idx_boarding", "" + b);
        assertEquals("true", server.accept(d, call, b));
        // Switched only after the server has stored the ride, so from here on the app formats and
        // compares ride times in the shifted zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        appLogin();
        await(MainScreenActivity.class);
        // The first dialog after home opens carries the longtime message; OK leads to MapActivity,
        // which then shows a WaitCancelDialog.
        Dialog old = awaitDialog(null);
        assertEquals(app.getString(R.string.longtime), msg(old));
        old.findViewById(R.id.btn_ok).performClick();
        await(MapActivity.class);
        // Passing the first dialog makes the wait require a newer one, so the cancel dialog is not
        // mistaken for it.
        Dialog cancel = awaitDialog(old);
        assertTrue(cancel instanceof WaitCancelDialog);
        cancel.findViewById(R.id.btn_ok).performClick();
        await(MainScreenActivity.class);
        // Confirming the cancel ends the boarding on the server and returns home.
        assertTrue(server.boardingEnded(b));
    }

    @Test
    public void dailyLimitAndLostSession() throws Exception {
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        // The cancelled ride gives the home list a recent ride at row 2 to tap later.
        cancelled(otherLogin(), "1", "13", 60);
        appLogin();
        MainScreenActivity home = await(MainScreenActivity.class);
        awaitReplies();
        // Set after the home refresh has finished, so nothing overwrites it; a count of 3 makes
        // the app refuse any further ride today.
        CarPoolDataManager.setNoLimit(app, 3); // three rides published today
        click(R.id.layout_start);
        Dialog limit = awaitDialog(null);
        assertEquals(app.getString(R.string.day_limit), msg(limit));
        limit.dismiss();
        ((RecyclerView) home.findViewById(R.id.recyclerview)).getChildAt(2).performClick();
        // Tapping a recent ride meets the same limit; awaitDialog(limit) requires a dialog other
        // than the dismissed one.
        assertEquals(app.getString(R.string.day_limit), msg(awaitDialog(limit)));
        // Neither the start button nor the recent row opened another screen.
        assertTrue(top() == home);
        // logged in elsewhere: the next refresh (back from a drawer page) asks to log in again
        otherLogin();
        click(R.id.layout_1);
        await(NoticeActivity.class).finish();
        // The argument is read before waiting, so whatever dialog is latest at that moment, such
        // as a loading one, cannot count as the login prompt.
        Dialog relogin = awaitDialog(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.login_plz), msg(relogin));
        // Cancel on the login prompt still leads to the login screen.
        relogin.findViewById(R.id.btn_cancel).performClick();
        await(LoginActivity.class);
        // a new day clears the count
        CarPoolDataManager.setDateLimit(app, "20000101");
        typeLogin(PHONE, PW);
        await(MainScreenActivity.class);
        click(R.id.layout_start);
        await(AreaActivity.class);
    }

    @Test
    public void guideOnceAndDrawerPagesLoadTheServersPages() throws Exception {
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        appLogin();
        UseActivity use = await(UseActivity.class);
        // The guide's WebView gets a server page; fetching it checks its body carries the guide
        // title.
        String page = http(loadedUrl(UseActivity.class));
        assertTrue(page.contains("使用说明"));
        // (?s) lets . match newlines; the leading greedy .* makes this capture the last href
        // ending in back.php; with no match replaceAll returns the whole page unchanged.
        String back = page.replaceAll("(?s).*href=\"([^\"]*back\\.php)\".*", "$1");
        WebView wv = (WebView) use.findViewById(R.id.webview);
        // The shadowed WebView follows no links, so the app's WebViewClient is called directly
        // with that URL, as when the page starts loading; the app answers by going home.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, back, null); // the user follows the page's link
        await(MainScreenActivity.class);
        awaitReplies();
        // After home's replies arrive, home is still on top: the guide was not opened a second
        // time.
        assertTrue(top() instanceof MainScreenActivity); // the guide opens once
        click(R.id.layout_1);
        // layout_1 opens NoticeActivity on the server's notice page.
        assertTrue(http(loadedUrl(NoticeActivity.class)).contains("公告"));
        top().finish();
        await(MainScreenActivity.class);
        click(R.id.layout_4);
        String url = loadedUrl(ReviewActivity.class);
        // The review page URL ends with the session's ltk, and its body carries the review title.
        assertTrue(url.endsWith("ltk=" + CarPoolDataManager.getLtk(app)) && http(url).contains("我的行程评价"));
        top().finish();
        await(MainScreenActivity.class);
        click(R.id.layout_5);
        // layout_5 reuses UseActivity but with the fixed help URL constant.
        assertEquals(WEBDefine.HELP_URL, loadedUrl(UseActivity.class));
    }

    @Test
    public void walletShowsBalanceAndRefundsToWeChat() throws Exception {
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        // Puts 4.05 on the passenger's balance, which yields one charge row in the wallet list.
        server.credit(PHONE, "4.05", 1);
        home();
        click(R.id.layout_2);
        MoneyActivity m = await(MoneyActivity.class);
        until(() -> ((ListView) m.findViewById(R.id.list)).getChildCount() == 1);
        screenshot("h7-wallet");
        // The balance is split in two views, integer part with the point and the decimals: "4."
        // and "05" join to "4.05".
        assertEquals("4.05", text(m, R.id.tv_wallet) + text(m, R.id.tv_wallet_decimal));
        View row = ((ListView) m.findViewById(R.id.list)).getChildAt(0);
        assertEquals(app.getString(R.string.money_type_charge) + " 4.05RMB", text(row, R.id.tv_content) + " " + text(row, R.id.tv_rmb));
        // WeChat's sign-in answer came back through wxapi.WXEntryActivity
        assertEquals(WXAPIFactory.getAnswers().get(0).openId, CarPoolDataManager.getOpenId(app));
        // With an openid stored and enough balance, refund returns home with the cashed toast and
        // leaves the server's cash at 0.00.
        click(R.id.btn_refund);
        await(MainScreenActivity.class);
        assertEquals(app.getString(R.string.cashed), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", server.cash(PHONE));
        click(R.id.layout_2);
        MoneyActivity m2 = await(MoneyActivity.class);
        // The wallet, opened again, lists two rows, the refund first at index 0 and the charge
        // after it.
        until(() -> ((ListView) m2.findViewById(R.id.list)).getChildCount() == 2);
        assertEquals("0.00", text(m2, R.id.tv_wallet) + text(m2, R.id.tv_wallet_decimal));
        assertEquals(app.getString(R.string.money_type_refund), text(((ListView) m2.findViewById(R.id.list)).getChildAt(0), R.id.tv_content));
        // WalletActivity opened on its own reads the same emptied balance.
        WalletActivity w = (WalletActivity) open(new Intent(app, WalletActivity.class));
        awaitReplies();
        assertEquals("0.00", text(w, R.id.tv_wallet) + text(w, R.id.tv_wallet_decimal));
    }

    @Test
    public void refundNeedsOpenidBalanceAndTheServersCash() throws Exception {
        server.passengerRegist(PHONE, PW, "乘客七", "1");
        server.credit(PHONE, "10", 1);
        home();
        // the wallet opens; WeChat has not answered the sign-in yet
        top().findViewById(R.id.layout_2).performClick();
        // The started intent is opened without waiting, so the refund below is tried before
        // WeChat's sign-in answer stores an openid.
        MoneyActivity m = (MoneyActivity) open(shadowOf(app).getNextStartedActivity());
        m.findViewById(R.id.btn_refund).performClick();
        Dialog noOpenid = awaitDialog(null);
        // A refund without an openid shows refund_wechat.
        assertEquals(app.getString(R.string.refund_wechat), msg(noOpenid));
        noOpenid.dismiss();
        // Waits until the openid is stored and the balance shows its integer part "10.".
        until(() -> !CarPoolDataManager.getOpenId(app).isEmpty() && text(m, R.id.tv_wallet).equals("10."));
        // refunded elsewhere meanwhile: the shown balance now exceeds the server's cash
        post("/proc/cash/consumer/refund.php", null, "ltk", CarPoolDataManager.getLtk(app), "refund", "9.50", "openid", "o");
        click(R.id.btn_refund);
        Dialog over = awaitDialog(noOpenid);
        // The shown 10 exceeds the 0.50 the server has left, and the app shows err_502.
        assertEquals(app.getString(R.string.err_502), msg(over));
        over.dismiss();
        m.finish();
        await(MainScreenActivity.class);
        click(R.id.layout_2);
        MoneyActivity m2 = await(MoneyActivity.class);
        // Reopened, the wallet reads 0.50 from the server, so the decimals view shows "50".
        until(() -> text(m2, R.id.tv_wallet_decimal).equals("50"));
        click(R.id.btn_refund);
        // This refund is refused with refund_0 and the server's cash stays at 0.50.
        assertEquals(app.getString(R.string.refund_0), msg(awaitDialog(over)));
        assertEquals("0.50", server.cash(PHONE));
    }
}
