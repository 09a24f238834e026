/*
 * Collects a consumer's sign-up or profile-edit form, checks it locally and posts it to the
 * server, optionally with a profile photo. onCreate builds the views in init, which reads the
 * "change" extra to choose sign-up or edit mode and fills edit mode from CarPoolDataManager;
 * webInit then creates the request helpers. In sign-up mode the user must first request an SMS
 * code through btn_auth, and the reply stores the expected code in auth_num, which onClick
 * compares before setJoin sends. A camera or gallery photo is shrunk into temp.jpg and recorded in
 * fpath, which setJoin and setChange attach when it is non-empty. Every server reply returns to
 * OnWebReturn, keyed by the tag given to SendWeb.
 */
package com.priterel.carpoolp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.priterel.carpoolp.dialog.AlertDialog;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.dialog.PictureDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.services.SetImage;
import com.priterel.carpoolp.web.ProcChange;
import com.priterel.carpoolp.web.ProcJoin;
import com.priterel.carpoolp.web.ProcSMS;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Acts as its own click listener for most views and as the WebProc result listener, so onClick
 * dispatches on the clicked view and OnWebReturn dispatches on the request tag.
 */
public class JoinCusActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {

    ImageView iv_photo;
    /**
     * tv_id holds the phone number that serves as the account id; it is also the number the SMS
     * code is sent to.
     */
    EditText tv_id, et_name, et_pass, et_pass_ck, et_auth, et_recommand;
    TextView tv_top, alert1, alert2;
    LinearLayout ll_alert, ll_auth, ll_recommander;
    RadioButton rb_male, rb_female;
    ToggleButton cb_check;
    Button btn_join, btn_auth;
    RelativeLayout back;

    WebProc mWebProc;
    ProcJoin mProcJoin;
    ProcChange mProcChange;
    ProcSMS mProcSMS;
    /**
     * change selects edit mode over sign-up; isGender comes from the "nogender" extra and, while
     * true, stops both back paths from closing the screen.
     */
    boolean change = false, isGender = false;

    /**
     * Expected SMS code as read from the manager after an "sms" reply; it is null until then and
     * is reset to empty whenever the phone field changes, so a typed code only matches one issued
     * for the current number.
     */
    String auth_num;
    CarPoolDataManager manager;

