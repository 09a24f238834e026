/*
 * Robolectric tests that drive the passenger app from login through choosing start and destination
 * areas, filling the ride details and publishing, against the test server `server`. Each test
 * begins with login() or areas(), which registers PHONE and reaches the main screen. The helpers
 * tick, ok and rows work the area dialog's ListView, while pick, shown and type reach into
 * NumberPicker and CarPoolDialog through reflection. The tests read results back from the screen,
 * from CarPoolDataManager and from the server's own replies. One test swaps the JVM's default
 * TimeZone, and restoreZone puts it back after every test.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priterel.carpoolp.dialog.AccomPrevDialog;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.DriverAreaitem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** A new ride request from the home screen: areas, details (fare, pickers), publish. */
public class NewRideJobsTest extends AppTest {
    /**
     * PHONE is used twice: to register and log in, and to ask the server which boarding is current
     * for that account.
     */
    static final String PHONE = "13800000008";
    /**
     * JUnit builds a new instance for each test, so this holds the zone from before the test ran.
     * That is the zone restoreZone puts back, which keeps the fake "late" zone from leaking into
     * later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void areasJob() throws Exception {
        login();
        click(R.id.layout_start);
        AreaActivity a = await(AreaActivity.class);
        // Pressing btn_sel with no start area only toasts; the screen stays where it is.
        click(R.id.btn_sel);
        assertEquals(app.getString(R.string.start_no_sel), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_start);
        Dialog d = ShadowDialog.getLatestDialog();
        // With headers=false the section headers are kept as rows. The list has 9 rows in all, and
        // the 北区 header is followed directly by its three areas.
        List<String> rows = rows(d, false);
        int north = rows.indexOf("北区");
        assertEquals(9, rows.size());
        assertEquals(Arrays.asList("北区", "回龙观", "天通苑", "顺义"), rows.subList(north, north + 4));
        ok(tick(d, "回龙观", "天通苑"));
        // The button shows the ticked titles joined by ", " in the order they were tapped.
        assertEquals("回龙观, 天通苑", text(R.id.btn_start));
        click(R.id.btn_sel);
        assertEquals(app.getString(R.string.dest_no_sel), ShadowToast.getTextOfLatestToast());

        click(R.id.btn_destination);
        d = ShadowDialog.getLatestDialog();
        List<String> groups = new ArrayList<>();
        for (int r : new int[]{R.string.baejing_1, R.string.baejing_2, R.string.baejing_3, R.string.baejing_4,
                R.string.baejing_5, R.string.baejing_6, R.string.baejing_7}) groups.add(app.getString(r));
        // With headers=true only the disabled rows are kept, and these must be the seven baejing
        // strings in resource order.
        assertEquals(groups, rows(d, true));
        ok(tick(d, "国贸", "中关村"));
        assertEquals("国贸, 中关村", text(R.id.btn_destination));
        click(R.id.btn_destination);
        // Ticking 国贸 again in the reopened dialog clears it, which leaves only 中关村.
        ok(tick(ShadowDialog.getLatestDialog(), "国贸"));
        assertEquals("中关村", text(R.id.btn_destination));
        screenshot("h8-areas");

        click(R.id.btn_sel);
        await(DetailActivity.class);
        CustomerItem item = CarPoolDataManager.getIntance().getCustomerItemPrev();
        // The saved item holds area ids joined by "," with no space, not titles. Here 回龙观 and 天通苑
        // become "1,2" and 中关村 becomes "13".
        assertEquals("1,2", item.getStart());
        assertEquals("13", item.getDestination());
    }

    @Test
    public void detailsAndPublishJob() throws Exception {
        login();
        click(R.id.layout_arrival); // type 2: from the city (destination catalogue) out to a start area
        await(AreaActivity.class);
        click(R.id.btn_start);
        ok(tick(ShadowDialog.getLatestDialog(), "中关村", "西二旗"));
        click(R.id.btn_destination);
        // The closed destination dialog is kept, because awaitDialog(d) is then given it and
        // returns the next dialog, the time picker.
        Dialog d = ok(tick(ShadowDialog.getLatestDialog(), "回龙观"));
        click(R.id.btn_sel);
        DetailActivity det = await(DetailActivity.class);

        // the charge reply fills the form and opens the time picker, then the seat picker
        d = awaitDialog(d);
        // Day index 1 shows day2, the hour wheel is set to 9, and minute index 3 shows "30" + min,
        // so the minute wheel steps by ten: 3 × 10 = 30.
        pick(d, R.id.number_picker, 1);
        pick(d, R.id.number_picker2, 9);
        pick(d, R.id.number_picker3, 3);
        assertEquals(app.getString(R.string.day2), shown(d, R.id.number_picker));
        assertEquals("30" + app.getString(R.string.min), shown(d, R.id.number_picker3));
        d.findViewById(R.id.btn_ok).performClick();
        d = awaitDialog(d);
        // Seat value 2 ends up as "3人" in tv_people, one more than the wheel value.
        pick(d, R.id.number_picker, 2);
        d.findViewById(R.id.btn_ok).performClick();
        click(R.id.ll_pay);
        d = ShadowDialog.getLatestDialog();
        // Choosing tbtn_pay3 and then btn_pay gives the 5元 extra checked in tv_pay.
        d.findViewById(R.id.tbtn_pay3).performClick();
        d.findViewById(R.id.btn_pay).performClick();
        // step runs the queued UI work so the text fields are updated before the asserts read
        // them.
        step();
        ((EditText) det.findViewById(R.id.et_remark)).setText("two bags");
        assertEquals(app.getString(R.string.day2) + " 09:30", text(R.id.tv_time));
        assertEquals("3人", text(R.id.tv_people));
        assertEquals("5元", text(R.id.tv_pay));
        assertEquals("50.0", text(R.id.tv_tax)); // max fare of 13-1 (15), 14-1 (10): 15 x 3 + 5

        // reopened, the time picker shows the chosen time and leads nowhere else
        click(R.id.ll_time);
        d = ShadowDialog.getLatestDialog();
        assertEquals(9, ((NumberPicker) d.findViewById(R.id.number_picker2)).getValue());
        assertEquals(3, ((NumberPicker) d.findViewById(R.id.number_picker3)).getValue());
        d.findViewById(R.id.btn_ok).performClick();
        step();
        // OK on a reopened time picker opens no seat picker, so the latest dialog is still this
        // one.
        assertSame(d, ShadowDialog.getLatestDialog());
        screenshot("h8-detail");

        click(R.id.btn_ok);
        d = ShadowDialog.getLatestDialog();
        // Publishing first shows a TODAY_SET dialog; its cancel button still goes on to publish
        // and opens the driver list.
        assertEquals(CarPoolDialog.TODAY_SET, type(d));
        d.findViewById(R.id.btn_cancel).performClick();
        DriverListActivity list = await(DriverListActivity.class);
        assertTrue(list.getIntent().getBooleanExtra("refresh", false));
        assertTrue(list.getIntent().getBooleanExtra("isNew", false));
        // One publish from this phone raises the phone's own count to 1.
        assertEquals(1, CarPoolDataManager.getNoLimit(app));
        // The request is read back from the server: drivers.php, asked with the current boarding
        // index, returns it under "current".
        JSONObject held = post("/proc/consumer/drivers.php", null, "ltk", CarPoolDataManager.getLtk(app),
                "idx_boarding", server.currentBoarding(PHONE), "page", "1").getJSONObject("current");
        // The server stores the type-2 choice with the start ids as "13, 14" (comma and space) and
        // the destination as "1".
        assertEquals("13, 14", held.getString("start"));
        assertEquals("1", held.getString("destination"));
        assertEquals("3", held.getString("people"));
        // Day index 1 was day2, so the server holds tomorrow at 09:30:00 in the device zone.
        assertEquals(tomorrow("09:30"), held.getString("trandate"));
        // Pay is the fare alone, 15 × 3 = 45, and the bonus of 5 is stored separately; tv_tax
        // showed their sum, 50.
        assertEquals(45.0, held.getDouble("pay"), 0);
        assertEquals(5.0, held.getDouble("bonus"), 0);
        assertEquals("two bags", held.getString("remark"));
    }

    @Test
    public void publishRefusals() throws Exception {
        // d is the closed destination dialog, used as the reference for awaitDialog.
        Dialog d = areas();
        click(R.id.btn_sel);
        DetailActivity det = await(DetailActivity.class);
        // The time picker is left with btn_prev, and the test sets the time straight on the
        // activity instead.
        awaitDialog(d).findViewById(R.id.btn_prev).performClick();

        det.setTime(-1, 12, 0); // the chosen time has passed before publishing
        click(R.id.btn_ok);
        assertEquals(app.getString(R.string.time_check), ShadowToast.getTextOfLatestToast());
        // A time the check accepts is set again, so the refusals below come from the server and
        // not from the time check.
        det.setTime(1, 12, 0);

        // a request still open, made from another phone
        String ltk = CarPoolDataManager.getLtk(app);
        // The same ltk is used straight against the server. The server then holds an open request
        // this phone never counted, and publishing is refused with ERR_404.
        String idx = publishElsewhere(ltk);
        assertEquals(CarPoolDialog.ERR_404, publish());
        // three made today on the server (since cancelled), none counted on this phone
        for (int i = 0; i < 3; i++) {
            // Trace of the loop: i=0 cancels the first request and makes a second; i=1 cancels the
            // second and makes a third; i=2 cancels the third and makes no new one. The result is
            // three requests made today and none open.
            post("/proc/consumer/publish_cancel.php", null, "ltk", ltk, "idx_boarding", idx);
            if (i < 2) idx = publishElsewhere(ltk);
        }
        assertEquals(CarPoolDialog.ERR_405, publish());
        // The phone's own count is raised to 3, so the next publish ends in the LIMIT dialog. The
        // activity stays on top and the server has no current boarding.
        CarPoolDataManager.setNoLimit(app, 3);
        click(R.id.btn_ok);
        assertEquals(CarPoolDialog.LIMIT, type(ShadowDialog.getLatestDialog()));
        assertSame(det, top());
        assertEquals("", server.currentBoarding(PHONE));
    }

    @Test
    public void noChargeReplyLeavesTheTimeUnset() throws Exception {
        areas();
        server.stop(); // the charge request gets no answer
        click(R.id.btn_sel);
        await(DetailActivity.class);
        // awaitReplies waits out the pending work, so the lack of a reply has taken effect before
        // the form is used.
        awaitReplies();
        click(R.id.btn_ok);
        // No charge reply means no time was ever set, so publishing is stopped by the time check.
        assertEquals(app.getString(R.string.time_check), ShadowToast.getTextOfLatestToast());
        click(R.id.ll_time);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccomPrevDialog);
    }

    @Test
    public void timePickerLateInTheEvening() throws Exception {
        // the device's clock reads 23:52: no ten-minute slot is left today
        long day = 86400000L, off = ((23 * 60 + 52) * 60000L - System.currentTimeMillis() % day + day) % day;
        // An offset above half a day is folded into the range −12h to +12h. In the example +13h52
        // becomes −10h08, and 10:00 UTC then reads 23:52 on the previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "late"));
        Dialog d = areas();
        click(R.id.btn_sel);
        await(DetailActivity.class);
        d = awaitDialog(d);
        // With no ten-minute slot left today, the default time rolls over to day2 at 00:00.
        assertEquals(app.getString(R.string.day2) + " 00:00", text(R.id.tv_time));
        // Day index 0 is day1, and hour 23 can still be picked on it.
        pick(d, R.id.number_picker, 0);
        pick(d, R.id.number_picker2, 23); // today, 23 o'clock
        assertEquals(23, ((NumberPicker) d.findViewById(R.id.number_picker2)).getValue());
        d.findViewById(R.id.btn_ok).performClick();
        d = awaitDialog(d);
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.day1) + " 23:00", text(R.id.tv_time));
        click(R.id.ll_time); // reopened on today's last hour
        assertEquals(23, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker2)).getValue());
    }

    /** From the app's start to the area screen with 回龙观 -> 国贸 chosen; the closed area dialog. */
    private Dialog areas() {
        login();
        click(R.id.layout_start);
        await(AreaActivity.class);
        click(R.id.btn_start);
        ok(tick(ShadowDialog.getLatestDialog(), "回龙观"));
        click(R.id.btn_destination);
        return ok(tick(ShadowDialog.getLatestDialog(), "国贸"));
    }

