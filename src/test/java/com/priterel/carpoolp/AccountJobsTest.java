/*
 * Robolectric tests that drive the account screens end to end against the AppTest server. They
 * cover registration with an SMS code, the terms dialog and a gallery photo; registration's input
 * checks and SMS limits; the forced and drawer-opened profile edits with camera photos; and
 * password recovery. Media is registered under the media store authority so the app's gallery and
 * camera intents resolve to real files the test writes. The helpers type into views, click, wait
 * with until for a toast or a message dialog, and compare sizes of photos downloaded from the
 * server.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.carpoolp.services.CarPoolDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register, edit profile (drawer and forced when the gender is missing), find password. */
public class AccountJobsTest extends AppTest {
    /**
     * The phone number used as the account id in every test.
     */
    static final String PHONE = "13800000006";

    /** The system's media store as the app meets it: files it scans (the camera's output too) and their paths. */
    public static class Media extends ContentProvider {
        /**
         * The list is static so test code and provider share it. An item's id is its position plus
         * one.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // media() creates a fresh provider before each test, and this clears the list, so ids
            // restart at 1 in every test.
            paths.clear();
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever its method, records arg as a new path and answers with the
            // content URI for that path's id. The first path gets id 1, the second id 2.
            paths.add(arg);
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size()));
            return b;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The URI's id picks the path, e.g. id 1 gives paths.get(0). Only the DATA column is
            // returned, and a null entry yields a row whose path is null.
            c.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void media() {
        // Registered before each test, so the app's media queries reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    private void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    private void expectToast(int res) {
        final String want = app.getString(res);
        // Resetting after the match keeps this toast from satisfying a later wait.
        until(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Clicks, then waits for the toast. */
    private void clickToast(int id, int res) {
        // Resetting before the click keeps an earlier identical toast from satisfying the wait.
        ShadowToast.reset();
        click(id);
        expectToast(res);
    }

