/*
 * Drives the app under Robolectric as though it were the Android system, against a fresh
 * StubServer for each test or the URL in carpool.url, with the app's static web endpoints pointed
 * at it. Started activities live on a stack of controllers, and step() keeps that stack in line
 * with the app: it starts queued services and activities, destroys finishing ones, resumes the
 * newly exposed top and advances the main looper. until() repeats step() within 30 seconds of real
 * time, and await, awaitDialog and awaitReplies build on it. startServer must run before any
 * helper, since it also clears singletons left by the previous test.
 */
package com.priterel.carpoolp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.LodingDialog;
import com.priterel.carpoolp.web.SendHttp;
import com.priterel.carpoolp.web.WEBDefine;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: starts the stand-in server in-process (or uses -Dcarpool.url), and plays
 * Android's part: starts the activities and services the app asks for, answers permission requests
 * and runs the main looper while the app waits on the network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Static, and assigned only when carpool.url is empty; with an external URL it stays null,
     * which stopServer checks.
     */
    protected static StubServer server;
    protected Application app;
    /**
     * Back stack, oldest first; the last entry is the top that top(), click() and screenshot() act
     * on.
     */
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, so a repeated start sends a new command to the existing
     * instance instead of creating a second one.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Answer to the app's runtime permission requests, but for the one named in deny. */
    protected boolean grantPermissions = true;
    protected String deny = "";

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ACRA (the app starts it once per JVM and sandbox) would end the JVM on an uncaught exception in any thread
        Thread.setDefaultUncaughtExceptionHandler(null);
        // a new process: no state left by an earlier test
        Field f = CarPoolDataManager.class.getDeclaredField("manager");
        // Clears the private static manager by reflection so CarPoolDataManager builds a new
        // instance instead of carrying an earlier test's data.
        f.setAccessible(true);
        f.set(null, null);
        // Resets the chat, WeChat and QQ singletons whose recorded messages, sent requests and
        // shared bundles the tests read back; DriverListJobsTest reads getSharedBundles().get(0)
        // and relies on this.
        EMClient.getInstance().reset();
        WXAPIFactory.reset();
        Tencent.clearSharedBundles();
        // the device's default notification sound, played for each push
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        com.priterel.carpoolp.SOCKET.SocketManager_02.getInstance(app).exit(); // channel 2 of an earlier test's screen
        com.priterel.carpoolp.SOCKET.SocketManager.getInstance(app).exit(); // channel 1 of an earlier test's map screen
        // An empty property starts StubServer in-process with 0, 0 and reads the real port back
        // through getHttpPort.
        String url = System.getProperty("carpool.url", "");
        if (url.isEmpty()) {
            server = StubServer.start(0, 0);
            url = "http://127.0.0.1:" + server.getHttpPort();
        }
        WEBDefine.URL = url + "/app2";
        WEBDefine.URL2 = url + "/cp/c/?idx=";
        WEBDefine.HELP_URL = url + "/app2/com/help/c/";
    }

    @After
    public void stopServer() {
        awaitReplies(); // one still out would answer into the next test
        PushManager.getInstance().stopService(app);
        if (server != null) server.stop();
        // Cleared because the field is static and would otherwise outlive this test.
        server = null;
    }

    /** The activity on top. */
    protected Activity top() {
        // Null before anything is opened, so await's isInstance check simply does not match.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the launcher activity, as the home screen does. */
    protected Activity launch() {
        return open(new Intent(app, IntroActivity.class).setAction(Intent.ACTION_MAIN));
    }

    /**
     * Follows the task rules the app relies on: FLAG_ACTIVITY_CLEAR_TASK destroys every stacked
     * activity, newest first; otherwise only the current top is paused and stopped, and it stays
     * on the stack to come back when the new one finishes.
     */
    protected Activity open(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume before the controller is pushed, so any
            // permission request made during that lifecycle exists by the next line.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            answerPermissions(c.get());
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void answerPermissions(Activity a) {
        // Only the latest request is answered, once. Each name is granted unless grantPermissions
        // is false or the name equals deny; with two names requested and deny equal to the second,
        // grants becomes {GRANTED, DENIED}, and only the first is recorded as granted on the
        // application shadow, so later permission checks agree.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) return;
        int[] grants = new int[r.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            boolean grant = grantPermissions && !r.requestedPermissions[i].equals(deny);
            grants[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) shadowOf(app).grantPermissions(r.requestedPermissions[i]);
        }
        // Delivered straight to the activity, as the system does once the permission dialog
        // closes.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, grants);
    }

    /** One turn of the system: started services and activities, finished ones, then 100 ms of the looper. */
    protected void step() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) startService(i);
        List<Intent> started = new ArrayList<>();
        do { // in the order they were started (newest comes first), and those they start at once
            // getNextStartedActivity returns the newest first, so inserting each at index 0
            // restores start order: if A then B were started they come back as B, A and are opened
            // A, B, leaving B on top. Intents for other packages, such as the dialer, are taken
            // off the queue but not opened. The loop repeats because an opened activity may start
            // others at once.
            started.clear();
            while ((i = shadowOf(app).getNextStartedActivity()) != null) started.add(0, i);
            for (Intent s : started) {
                if (s.getComponent() != null && s.getComponent().getPackageName().equals(app.getPackageName())) open(s);
            }
        } while (!started.isEmpty());
        // Walks from the top down so removing index k never shifts an entry not yet visited; the
        // activity below comes back only when the removed one was the top.
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (stack.get(k).get().isFinishing()) {
                boolean wasTop = k == stack.size() - 1;
                stack.remove(k).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume(); // restart() runs onStart itself
            }
        }
        // Advances the looper's clock by 100 ms, running posted and delayed messages due in that
        // window; the short real sleep gives network threads time to deliver their replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent i) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) services.put(cls, c = Robolectric.buildService(cls, i).create());
            // Every start reaches onStartCommand on the same cached instance with flags 0 and
            // start id 1.
            c.withIntent(i).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the system until the condition holds (at most 30 s of real time). */
    protected void until(Callable<Boolean> condition) {
        // Real time rather than looper time, because replies come from real network threads.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out; top is " + top());
                step();
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the system until no web request is out (no loading dialog shows) and what the replies started opens. */
    protected void awaitReplies() {
        step(); // a request that a posted message sends
        until(() -> {
            // Any loading dialog still showing means a request is out.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LodingDialog && d.isShowing()) return false;
            return true;
        });
        step();
    }

    /** Runs the system until an activity of the class is on top. */
    protected <T extends Activity> T await(final Class<T> cls) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
        return cls.cast(top());
    }

    /** Runs the system until a dialog other than the given one shows, not a request's loading dialog. */
    protected Dialog awaitDialog(final Dialog old) {
        until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The old dialog is excluded by identity, so passing null waits for any dialog
                // that is showing and is not a loading one.
                return d != null && d != old && d.isShowing() && !(d instanceof LodingDialog);
            }
        });
        // No step runs after the condition succeeds, so this is the dialog it accepted.
        return ShadowDialog.getLatestDialog();
    }

    protected void click(int id) {
        // A missing id throws NullPointerException; the step that follows lets whatever the click
        // posted start running.
        top().findViewById(id).performClick();
        step();
    }

    /** Types phone and password on the login screen on top and taps login. */
    protected void typeLogin(String phone, String pw) {
        ((TextView) top().findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) top().findViewById(R.id.et_pass)).setText(pw);
        click(R.id.btn_login);
    }

    /** POSTs the fields (name, value, ...) and files to the server's API path; its JSON reply. */
    protected JSONObject post(String path, HashMap<String, String> files, String... kv) throws JSONException {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // kv is read as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
        // a reply that is not JSON throws JSONException. The request goes to the same
        // WEBDefine.URL the app uses.
        return new JSONObject(new SendHttp().postHttpClientToString(WEBDefine.URL + path, p, files));
    }

    /** Saves the top activity's window as target/screens/name.png. */
    protected File screenshot(String name) throws Exception {
        View v = top().getWindow().getDecorView();
        // Sizes are clamped to at least 1 because createBitmap rejects zero, which a window not
        // yet laid out reports.
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory on first use.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