    private void login() {
        // The account is registered on the test server before launch, so the login typed below
        // succeeds.
        server.passengerRegist(PHONE, "secret8", "Lin", "1");
        launch();
        await(LoginActivity.class);
        typeLogin(PHONE, "secret8");
        // UseActivity appears after login; finishing it lets the main screen come up.
        await(UseActivity.class).finish();
        await(MainScreenActivity.class);
    }

    /** Taps the visible area rows with these titles. */
    private static Dialog tick(Dialog d, String... titles) {
        ListView list = (ListView) d.findViewById(R.id.list);
        for (String t : titles)
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_area);
                if (tv != null && tv.getText().toString().equals(t)) list.getChildAt(i).performClick();
            }
        return d;
    }

    private Dialog ok(Dialog d) {
        d.findViewById(R.id.btn_ok).performClick();
        // step lets the dialog's confirm handling and any posted UI changes run before the caller
        // goes on.
        step();
        return d;
    }

    /** Titles of the area dialog's rows (only the section headers if headers). */
    private static List<String> rows(Dialog d, boolean headers) {
        ListAdapter ad = ((ListView) d.findViewById(R.id.list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++)
            if (!headers || !ad.isEnabled(i)) out.add(((DriverAreaitem) ad.getItem(i)).getTitle());
        return out;
    }

    private String text(int id) {
        // Reads from whatever activity top() returns, so the right screen must already be in
        // front.
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Turns a wheel as a fling ending on the value does (the change listener runs). */
    private static void pick(Dialog d, int id, int value) throws Exception {
        // NumberPicker.setValue does not call the OnValueChangeListener. The private
        // setValueInternal with notify=true does, as a fling would, which lets the dialog's
        // listeners update the other wheels.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(d.findViewById(id), value, true);
    }

    /** The text in a wheel's middle. */
    private static String shown(Dialog d, int id) {
        NumberPicker p = (NumberPicker) d.findViewById(id);
        // The middle text lives in the picker's EditText child. If there is no such child, the
        // result is null.
        for (int i = 0; i < p.getChildCount(); i++)
            if (p.getChildAt(i) instanceof EditText) return ((EditText) p.getChildAt(i)).getText().toString();
        return null;
    }

    private static int type(Dialog d) throws Exception {
        // CarPoolDialog keeps its kind in a private int field "type", compared here against its
        // public constants.
        Field f = CarPoolDialog.class.getDeclaredField("type");
        f.setAccessible(true);
        return f.getInt(d);
    }

    /** Confirms dialog 28 and returns the type of the dialog that follows. */
    private int publish() throws Exception {
        click(R.id.btn_ok);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(CarPoolDialog.TODAY_SET, type(d));
        d.findViewById(R.id.btn_cancel).performClick();
        // The server's answer arrives later, so this waits for a CarPoolDialog other than the
        // TODAY_SET one before reading that dialog's type.
        until(() -> ShadowDialog.getLatestDialog() instanceof CarPoolDialog && ShadowDialog.getLatestDialog() != d);
        return type(ShadowDialog.getLatestDialog());
    }

    private static String tomorrow(String hm) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        // Returns tomorrow's date in the default zone plus the given time with ":00" seconds. For
        // example, tomorrow("09:30") gives "yyyy-MM-dd 09:30:00" with tomorrow's date, in the same
        // form as the server's trandate.
        return new SimpleDateFormat("yyyy-MM-dd ").format(c.getTime()) + hm + ":00";
    }

    private String publishElsewhere(String ltk) throws Exception {
        // Publishes straight to the server for start 2 and destination 11, one person, fare 20,
        // tomorrow at 08:00, and returns the new idx_boarding from the reply.
        return post("/proc/consumer/publish.php", null, "ltk", ltk, "start", "2", "destination", "11", "people", "1",
                "trandate", tomorrow("08:00"), "pay", "20", "bonus", "0", "remark", "").getString("idx_boarding");
    }
}