    /** Runs until a message dialog (not the loading one) shows. */
    private Dialog awaitMessage(Dialog old) {
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog must differ from the one that was latest before the click, be showing,
            // and contain tv_msg.
            return d != old && d.isShowing() && d.findViewById(R.id.tv_msg) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks, waits for a CarPoolDialog with the text, closes it. */
    private void clickDialog(int id, int res) {
        Dialog old = ShadowDialog.getLatestDialog();
        click(id);
        Dialog d = awaitMessage(old);
        assertEquals(app.getString(res), ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        // Each message dialog is closed so the next check starts without it.
        d.findViewById(R.id.btn_cancel).performClick();
    }

    /**
     * Opens the photo chooser, presses the gallery or camera button, and returns the intent the
     * activity started for a result so the test can answer it.
     */
    private ShadowActivity.IntentForResult pick(int button) {
        Dialog old = ShadowDialog.getLatestDialog();
        click(R.id.iv_photo);
        awaitDialog(old).findViewById(button).performClick();
        return shadowOf(top()).getNextStartedActivityForResult();
    }

    private static File image(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A solid-colour JPEG at quality 90 gives the app a real file whose size can be
            // checked after upload.
            b.eraseColor(0xff3f51b5);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private <T extends Activity> T find(Class<T> cls) {
        // The whole activity stack is searched, not just the top, because the wanted screen may
        // lie under another one.
        for (ActivityController<? extends Activity> c : stack) if (cls.isInstance(c.get())) return cls.cast(c.get());
        return null;
    }

    private MainScreenActivity login(String uid, String pw) {
        await(LoginActivity.class);
        typeLogin(uid, pw);
        // the home screen, perhaps under the guide or the profile screen it opens
        until(() -> find(MainScreenActivity.class) != null);
        return find(MainScreenActivity.class);
    }

    private static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void sizeIs(Bitmap b, int w, int h) {
        // Comparing "WxH" strings makes a failure show both dimensions at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void registerJob() throws Exception {
        launch();
        await(LoginActivity.class);
        click(R.id.btn_join);
        JoinCusActivity a = await(JoinCusActivity.class);
        type(R.id.tv_id, PHONE);
        // After the code is sent, the button is disabled and shows a countdown ending in the sec
        // text.
        clickToast(R.id.btn_auth, R.string.auth_Go);
        Button auth = (Button) a.findViewById(R.id.btn_auth);
        assertFalse(auth.isEnabled());
        assertTrue(auth.getText().toString().endsWith(app.getString(R.string.sec)));
        // The code the server sent for this phone, read back from it.
        type(R.id.et_auth, server.smsCode(PHONE));

        Dialog old = ShadowDialog.getLatestDialog();
        click(R.id.tv_warn2);
        Dialog terms = awaitDialog(old);
        assertEquals(app.getString(R.string.alert2_msg), ((TextView) terms.findViewById(R.id.tv_msg)).getText().toString());
        terms.findViewById(R.id.btn_cancel).performClick();
        click(R.id.ll_alert);
        assertTrue(((CompoundButton) a.findViewById(R.id.cb_alert)).isChecked());

        // the gallery: an item with no file path is passed over; a landscape photo is turned into a
        // 240 px high thumbnail for the upload
        ShadowActivity.IntentForResult r = pick(R.id.btn_g);
        // A null path with its id delivered as the result: the app must pass over it, so the photo
        // comes from the second pick only.
        Media.paths.add(null);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.paths.size())));
        r = pick(R.id.btn_g);
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        Uri uri = MediaStore.scanFile(app.getContentResolver(), image(new File(app.getCacheDir(), "gallery.jpg"), 400, 300));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The preview keeps the full 400x300 bitmap; only the upload is scaled.
        sizeIs(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_photo)).getDrawable()).getBitmap(), 400, 300);

        click(R.id.rb_female);
        type(R.id.et_name, "王芳");
        type(R.id.et_pass, "secret6");
        type(R.id.et_pass_ck, "secret6");
        screenshot("register");
        click(R.id.btn_join);
        JoinWebActivity w = await(JoinWebActivity.class);
        // Registration succeeds: the web screen opens and the joined toast shows.
        expectToast(R.string.joined);

        // the page at the reply's url is a form posting to the end page the activity watches for
        WebView web = (WebView) w.findViewById(R.id.webview);
        // Reads the whole page the web view last loaded; the \A delimiter returns the stream as
        // one token.
        String html = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        // Navigating to the form's action URL must make the activity finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
        assertTrue(w.isFinishing());

        login(PHONE, "secret6");
        // Choosing rb_female stores gender "2".
        assertEquals("2", CarPoolDataManager.getIntance().getGender());
        // The shorter side is scaled to 240: 240/300 = 0.8, so 400x300 becomes 320x240.
        sizeIs(download(CarPoolDataManager.getIMG(app)), 320, 240);
    }

    @Test
    public void registerChecks() throws Exception {
        launch();
        await(LoginActivity.class);
        click(R.id.btn_join);
        JoinCusActivity a = await(JoinCusActivity.class);
        Button auth = (Button) a.findViewById(R.id.btn_auth);
        clickToast(R.id.btn_auth, R.string.enter_phone);
        type(R.id.tv_id, "1380000");
        clickToast(R.id.btn_auth, R.string.auth_err);
        // Idling 61 seconds runs out the countdown; the button is enabled again and shows
        // auth_get.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(auth.isEnabled());
        assertEquals(app.getString(R.string.auth_get), auth.getText().toString());

        type(R.id.tv_id, PHONE);
        clickToast(R.id.btn_auth, R.string.auth_Go);
        // Each later step fixes one input so the next check's message surfaces; the asserts follow
        // the order in which the screen checks its fields.
        clickToast(R.id.btn_join, R.string.unchecked);
        click(R.id.ll_alert);
        clickToast(R.id.btn_join, R.string.auth_ok);
        type(R.id.et_auth, "99999");
        clickToast(R.id.btn_join, R.string.auth_no);
        type(R.id.et_auth, server.smsCode(PHONE));
        clickDialog(R.id.btn_join, R.string.empty_join_name);
        type(R.id.et_name, "王芳");
        clickDialog(R.id.btn_join, R.string.empty_join_pw);
        type(R.id.et_pass, "12345");
        clickDialog(R.id.btn_join, R.string.password_word_6);
        type(R.id.et_pass, "123456");
        clickDialog(R.id.btn_join, R.string.empty_join_pwck);
        type(R.id.et_pass_ck, "123457");
        clickDialog(R.id.btn_join, R.string.pw_fail);
        type(R.id.et_pass_ck, "123456");
        clickToast(R.id.btn_join, R.string.sel_gender);
        click(R.id.rb_male);
        type(R.id.et_recommander, "13900000000");
        // An unregistered recommender number is rejected with err_0104; clearing the field skips
        // that check.
        clickDialog(R.id.btn_join, R.string.err_0104);
        type(R.id.et_recommander, "");
        // Registering this phone on the server directly makes the app's own registration hit
        // id_same.
        server.passengerRegist(PHONE, "other1", "李雷", "1");
        clickDialog(R.id.btn_join, R.string.id_same);

        // five codes a day per phone
        for (int i = 2; i <= 6; i++) {
            // The loop starts at 2 because one code was already sent above. Each 61-second idle
            // re-enables the button, codes 2 to 5 are sent, and the sixth request gets auth_over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            clickToast(R.id.btn_auth, i <= 5 ? R.string.auth_Go : R.string.auth_over);
        }
    }

    @Test
    public void editProfileJob() throws Exception {
        server.passengerRegist(PHONE, "oldpw1", "张三", "");
        launch();
        login(PHONE, "oldpw1");
        // no gender: sent to the profile (under the guide for new users), Back refused until one is chosen
        until(() -> find(UseActivity.class) != null && find(JoinCusActivity.class) != null);
        // Finishing the guide leaves the profile screen on top.
        find(UseActivity.class).finish();
        step();
        JoinCusActivity a = await(JoinCusActivity.class);
        ShadowToast.reset();
        // Both the system Back and the on-screen back are refused with the same toast while the
        // gender is empty.
        a.onBackPressed();
        expectToast(R.string.sel_gender);
        clickToast(R.id.back, R.string.sel_gender);
        assertTrue(top() == a && !a.isFinishing());
        click(R.id.rb_male);
        // a camera that writes a small photo and returns its thumbnail too
        ShadowActivity.IntentForResult c = pick(R.id.btn_c);
        // The camera's EXTRA_OUTPUT URI id maps to a recorded path; the test writes a 200x150
        // photo there.
        image(new File(Media.paths.get((int) ContentUris.parseId((Uri) c.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) - 1)), 200, 150);
        // The result also carries an 80x60 thumbnail in "data"; the 200x150 upload below shows the
        // written file was used instead.
        shadowOf(a).receiveResult(c.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        click(R.id.ll_alert);
        clickToast(R.id.btn_join, R.string.changed);
        await(MainScreenActivity.class);
        // 200x150 is already shorter than 240 on both sides and stays unscaled.
        sizeIs(download(CarPoolDataManager.getIMG(app)), 200, 150);
        // a later return to the home screen must not ask again
        open(new Intent(app, MainScreenActivity.class).putExtra("isBack", true));
        // With isBack the home screen must stay on top, with no profile screen pushed over it.
        awaitReplies();
        assertTrue(top() instanceof MainScreenActivity);

        // the drawer's profile entry: prefilled; new name, password, gender and a photo from the camera
        ((DrawerLayout) top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        click(R.id.layout_3);
        a = await(JoinCusActivity.class);
        // The form is prefilled from the stored profile, the current password included.
        assertEquals(PHONE, ((TextView) a.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("张三", ((TextView) a.findViewById(R.id.et_name)).getText().toString());
        assertEquals("oldpw1", ((TextView) a.findViewById(R.id.et_pass)).getText().toString());
        assertTrue(((CompoundButton) a.findViewById(R.id.rb_male)).isChecked());
        type(R.id.et_name, "李四");
        type(R.id.et_pass, "newpw22");
        type(R.id.et_pass_ck, "newpw22");
        click(R.id.rb_female);
        ShadowActivity.IntentForResult r = pick(R.id.btn_c);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // A 300x400 portrait photo; the result intent carries no data, so the app must read the
        // output file.
        image(new File(Media.paths.get((int) ContentUris.parseId((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)) - 1)), 300, 400);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        screenshot("profile_edit");
        click(R.id.ll_alert);
        clickToast(R.id.btn_join, R.string.changed);
        await(MainScreenActivity.class);
        // The new password is stored both on the server and as the app's remembered password.
        assertEquals("newpw22", server.password(PHONE));
        assertEquals("李四", CarPoolDataManager.getName(app));
        assertEquals("newpw22", CarPoolDataManager.getRefPw(app));
        // Portrait shrinks the same way: 240/300 = 0.8, so 300x400 becomes 240x320.
        sizeIs(download(CarPoolDataManager.getIMG(app)), 240, 320);

        // the server kept them: log out and in again
        ((DrawerLayout) top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Logging out and in again shows that name, gender and photo come back from the server.
        click(R.id.btn_logout);
        login(PHONE, "newpw22");
        assertEquals("2", CarPoolDataManager.getIntance().getGender());
        assertEquals("李四", CarPoolDataManager.getName(app));
        sizeIs(download(CarPoolDataManager.getIMG(app)), 240, 320);
    }

    @Test
    public void findPasswordJob() throws Exception {
        server.passengerRegist(PHONE, "forgot1", "张三", "1");
        launch();
        await(LoginActivity.class);
        click(R.id.btn_findpw);
        PwFindActivity f = await(PwFindActivity.class);
        type(R.id.et_phone, PHONE);
        clickToast(R.id.btn_find, R.string.auth_ok);
        // A wrong code gives server_fail and leaves the server's password unchanged.
        type(R.id.et_auth, "1234");
        clickDialog(R.id.btn_find, R.string.server_fail);
        assertEquals("forgot1", server.password(PHONE));
        // Requesting a code makes the screen fill et_auth with the code that was sent.
        clickToast(R.id.btn_phone, R.string.auth_Go);
        assertEquals(server.smsCode(PHONE), ((TextView) f.findViewById(R.id.et_auth)).getText().toString());
        Dialog old = ShadowDialog.getLatestDialog();
        click(R.id.btn_find);
        Dialog d = awaitMessage(old);
        String pw = server.password(PHONE);
        // The server generates a new password, and the dialog shows it after the newpw text.
        assertFalse(pw.equals("forgot1"));
        assertEquals(app.getString(R.string.newpw) + pw, ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        screenshot("find_password");
        d.findViewById(R.id.btn_ok).performClick();
        // Pressing OK stores the new password as the remembered one, and the login below uses it.
        assertEquals(pw, CarPoolDataManager.getRefPw(app));
        login(PHONE, pw);
    }
}
