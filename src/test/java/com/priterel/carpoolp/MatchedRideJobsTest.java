/*
 * Covers a passenger's matched ride: the push when the driver accepts or rejects, the map with the
 * driver's card and both positions, dialling the driver, paying by wallet or WeChat, cancelling,
 * and pushes that report a lost session. The ride helper prepares everything on the server
 * (passenger, published ride, driver with a photo, the driver's offer, the passenger's request and
 * an optional accept), then starts the app and logs in, keeping driver, call, boarding and when in
 * fields the tests reuse. Smaller helpers read texts on the top screen, tap and wait for a newer
 * dialog, run the two pay dialogs, feed GPS fixes, find map markers by icon and move the driver
 * until the car marker follows.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.igexin.sdk.message.GTTransmitMessage;
import com.priterel.carpoolp.SOCKET.SocketThread;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.services.PushService;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The matched ride (push, map, driver position, call, pay, cancel). */
public class MatchedRideJobsTest extends AppTest {
    static final String ME = "13800138001", PW = "secret1", DRIVER = "13900000009";
    /**
     * Server indexes set by ride and used by the tests for later accept, reject, position and
     * state calls.
     */
    int driver, call, boarding;
    /**
     * The ride's time as sent to the server, in "yyyy-MM-dd HH:mm:00" form.
     */
    String when;

    void ride(boolean accepted) throws Exception {
        // By default the ride starts 20 minutes ahead.
        ride(accepted, 20);
    }