    /**
     * tempPicturePath is the picked or captured source image; fpath is the file uploaded with the
     * form, and an empty fpath makes setJoin and setChange send a request without a file part.
     */
    String tempPicturePath;
    String fpath = "";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int TAKE_CAMERA = 1, TAKE_GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_joincust);
        init();
        webInit();

    }

    public void init() {

        manager = CarPoolDataManager.getIntance();
        back = (RelativeLayout) findViewById(R.id.back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_id = (EditText) findViewById(R.id.tv_id);
        tv_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the number invalidates the code issued earlier, so sign-up needs a
                // fresh code for the new number.
                auth_num = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        tv_top = (TextView) findViewById(R.id.tv_top);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pass = (EditText) findViewById(R.id.et_pass);
        et_pass_ck = (EditText) findViewById(R.id.et_pass_ck);
        et_auth = (EditText) findViewById(R.id.et_auth);
        et_recommand = (EditText) findViewById(R.id.et_recommander);

        alert1 = (TextView) findViewById(R.id.tv_warn1);
        alert2 = (TextView) findViewById(R.id.tv_warn2);
        // Underlines the two terms labels, which open their explanatory dialogs when tapped.
        alert1.setPaintFlags(alert1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        alert2.setPaintFlags(alert2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ll_alert = (LinearLayout) findViewById(R.id.ll_alert);
        ll_auth = (LinearLayout) findViewById(R.id.ll_auth);
        ll_recommander = (LinearLayout) findViewById(R.id.ll_recommander);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        // These three calls always end with male checked and female unchecked, whatever the prior
        // state, so the two buttons behave as an exclusive pair.
        rb_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_female.setChecked(true);
                rb_male.setChecked(true);
                rb_female.setChecked(false);
            }
        });

        rb_female = (RadioButton) findViewById(R.id.rb_female);
        rb_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the male handler: always ends with female checked and male unchecked.
                rb_male.setChecked(true);
                rb_female.setChecked(true);
                rb_male.setChecked(false);
            }
        });

        // Agreement toggle; tapping the ll_alert row flips it, and neither submit path proceeds
        // while it is off.
        cb_check = (ToggleButton) findViewById(R.id.cb_alert);
        btn_join = (Button) findViewById(R.id.btn_join);
        btn_auth = (Button) findViewById(R.id.btn_auth);

        alert1.setOnClickListener(this);
        alert2.setOnClickListener(this);
        ll_alert.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        btn_join.setOnClickListener(this);
        btn_auth.setOnClickListener(this);
        back.setOnClickListener(this);

        final Intent intent = getIntent();
        change = intent.getBooleanExtra("change", false);
        isGender = intent.getBooleanExtra("nogender", false);

        // Edit mode hides the code and recommender rows, locks the id field, and fills both
        // password fields with the stored password, so the match checks in onClick pass unless the
        // user edits them.
        if (change) {
            ll_auth.setVisibility(View.GONE);
            ll_recommander.setVisibility(View.GONE);
            tv_id.setText(CarPoolDataManager.getUid(this));
            tv_id.setFocusable(false);
            et_name.setText(CarPoolDataManager.getName(this));
            et_pass.setText(CarPoolDataManager.getRefPw(this));
            et_pass_ck.setText(CarPoolDataManager.getRefPw(this));
            tv_top.setText(R.string.change);

            // Starts the background download and display of the stored profile image only when an
            // image URL is stored.
            if (!CarPoolDataManager.getIMG(this).equals("")) {
                new ImgTask().execute(CarPoolDataManager.getIMG(this));
            }
            btn_join.setText(R.string.chaning);


            // Gender codes are "1" for male and "2" for female; any other stored value leaves both
            // buttons unchecked, so the user must choose before saving.
            if (CarPoolDataManager.getIntance().getGender().equals("2")) {
                rb_male.setChecked(false);
                rb_female.setChecked(true);
            } else if (CarPoolDataManager.getIntance().getGender().equals("1")){
                rb_male.setChecked(true);
                rb_female.setChecked(false);
            } else {
                rb_male.setChecked(false);
                rb_female.setChecked(false);
            }

        }

    }

    /**
     * Checks exactly one of the two buttons; true selects female and false selects male.
     */
    public void setGender(boolean female) {
        if (female) {
            rb_female.setChecked(true);
            rb_male.setChecked(false);
        } else {
            rb_female.setChecked(false);
            rb_male.setChecked(true);
        }

    }

    public void webInit() {
        // Registers this activity as the listener, so every request sent through mWebProc reports
        // back to OnWebReturn and OnWebReturnInBackground.
        mWebProc = new WebProc(this, this, false);
        mProcJoin = new ProcJoin();
        mProcChange = new ProcChange();
        mProcSMS = new ProcSMS();
    }

    /**
     * Sends the sign-up form; onClick calls it only after the agreement, code and field checks
     * pass. Gender maps a checked male button to "1" and anything else to "2", the same codes read
     * in init and written in OnWebReturn.
     */
    public void setJoin() {
        final String gender;
        // With neither button checked no gender was chosen, so a toast is shown and nothing is
        // sent.
        if (!rb_female.isChecked() && !rb_male.isChecked()) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            return;
        }

        if (rb_male.isChecked()) {
            gender = "1";
        } else {
            gender = "2";
        }

        final String PHPScript = WEBDefine.URL + "/proc/account/consumer/regist.php";
        final HashMap<String, String> hTemp = mProcJoin.GetParm(tv_id.getText().toString(), et_name.getText().toString(), et_pass.getText().toString(),
                gender, et_recommand.getText().toString());
        //파일
        if (!fpath.equals("")) {
            // A non-empty fpath adds the photo as a file part through GetFileParm; both branches
            // use the tag "join_pass", so the reply is handled the same way either way.
            final HashMap<String, String> fTemp = mProcJoin.GetFileParm(fpath);
            mWebProc.setURL(PHPScript);
            mWebProc.SendWeb("join_pass", hTemp, fTemp, "");
        } else {
            mWebProc.setURL(PHPScript);
            mWebProc.SendWeb("join_pass", hTemp, "");
        }

    }

    /**
     * Works like setJoin but posts to edit.php under the tag "change_pass", passing the stored
     * login token from getLtk and no recommender.
     */
    public void setChange() {
        final String gender;
        if (!rb_female.isChecked() && !rb_male.isChecked()) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            return;
        }
        if (rb_male.isChecked()) {
            gender = "1";
        } else {
            gender = "2";
        }

        final String PHPScript = WEBDefine.URL + "/proc/account/consumer/edit.php";
        final HashMap<String, String> hTemp = mProcChange.GetParm(CarPoolDataManager.getLtk(this), tv_id.getText().toString(), et_name.getText().toString(), et_pass.getText().toString(),
                gender);
        //파일
        if (!fpath.equals("")) {
            final HashMap<String, String> fTemp = mProcChange.GetFileParm(fpath);
            mWebProc.setURL(PHPScript);
            mWebProc.SendWeb("change_pass", hTemp, fTemp, "");
        } else {
            mWebProc.setURL(PHPScript);
            mWebProc.SendWeb("change_pass", hTemp, "");
        }
    }

    /**
     * Asks the server to send a code to the number in tv_id; the reply arrives in OnWebReturn
     * under the tag "sms".
     */
    public void setSMS() {
        final String PHPScript = WEBDefine.URL + "/proc/utl/sms_sender.php";
        final HashMap<String, String> hTemp = mProcSMS.GetParm(tv_id.getText().toString());

        mWebProc.setURL(PHPScript);
        mWebProc.SendWeb("sms", hTemp, "");
    }

    /**
     * Routes each click by comparing the view with the fields bound in init.
     */
    @Override
    public void onClick(View v) {
        if (v == iv_photo) {
            PictureDialogShow();
        } else if (v == btn_join) {
            // Sign-up checks run in a fixed order and stop at the first failure: agreement toggle,
            // code entered, code equal to auth_num, phone, name, password present, password of at
            // least 6 characters, confirmation present, confirmation equal. For example, a
            // password of "abc12" stops at the length check with MIN_PASSWORD_NOT even when the
            // confirmation differs.
            if (!change) { //회원가입
                if (cb_check.isChecked()) {
                    if (!et_auth.getText().toString().equals("")) {
                        // auth_num is null before any "sms" reply, and equals(null) is false, so a
                        // code typed before one has been requested always gives the auth_no toast.
                        if (et_auth.getText().toString().equals(auth_num)) {
                            if (tv_id.getText().toString().equals("")) {
                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.NO_PHONE);
                                mDialog.show();
                            } else if (et_name.getText().toString().equals("")) {
                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.NO_NAME);
                                mDialog.show();

                            } else if (et_pass.getText().toString().equals("")) {
                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.NO_PW);
                                mDialog.show();

                            } else if(et_pass.getText().toString().length() < 6) {

                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.MIN_PASSWORD_NOT);
                                mDialog.show();
                            }   else if (et_pass_ck.getText().toString().equals("")) {
                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.NO_PW_CK);
                                mDialog.show();

                            } else if (et_pass.getText().toString().equals(et_pass_ck.getText().toString())) {
                                setJoin();
                            } else {
                                CarPoolDialog mDialog = new CarPoolDialog(this);
                                mDialog.setType(CarPoolDialog.PW_FAIL);
                                mDialog.show();
                            }
                        } else {
                            Toast.makeText(this, R.string.auth_no, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.auth_ok, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unchecked), Toast.LENGTH_SHORT).show();
                }
            } else { // 정보변경
                // Edit mode skips the SMS code and trims the name before its empty check, so a
                // name of only spaces is rejected here but not in sign-up.
                if (cb_check.isChecked()) {
                    if (tv_id.getText().toString().equals("")) {
                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.NO_PHONE);
                        mDialog.show();
                    } else if (et_name.getText().toString().trim().equals("")) {
                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.NO_NAME);
                        mDialog.show();
                    } else if (et_pass.getText().toString().equals("")) {
                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.NO_PW);
                        mDialog.show();
                    } else if(et_pass.getText().toString().length() < 6) {

                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.MIN_PASSWORD_NOT);
                        mDialog.show();
                    }  else if (et_pass_ck.getText().toString().equals("")) {
                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.NO_PW_CK);
                        mDialog.show();
                    } else if (et_pass.getText().toString().equals(et_pass_ck.getText().toString())) {
                        setChange();
                    } else {
                        CarPoolDialog mDialog = new CarPoolDialog(this);
                        mDialog.setType(CarPoolDialog.PW_FAIL);
                        mDialog.show();
                    }
                } else {
                    Toast.makeText(this, R.string.auth_ok, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == back) {
            // While isGender is set, back only repeats the choose-gender toast; this matches
            // onBackPressed.
            if (isGender) {
                Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }

        } else if (v == ll_alert) {
            // Lets the whole row act as the tap target for the agreement toggle.
            cb_check.setChecked(!cb_check.isChecked());
        } else if (v == btn_auth) {
            // Needs a phone number; it then sends the request, disables the button and starts the
            // countdown, and the button becomes usable again only when r reaches zero.
            if (!tv_id.getText().toString().equals("")) {
                setSMS();
                btn_auth.setEnabled(false);
                // Resetting time gives each request a full countdown; post runs r at once on the
                // main thread.
                time = 60;
                mHandler.post(r);
            } else {
                Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show();
            }
        } else if (v == alert1) {
            AlertDialog mDialog = new AlertDialog(this);
            mDialog.setTitle(R.string.alert1);
            mDialog.setMessage(R.string.alert1_msg);
            mDialog.show();
        } else if (v == alert2) {
            AlertDialog mDialog = new AlertDialog(this);
            mDialog.setTitle(R.string.alert2);
            mDialog.setMessage(R.string.alert2_msg);
            mDialog.show();
        }

    }

    /**
     * Countdown shared by onClick and r: each run of r shows the remaining seconds on btn_auth and
     * reposts itself one second later. Starting from 60, it shows 60 down to 1 over about a
     * minute, then on the run where time is 0 it restores the label and re-enables the button.
     */
    Handler mHandler =new Handler();
    int time = 60;
    Runnable r = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                btn_auth.setText(time+getString(R.string.sec));
                time--;
                mHandler.postDelayed(r,1000);
            } else {
                btn_auth.setText(getString(R.string.auth_get));
                btn_auth.setEnabled(true);
                mHandler.removeCallbacks(r);
            }
        }
    };

    /**
     * Scales bmp so its shorter side becomes 240 px and writes it as a quality-100 JPEG to path +
     * fn, creating the directory first. isH must be set before the call: true fixes the height at
     * 240 and false fixes the width. Example: a 4000x3000 bitmap with isH true gives a width of
     * 4000*240/3000 = 320, so 320x240.
     */
    public void createThumbnail(Bitmap bmp, String path, String fn) {
        FileOutputStream fos = null;
        final int THUMBNAIL_SIZE = 240;
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        File fileCacheItem = new File(path + fn);
        Bitmap imgThumbnail;
        try {
            int height = bmp.getHeight();
            int width = bmp.getWidth();

            // createNewFile leaves an existing file in place and the stream then overwrites it, so
            // an earlier temp.jpg is replaced.
            fileCacheItem.createNewFile();
            fos = new FileOutputStream(fileCacheItem);
            Log.d("wh", width + "/" + height);
            if (isH) {
                imgThumbnail = Bitmap.createScaledBitmap(bmp,
                        (int) (width * ((double) THUMBNAIL_SIZE / (double) height)), THUMBNAIL_SIZE, true);
            } else {
                imgThumbnail = Bitmap.createScaledBitmap(bmp,
                        THUMBNAIL_SIZE, (int) (height * ((double) THUMBNAIL_SIZE / (double) width)), true);
            }

            imgThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // fpath is pointed at the external temp.jpg only when close succeeds; if the stream
            // was never opened, close throws, the exception is printed and fpath keeps its earlier
            // value.
            try {
                fos.close();
                fpath = Environment.getExternalStorageDirectory() + "/temp.jpg";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With inJustDecodeBounds the decoder fills only outWidth and outHeight and allocates no
     * pixels, so callers can choose a branch cheaply.
     */
    @SuppressWarnings("deprecation")
    private BitmapFactory.Options getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }
    /**
     * Read by createThumbnail; onActivityResult sets it just before each call.
     */
    boolean isH=false;
    /**
     * Offers the camera (onButton1) or the gallery (onButton0); each starts an activity whose
     * result returns through onActivityResult as TAKE_CAMERA or TAKE_GALLERY.
     */
    public void PictureDialogShow() {
        //사진을 클릭했을 때
        PictureDialog profilepictureDialog = new PictureDialog(this);
        profilepictureDialog.setbtnClickListener(new PictureDialog.btnClickListener() {

            @Override
            public void  onButton1() {
                //카메라로 받아오는거라면
                File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                Intent intent = new Intent();
                // Asks the camera app to write the full image into temp.jpg, the same file the
                // TAKE_CAMERA branch reads back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, TAKE_CAMERA);

            }

            @Override
            public void onButton0() {
                //앨범에서 받아오는거라면
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, TAKE_GALLERY);
            }
        });
        profilepictureDialog.show();
    }


    /**
     * A non-OK result, such as a cancelled capture or pick, returns early and leaves fpath and the
     * preview unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SetImage ima = new SetImage();
        if (resultCode != RESULT_OK) {
            System.out.println("camera return error");
            return;
        }
        switch (requestCode) {

            case TAKE_CAMERA:
            /* 카메라 촬영*/
            {
                File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                Log.d("크기", temp.length() + "");
                // When the capture returns no extras, the image exists only in temp.jpg and is
                // decoded from there; otherwise the "data" bitmap from the extras is used for the
                // preview and thumbnail.
                if (data == null || data.getExtras() == null) {

                    tempPicturePath = temp.getPath();
                    ima.setAlbumImageDrawble(tempPicturePath, iv_photo);

                    fpath = tempPicturePath;
                    BitmapFactory.Options size  = getBitmapSize(temp);
                    // Shrinks only when the shorter side is over 240: landscape checks the height,
                    // otherwise the width. Example: a 3000x4000 shot sets isH false and becomes
                    // 240x320, while a 200x300 image is uploaded unchanged.
                    if(size.outWidth > size.outHeight ) { // 가로가 긴 사진
                        if(size.outHeight > 240) {
                            isH = true;

                            // The source is decoded into memory as an argument before
                            // createThumbnail overwrites that same temp.jpg, so reading and
                            // writing one file do not clash.
                            createThumbnail(BitmapFactory.decodeFile(tempPicturePath),
                                    Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");

                        } else {
                            fpath = tempPicturePath;
                        }
                    } else { //세로가 긴 사진
                        if(size.outWidth > 240) {
                            isH = false;

                            createThumbnail(BitmapFactory.decodeFile(tempPicturePath),
                                    Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else {
                            fpath = tempPicturePath;
                        }
                    }
                }
                else {
                    Bitmap tempBitmap = (Bitmap) (data.getExtras().get("data"));
                    tempPicturePath = temp.getPath();
                    ima.setCameraImageDrawable(tempBitmap, iv_photo, tempPicturePath);

                    fpath = tempPicturePath;
                    // The size decision reads the dimensions of temp.jpg, not of tempBitmap, while
                    // the thumbnail is built from tempBitmap.
                    BitmapFactory.Options size  = getBitmapSize(temp);
                    if(size.outWidth > size.outHeight ) { // 가로가 긴 사진
                        if(size.outHeight > 240) {
                            isH = true;
                            createThumbnail(tempBitmap,
                                    Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else {
                            fpath = tempPicturePath;
                        }
                    } else { //세로가 긴 사진
                        if(size.outWidth > 240) {
                            isH = false;
                            createThumbnail(tempBitmap,
                                    Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                        } else {
                            fpath = tempPicturePath;
                        }
                    }

                }
                break;
            }
            case TAKE_GALLERY:
            /* 앨범에서 이미지 선택*/
            {
                // Resolves the picked content URI to a file path; a null path abandons the pick
                // and leaves fpath unchanged.
                tempPicturePath = getRealPathFromURI(data.getData());
                if (tempPicturePath == null) break;
                File cb = new File(tempPicturePath);
                Log.d("크기", cb.length() / (1024 * 1024) + "MB");

                ima.setAlbumImageDrawble(tempPicturePath, iv_photo);

                // Same 240 px rule as the camera branch; the gallery original is only read, and
                // any thumbnail goes to temp.jpg.
                BitmapFactory.Options size  = getBitmapSize(cb);
                if(size.outWidth > size.outHeight ) { // 가로가 긴 사진
                    if(size.outHeight > 240) {
                        isH = true;
                        createThumbnail(BitmapFactory.decodeFile(tempPicturePath),
                                Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                    } else {
                        fpath = tempPicturePath;
                    }
                } else { //세로가 긴 사진
                    if(size.outWidth > 240) {
                        isH = false;
                        createThumbnail(BitmapFactory.decodeFile(tempPicturePath),
                                Environment.getExternalStorageDirectory().getPath(), "/temp.jpg");
                    } else {
                        fpath = tempPicturePath;
                    }
                }


            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isGender) {
            Toast.makeText(this, getString(R.string.sel_gender), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Queries the MediaStore DATA column for the URI and returns the value from the first row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Dispatches on the tag passed to SendWeb in setJoin, setChange or setSMS.
     */
    @Override
    public void OnWebReturn(String what, String response, boolean success, String errMsg) {
        if (what == "join_pass") { // 회원가입
            if (success) {
                // On a parsed success the temporary photo is deleted, this screen closes, and
                // JoinWebActivity opens with the url held by mProcJoin.
                if (mProcJoin.Parsing(response)) { // 가입 성공

                    File del = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    if (del.exists()) {
                        del.delete();
                    }
                    Toast.makeText(this, getResources().getString(R.string.joined), Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intent = new Intent(this, JoinWebActivity.class);
                    intent.putExtra("url", mProcJoin.url);
                    startActivity(intent);

                }

            } else {
                // A failed sign-up maps the server codes E0102 and E0104 to their dialog types;
                // any other failure shows nothing.
                if (response.contains("E0102")) {
                    CarPoolDialog mDialog = new CarPoolDialog(this);
                    mDialog.setType(CarPoolDialog.ID_SAME);
                    mDialog.show();
                } else if (response.contains("E0104")) {
                    CarPoolDialog mDialog = new CarPoolDialog(this);
                    mDialog.setType(CarPoolDialog.ERR_104);
                    mDialog.show();
                }

            }
        } else if (what == "change_pass") {
            if (success) {
                // On success the new name, password and gender are stored locally, along with the
                // image URL the manager currently holds, so a later edit-mode launch fills in the
                // saved values.
                if (mProcChange.Parsing(response)) {

                    File del = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    if (del.exists()) {
                        del.delete();
                    }
                    Toast.makeText(this, getResources().getString(R.string.changed), Toast.LENGTH_SHORT).show();
                    CarPoolDataManager.setName(this, et_name.getText().toString());
                    CarPoolDataManager.setRefPw(this, et_pass.getText().toString());
                    CarPoolDataManager.setIMG(this,manager.getImg_url());
                    manager.setGender(rb_male.isChecked() ? "1" : "2");
                    finish();

                } else {
                    // A parse failure shows SERVER_FAIL; a failed request in this branch shows
                    // nothing.
                    CarPoolDialog mDialog = new CarPoolDialog(this);
                    mDialog.setType(CarPoolDialog.SERVER_FAIL);
                    mDialog.show();
                }

            }
        } else if ("sms" == what) {
            // A parsed reply shows the sent toast, and E0121 and E0122 get their own toasts.
            // auth_num is read from the manager again after every reply, whatever the outcome, so
            // it holds whatever code the manager last stored.
            if (mProcSMS.Parsing(response)) {
                Toast.makeText(this, R.string.auth_Go, Toast.LENGTH_SHORT).show();
                auth_num = manager.getAuth_num();
            } else if (response.contains("E0121")) {
                Toast.makeText(this, R.string.auth_err, Toast.LENGTH_SHORT).show();
            } else if (response.contains("E0122")) {
                Toast.makeText(this, R.string.auth_over, Toast.LENGTH_SHORT).show();
            }
            auth_num = manager.getAuth_num();
        }

    }

    @Override
    public void OnWebReturnInBackground(String what, String response) {
    }

    /**
     * Caches the remote image in the app's external Pictures directory under the last URL segment
     * and returns the cached path, or "" on any exception. An existing cached file skips the
     * network. Otherwise the image is downloaded and re-encoded as PNG into the cache. ImgTask
     * calls it off the main thread.
     */
    public String imageDownload(String mImageUrl) {

        try {
            StringTokenizer st = new StringTokenizer(mImageUrl, "\\/");
            String filename = "";
            while (st.hasMoreTokens()) {
                filename = st.nextToken();
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + filename);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            File fileCacheItem = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!fileCacheItem.exists()) fileCacheItem.mkdirs();
            Bitmap mBitmap;
            if (fFile.exists()) {
                mBitmap = BitmapFactory.decodeFile(fFile.getPath());
            } else {
                URL imageurl = new URL(mImageUrl);
                URLConnection conn = imageurl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                mBitmap = BitmapFactory.decodeStream(bis);
                if (!fFile.exists())
                    fFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(fFile);
                // Re-encoding means the cached bytes are PNG whatever extension the file name has.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                bis.close();
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps the EXIF orientation tag to the degrees passed to Matrix.postRotate; normal, missing
     * and mirrored values give 0, and so does a read failure.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }


    /**
     * Runs imageDownload in the background, then on the main thread decodes the cached file,
     * downsampled and rotated per EXIF, into iv_photo.
     */
    class ImgTask extends AsyncTask<String, Void, String> {

        private ImageView imv;

        Bitmap newbit;
        int index = 0;

        @Override
        protected String doInBackground(String... urls) {
            return imageDownload(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Bitmap bit = null;

            // An empty result from a failed download still passes this check, but decoding ""
            // yields no bitmap, so iv_photo is left unchanged.
            if (result != null) {


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, options);

                // resizedLength ends up as the longer side of the image, read without decoding
                // pixels.
                int resizedLength = options.outHeight;
                if (options.outWidth > options.outHeight) {
                    resizedLength = options.outWidth;
                } else {
                    resizedLength = options.outHeight;
                }

                int max_resolution = 800;
                if (max_resolution < resizedLength) {
                    // Integer ratio of the longer side to 800; for example, a 2000 px side gives 2
                    // and decodes at about half size, while a 1500 px side gives 1 and decodes at
                    // full size.
                    int inSampleSize = resizedLength / max_resolution;
                    options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize; //이미지 크기를 줄이기 위해 옵션 추가
                    bit = BitmapFactory.decodeFile(result, options);

                    Matrix matrix = new Matrix();
                    // Rotation comes from the cached file's EXIF tag; PNG files written by
                    // imageDownload carry no EXIF, so they get 0.
                    matrix.postRotate(getImageOrientation(result));

                    if (bit != null) {
                        newbit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                    }


                } else {
                    bit = BitmapFactory.decodeFile(result);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(result));

                    if (bit != null) {
                        newbit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
                    }

                }
                // newbit is set only when bit decoded, so this guard keeps an earlier picture when
                // decoding fails.
                if (bit != null) {
                    iv_photo.setImageBitmap(newbit);
                }
            }


        }

        /**
         * Returns null for a null or empty path, or when no thumbnail can be made; otherwise
         * returns the thumbnail from loadContactPhoto.
         */
        public Bitmap getPhoto(String path) {

            if (path == null) {
                return null;
            }

            if (path.equals("")) {
                return null;
            }

            Bitmap picture = loadContactPhoto(path);

            if (picture == null)
                return null;

            return picture;
        }

        /**
         * Builds a MINI_KIND video thumbnail from the file at path with ThumbnailUtils and returns
         * null when none can be made.
         */
        public Bitmap loadContactPhoto(String path) {

            Bitmap video = null;
            video = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (video == null) {
                return null;
            }
            return video;

        }

    }
}
