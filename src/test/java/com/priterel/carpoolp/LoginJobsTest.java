/*
 * Tests the app from its start through login and logout: the advert screen and location
 * conversion, denied runtime permissions, ACRA crash reports, the server's version check, failed
 * and successful login, and automatic login until logout. Each test sets server state first,
 * because the app reads it while starting, and then steps Robolectric's main looper with AppTest's
 * launch, await, until and typeLogin until the expected screen or dialog appears. Local helpers
 * wait for the app's CarPoolDialogs and read their message, save dialog windows as PNG
 * screenshots, restart the app as the launcher would, and find the home screen even when the guide
 * covers it.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Start, crash reports, version check, log in and out. */
public class LoginJobsTest extends AppTest {
    /**
     * The account the login tests register and type in; autoLoginAtNextStartUntilLogout checks
     * that logout clears it from storage again.
     */
    static final String PHONE = "13800138000", PW = "secret1";

    /** Runs until a CarPoolDialog other than the given one shows (web calls show a loading dialog meanwhile). */
    private Dialog awaitCarPoolDialog(final Dialog old) {
        // With old null any showing CarPoolDialog counts; passing the previous dialog makes the
        // wait skip it even while it still shows.
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CarPoolDialog && d != old && d.isShowing();
        });
        // Read again after the wait, this is the dialog that satisfied the last check.
        return ShadowDialog.getLatestDialog();
    }

    private String msg(Dialog d) {
        // Looks tv_msg up through the dialog itself, which searches its window's views.
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Saves a dialog's window as target/screens/name.png. */
    private void shot(Dialog d, String name) throws Exception {
        // mkdirs returns false when the folder already exists; that case is fine and the result is
        // not checked.
        new File("target/screens").mkdirs();
        View v = d.getWindow().getDecorView();
        // Both sizes are raised to at least 1 because createBitmap rejects a zero width or height,
        // which a dialog never laid out would give.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A new start of the app: the task is cleared and the launcher opens IntroActivity. */
    private void relaunch() {
        // NEW_TASK with CLEAR_TASK drops every open activity first, so the start behaves like a
        // fresh launch from the launcher.
        open(new Intent(app, IntroActivity.class).setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** Runs until MainScreenActivity is open (it may already have opened UseActivity on top). */
    private MainScreenActivity awaitMain() {
        // A one-element array lets the lambda store the match it finds.
        final MainScreenActivity[] main = {null};
        until(() -> {
            // Scans the whole stack rather than the top, since the guide may already cover home;
            // the last match found wins.
            for (int i = 0; i < stack.size(); i++) if (stack.get(i).get() instanceof MainScreenActivity) main[0] = (MainScreenActivity) stack.get(i).get();
            return main[0] != null;
        });
        return main[0];
    }

    @Test
    public void startShowsAdvertOncePerIdxAndConvertsLocation() throws Exception {
        server.setAdvert(7);
        launch();
        await(AdvertiseActivity.class);
        // the image arrives in real time, the 2 s to login run in looper time: wait without advancing it
        ImageView iv = (ImageView) top().findViewById(R.id.iv_advert);
        // Up to 50 rounds of 100 ms, about 5 s, idling the main looper each time so the image
        // callbacks run without moving looper time toward the switch to login.
        for (int i = 0; i < 50 && iv.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(iv.getDrawable() != null);
        screenshot("h5-advertise");
        await(LoginActivity.class);
        // By the time login opens, the push client id has been stored.
        assertFalse(CarPoolDataManager.getRefid(app).isEmpty());
        relaunch();
        // Records whether the advert was ever on top while the second start runs on to login.
        final boolean[] advert = {false};
        until(() -> {
            advert[0] |= top() instanceof AdvertiseActivity;
            return top() instanceof LoginActivity;
        });
        assertFalse("same idx shows the advert again", advert[0]);

        // a GPS fix (WGS-84) is kept as BD-09
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40.07);
        l.setLongitude(116.33);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        step();
        // The stored position is the BD-09 conversion: 40.07, 116.33 become about 40.076978,
        // 116.342768, checked to 1e-5 degrees.
        assertEquals(40.076978, ((LocationApplication) app).latitude, 1e-5);
        assertEquals(116.342768, ((LocationApplication) app).longitude, 1e-5);
    }

    @Test
    public void deniedPermissionOffersSettingsOrCloses() throws Exception {
        // With permissions not granted, the intro screen shows the permission dialog instead of
        // going on.
        grantPermissions = false;
        Activity intro = launch();
        Dialog d = awaitDialog(null);
        assertEquals(app.getString(R.string.permission), msg(d));
        step();
        shot(d, "h5-permission");
        d.findViewById(R.id.btn_ok).performClick();
        // OK opens the system's application settings list and finishes the intro screen.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());

        step();
        // A fresh start shows a new permission dialog; cancel on it finishes the intro and starts
        // nothing.
        intro = launch();
        Dialog d2 = awaitDialog(d);
        step();
        d2.findViewById(R.id.btn_cancel).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deniedMicrophoneStillStarts() throws Exception {
        // Only the microphone is refused, and the app still starts without any dialog.
        deny = Manifest.permission.RECORD_AUDIO;
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        await(LoginActivity.class);
    }

    @Test
    public void crashShowsReportDialog() throws Exception {
        // ACRA keeps the first application of the test JVM: let the app start it on this one
        Field f = ACRA.class.getDeclaredField("mApplication");
        f.setAccessible(true);
        // Clearing the static field lets app.onCreate set ACRA up again for this application.
        f.set(null, null);
        app.onCreate();
        // After set-up, ACRA's ErrorReporter is the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        Thread.setDefaultUncaughtExceptionHandler(null); // a stray exception of another thread would end the JVM
        // declared in the manifest (checked before the test opens it: Robolectric adds what it opens)
        assertTrue(app.getPackageManager().resolveActivity(new Intent(app, CrashReportDialog.class), 0) != null);
        launch();
        await(LoginActivity.class);
        // what ACRA's uncaught-exception handler does, short of ending the process
        ACRA.getErrorReporter().handleException(new IllegalStateException("test crash"), false);
        await(CrashReportDialog.class);
        // The report activity shows an AlertDialog whose title and text are the app's bug-report
        // strings.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.bug_report_title), shadowOf(d).getTitle().toString());
        assertTrue(hasText(d.getWindow().getDecorView(), app.getString(R.string.bug_report_text)));
        shot(d, "h5-crash");
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly.
     */
    private boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void newerVersionShowsForcedOrOptionalUpdate() throws Exception {
        // Version 3.10 with flag "0" yields the update_force dialog, which cannot be cancelled.
        server.setVersion("3.10", "0");
        launch();
        await(LoginActivity.class);
        Dialog d = awaitCarPoolDialog(null);
        assertEquals(app.getString(R.string.update_force), msg(d));
        assertFalse(shadowOf(d).isCancelable());
        shot(d, "h5-update_force");

        server.setVersion("3.10", "1");
        // Opening the login screen again runs the version check again; flag "1" yields the plain
        // update dialog.
        open(new Intent(app, LoginActivity.class));
        Dialog d2 = awaitCarPoolDialog(d);
        assertEquals(app.getString(R.string.update), msg(d2));
    }

    /** A registered user logs in through LoginActivity. */
    @Test
    public void registeredUserLogsIn() throws Exception {
        // The id the server gives the passenger is expected back as the app's stored myid.
        int id = server.passengerRegist(PHONE, PW, "Li", "1");
        launch();
        await(LoginActivity.class);
        typeLogin(PHONE, PW);
        MainScreenActivity main = awaitMain();
        // The first login passes isNew true to the home screen.
        assertTrue(main.getIntent().getBooleanExtra("isNew", false));
        CarPoolDataManager m = CarPoolDataManager.getIntance();
        assertEquals(String.valueOf(id), m.getMyid());
        assertEquals("Li", m.getName());
        assertFalse(m.getLtk().isEmpty());
        assertEquals(m.getLtk(), CarPoolDataManager.getLtk(app));
        assertEquals(String.valueOf(id), CarPoolDataManager.getPrefMyid(app));
        assertEquals(PHONE, CarPoolDataManager.getUid(app));
        // The server keeps the app's refid as the account's client id.
        assertEquals(CarPoolDataManager.getRefid(app), server.clientId(PHONE));
        until(() -> EMClient.getInstance().isLoggedInBefore());
        // The chat user is "c", then the id, then the phone: id 5 gives "c5" followed by the
        // phone's digits.
        assertEquals("c" + id + PHONE, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordOrEmptyFieldsStayOnLogin() throws Exception {
        server.passengerRegist(PHONE, PW, "Li", "1");
        launch();
        await(LoginActivity.class);
        typeLogin("", "");
        // Empty fields show the strange toast at once.
        assertEquals(app.getString(R.string.strange), ShadowToast.getTextOfLatestToast());
        // A wrong password shows login_fail and leaves the login screen on top.
        typeLogin(PHONE, "wrong1");
        Dialog d = awaitCarPoolDialog(null);
        assertEquals(app.getString(R.string.login_fail), msg(d));
        shot(d, "h5-login_fail");
        assertTrue(top() instanceof LoginActivity);
    }

    @Test
    public void autoLoginAtNextStartUntilLogout() throws Exception {
        server.passengerRegist(PHONE, PW, "Li", "1");
        launch();
        await(LoginActivity.class);
        awaitReplies(); // the version reply sets the toggle from the stored preference
        // Turns automatic login on before logging in, so credentials are kept for the next start.
        click(R.id.ll_auto);
        typeLogin(PHONE, PW);
        awaitMain();
        until(() -> EMClient.getInstance().isLoggedInBefore()); // before the next start logs the chat out

        // The second start logs in by itself, with no typing, and reaches home.
        relaunch();
        awaitMain();
        until(() -> EMClient.getInstance().isLoggedInBefore());
        awaitReplies(); // the rides reply opens the guide
        // The guide may or may not be open by now; back closes it so the logout button is
        // reachable.
        if (top() instanceof UseActivity) {
            top().onBackPressed();
            step();
        }
        screenshot("h5-main");
        click(R.id.btn_logout);
        final LoginActivity login = await(LoginActivity.class);
        // Logout opens the login screen with the logout extra and turns automatic login off.
        assertTrue(login.getIntent().getBooleanExtra("logout", false));
        until(() -> !CarPoolDataManager.getRefLogAuto(app));
        awaitReplies();
        assertTrue(top() == login);
        // The stored phone and password are emptied and the chat client is logged out.
        assertEquals("", CarPoolDataManager.getUid(app));
        assertEquals("", CarPoolDataManager.getRefPw(app));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        screenshot("h5-logout");
    }
}