    /**
     * 回龙观 -> 中关村 for 2 in some minutes, asked of a driver (with photo) offering it, accepted before
     * the app starts or not; then the app from its start through login.
     */
    void ride(boolean accepted, int minutes) throws Exception {
        server.passengerRegist(ME, PW, "小李", "2");
        // A session of the test's own, with an empty client id, used only to publish and request;
        // the app logs in later with its own.
        String ltk = post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", "", "regkind", "1").getString("ltk");
        when = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + minutes * 60000L));
        // Pay 30.0 and bonus 5 make the 35.0 total the pay dialog shows; the boarding index is
        // read from the reply.
        boarding = post("/proc/consumer/publish.php", null, "ltk", ltk, "start", "1", "destination", "13", "people", "2",
                "trandate", when, "pay", "30.0", "bonus", "5", "remark", "").getInt("idx_boarding");
        // A 37x23 PNG serves as the driver's photo; the map test identifies it by its width of 37.
        File photo = new File(app.getCacheDir(), "driver.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> f = new HashMap<>();
        // The photo's path goes to post in a map of its own, apart from the plain fields.
        f.put("photo", photo.getPath());
        driver = post("/stub/driver/regist", f, "uid", DRIVER, "upw", "dpw123", "name", "王师傅", "gender", "1",
                "car_numb", "京B54321", "car_color", "黑色", "car_type", "丰田").getInt("id");
        // The driver's offer starts at codes 1 and 2, so the map's start text names both places.
        call = server.driverCall(driver, "1,2", "13", when, 4, 1, "");
        // The request must be answered with flag "true" for the ride to be matched later.
        assertEquals("true", post("/proc/consumer/pickme.php", null, "ltk", ltk, "idx_call", "" + call, "idx_boarding", "" + boarding).getString("flag"));
        if (accepted) assertEquals("true", server.accept(driver, call, boarding));
        launch();
        await(LoginActivity.class);
        typeLogin(ME, PW);
    }

    void map() {
        await(MapActivity.class);
        // The map counts as ready once the driver's name is shown.
        until(() -> text(R.id.tv_name).length() > 0);
    }

    static String target(Notification n) {
        // The class the notification's tap intent would open.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    Dialog tap(Dialog d, int id) {
        // The latest dialog is taken before the click, so the wait returns only a dialog the click
        // brought up.
        Dialog old = ShadowDialog.getLatestDialog();
        (d == null ? top().findViewById(id) : d.findViewById(id)).performClick();
        return awaitDialog(old);
    }

    /** Pay -> dialog 48 -> OK -> EndPayDialog (total pay + extra); wallet or WeChat -> pay. Returns the EndPayDialog. */
    Dialog pay(boolean wallet) {
        // The pay button first shows paycheck; OK on it brings up the end-pay dialog, whose total
        // is 30.0 + 5 = "35.0".
        Dialog check = tap(null, R.id.btn_setandpay);
        assertEquals(app.getString(R.string.paycheck), ((TextView) check.findViewById(R.id.tv_msg)).getText().toString());
        Dialog end = tap(check, R.id.btn_ok);
        assertEquals("35.0", ((TextView) end.findViewById(R.id.tv_tax)).getText().toString());
        // Choosing the wallet first makes pay use the balance; without it pay goes through WeChat.
        if (wallet) end.findViewById(R.id.btn_wallet).performClick();
        end.findViewById(R.id.btn_pay).performClick();
        // One looper step lets the pay click's work start before the caller checks anything.
        step();
        return end;
    }

    void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // Both the wall time and the elapsed time of the fix are set to now.
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        step();
    }

    MarkerOptions marker(int icon) {
        // Returns the first marker among the map's overlays whose icon has that resource id, or
        // null when none does.
        for (OverlayOptions o : ((MapView) top().findViewById(R.id.bmapView)).getMap().getOverlays())
            if (o instanceof MarkerOptions && ((MarkerOptions) o).getIcon().getResourceId() == icon) return (MarkerOptions) o;
        return null;
    }

    /** The driver sends a position: runs until the map's car marker stands there. */
    void driverMoves(final float lat, final float lon) {
        server.driverPosition(driver, lat, lon);
        until(() -> {
            MarkerOptions car = marker(R.drawable.car);
            // The car marker must stand within 1e-4 degrees of the sent position on both axes.
            return car != null && Math.abs(car.getPosition().latitude - lat) < 1e-4 && Math.abs(car.getPosition().longitude - lon) < 1e-4;
        });
    }

    @Test
    public void acceptPushOpensMapWithDriverCardPositionsCallAndBack() throws Exception {
        // Without an accept the app, after login, waits on the driver list.
        ride(false);
        await(DriverListActivity.class);
        // Accepted while the app runs, so the app learns of it by push and opens the map.
        assertEquals("true", server.accept(driver, call, boarding));
        map();
        // Notification 0 carries the acceptance text and opens MapActivity when tapped.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("司机已接受您的拼车请求", shadowOf(n).getContentText().toString());
        assertEquals(MapActivity.class.getName(), target(n));

        assertEquals("王师傅", text(R.id.tv_name));
        assertEquals(app.getString(R.string.gender_small1), text(R.id.tv_gender));
        assertEquals("京B54321,黑色,丰田", text(R.id.tv_driver_info));
        // The failure message is the start text itself; it must name both start places of the
        // offer.
        assertTrue(text(R.id.tv_start), text(R.id.tv_start).contains("回龙观") && text(R.id.tv_start).contains("天通苑"));
        assertTrue(text(R.id.tv_des).contains("中关村"));
        assertEquals(app.getString(R.string.nat_road), text(R.id.tv_road));
        assertTrue(text(R.id.tv_time).endsWith(when.substring(11, 16)));
        // Waits until the photo arrives as a bitmap 37 pixels wide, the one uploaded in ride.
        until(() -> ((ImageView) top().findViewById(R.id.iv_photo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) top().findViewById(R.id.iv_photo)).getDrawable()).getBitmap().getWidth() == 37);

        // my place at the app's position; the app sends it over the location socket, the driver's comes back
        fix(40.07, 116.33);
        final LocationApplication la = LocationApplication.getInstance();
        // The own marker carries the my_place title at the app's converted position.
        MarkerOptions me = marker(R.drawable.posi_pass_icon);
        assertEquals(app.getString(R.string.my_place), me.getTitle());
        assertEquals(la.latitude, me.getPosition().latitude, 1e-4);
        assertEquals(la.longitude, me.getPosition().longitude, 1e-4);
        // The driver is placed 0.02 degrees north of the passenger, about 2.2 km, which shows as "
        // 2.2km".
        final float dLat = (float) la.latitude + 0.02f, dLon = (float) la.longitude;
        driverMoves(dLat, dLon); // no new fix: the server's answers alone redraw the map
        // The server now holds the passenger's latitude, sent by the app over the location socket.
        assertEquals((float) la.latitude, server.position(1, server.userId(ME))[0], 1e-4);
        float[] d = new float[1];
        Location.distanceBetween((float) la.latitude, (float) la.longitude, dLat, dLon, d);
        // Distance is computed from float coordinates, as the app shows it, and formatted with a
        // leading space and one decimal.
        assertEquals(String.format(" %.1fkm", d[0] / 1000), text(R.id.tv_dist));
        // A further move refreshes the shown distance from the server's answer alone, with no new
        // fix.
        driverMoves(dLat + 0.03f, dLon);
        Location.distanceBetween((float) la.latitude, (float) la.longitude, dLat + 0.03f, dLon, d);
        assertEquals(String.format(" %.1fkm", d[0] / 1000), text(R.id.tv_dist));
        screenshot("map-matched");

        // The call button starts a dial intent with the driver's number, which places no call by
        // itself.
        top().findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + DRIVER, dial.getDataString());

        click(R.id.back);
        await(MainScreenActivity.class);
        // Back opens home with isBack; after its replies home stays on top rather than going back
        // to the map.
        assertTrue(top().getIntent().getBooleanExtra("isBack", false));
        awaitReplies();
        assertTrue(top() instanceof MainScreenActivity);
    }

    @Test
    public void driverPositionShowsWithoutAnOwnFix() throws Exception {
        // Accepted before the app starts, so login leads straight to the map.
        ride(true);
        map();
        // The distance text before any own fix, which must stay as it is.
        String dist = text(R.id.tv_dist);
        driverMoves(40.09f, 116.33f);
        // the position socket drops: the next send connects again
        SocketThread.getInstance(app, null).Close();
        driverMoves(40.08f, 116.32f);
        // Without an own fix there is no passenger marker and the distance text stays unchanged.
        assertNull(marker(R.drawable.posi_pass_icon));
        assertEquals(dist, text(R.id.tv_dist));
        screenshot("map-nofix");

        // a login elsewhere ends the session: the map, opened again, asks to log in
        post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", "other-device", "regkind", "1");
        Dialog old = ShadowDialog.getLatestDialog();
        // Opening the map again after that login shows the login_plz prompt.
        open(new Intent(app, MapActivity.class));
        assertEquals(app.getString(R.string.login_plz), ((TextView) awaitDialog(old).findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void walletPayNeedsEnoughCashThenDeductsItAndEndsTheRide() throws Exception {
        ride(true);
        map();
        // The balance is still 0, so the wallet pay shows no_cash.
        pay(true);
        until(() -> ShadowDialog.getLatestDialog() instanceof CarPoolDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog noCash = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_cash), ((TextView) noCash.findViewById(R.id.tv_msg)).getText().toString());
        noCash.dismiss();
        // After crediting 100 the wallet pay goes through: 100 - 35 leaves 65.00.
        assertEquals("true", server.credit(ME, "100", 1));
        pay(true);
        await(MainScreenActivity.class);
        awaitReplies();
        assertTrue(top() instanceof MainScreenActivity);
        assertEquals("65.00", server.cash(ME));
        JSONObject wallet = post("/proc/cash/consumer/", null, "ltk", CarPoolDataManager.getLtk(app));
        // The newest wallet item is the 35.00 payment with flg_proc "0".
        assertEquals("0", wallet.getJSONArray("items").getJSONObject(0).getString("flg_proc"));
        assertEquals("35.00", wallet.getJSONArray("items").getJSONObject(0).getString("amount"));
        // Paying ends the boarding, so the passenger has no current ride left.
        assertTrue(server.boardingEnded(boarding));
        assertEquals("", server.currentBoarding(ME));
    }

    @Test
    public void weChatPayAnswersUnpaidAndTheRideStaysUnpaid() throws Exception {
        // Records every host the app connects to through the default proxy selector.
        final List<String> hosts = Collections.synchronizedList(new ArrayList<String>());
        ProxySelector def = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                hosts.add(uri.getHost());
                // nothing leaves the machine: outside hosts go to a closed local port
                return Collections.singletonList(uri.getHost().equals("127.0.0.1") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // The default selector is restored in finally, so later tests connect normally even if
        // this one fails.
        try {
            ride(true);
            map();
            pay(false);
            await(MainScreenActivity.class);
        } finally {
            ProxySelector.setDefault(def);
        }
        // The app sent WeChat a pay request, and the answer it got was user cancel.
        assertFalse(WXAPIFactory.getSentRequests().isEmpty());
        assertTrue(WXAPIFactory.getSentRequests().get(0) instanceof PayReq);
        assertEquals(BaseResp.ERR_USER_CANCEL, WXAPIFactory.getAnswers().get(0).errCode);
        // The app did contact the WeChat payment host.
        assertTrue(hosts.contains("api.mch.weixin.qq.com"));
        assertFalse(hosts.contains("203.0.113.10"));
        // The ride stays open in state "21" and the passenger's cash stays 0.00.
        assertFalse(server.boardingEnded(boarding));
        assertEquals("21", server.boardingState(boarding));
        assertEquals("0.00", server.cash(ME));
    }

    @Test
    public void cancelEndsTheRideAndGoesHome() throws Exception {
        // The ride starts 40 minutes ahead, more than 30.
        ride(true, 40);
        map();
        // more than 30 minutes before the ride: the app keeps its position to itself
        fix(40.07, 116.33);
        // Eighty looper steps give the app ample turns to send, yet the server holds no position
        // for the passenger.
        for (int i = 0; i < 80; i++) step();
        assertNull(server.position(1, server.userId(ME)));
        // Cancel and OK on its dialog end the boarding and return home.
        tap(null, R.id.btn_cancel).findViewById(R.id.btn_ok).performClick();
        await(MainScreenActivity.class);
        awaitReplies();
        assertTrue(top() instanceof MainScreenActivity);
        assertTrue(server.boardingEnded(boarding));
        assertEquals("", server.currentBoarding(ME));
    }

    @Test
    public void rejectPushOpensHomeAndSessionLossPushLeadsToLogin() throws Exception {
        // Without an accept, the app waits on the driver list.
        ride(false);
        final Activity list = await(DriverListActivity.class);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a code with no screen, as the service's first payload, posts nothing
        Robolectric.setupService(PushService.class).onReceiveMessageData(app,
                new GTTransmitMessage("a", "t", "m", "{\"msg\":\"hi\",\"code\":\"5\"}".getBytes("UTF-8"), app.getPackageName(), ""));
        // No notification 0 was posted for that code.
        assertNull(shadowOf(nm).getNotification(0));
        // The driver rejects the request while the app runs, so the app learns of it by push.
        assertEquals("true", server.reject(driver, call, boarding));
        // home opens at once, clearing the task, and routes the rejected request to a new driver list
        until(() -> top() != list);
        awaitReplies();
        // Only the new driver list is left open; the task was cleared.
        assertTrue(top() instanceof DriverListActivity);
        assertEquals(1, stack.size());
        // Notification 2 carries the rejection text and opens MainScreenActivity when tapped.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("司机拒绝了您的拼车请求", shadowOf(n).getContentText().toString());
        assertEquals(MainScreenActivity.class.getName(), target(n));
        // the same account logs in on another device
        post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", "other-device", "regkind", "1");
        // After the login elsewhere, notification 2 is replaced by one that opens LoginActivity.
        until(() -> target(shadowOf(nm).getNotification(2)).equals(LoginActivity.class.getName()));
    }
}
