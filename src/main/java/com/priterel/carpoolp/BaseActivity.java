/*
 * Sets up the shared screen chrome for subclasses: it keeps the screen on, installs the toolbar
 * and navigation drawer, shows the user's name and photo in the drawer, and routes drawer item
 * clicks to other screens or a logout flow. A subclass must call setList after setting its content
 * view and before onStart runs, because onStart writes into et_name and iv_photo, which only
 * setList looks up. The photo goes through ImgTask: imageDownload runs in the background and
 * returns a local file path, then onPostExecute downsamples and rotates the image on the main
 * thread. A logout during an active call or the page-4 state first asks for confirmation, then
 * setCancel sends a cancel request whose reply arrives in OnWebReturn.
 */
package com.priterel.carpoolp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcRequestCancel;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    /**
     * Drawer entries; onClick tells them apart by comparing the clicked view to these references.
     */
    LinearLayout layout_1,layout_2,layout_3,layout_4,layout_5;
    ImageView iv_sound;

    /**
     * Assigned in setList; onClick and setCancel read call state from it, so both depend on
     * setList having run.
     */
    CarPoolDataManager manager;
    CircleImageView iv_photo;
    ProcRequestCancel mProcRequestCancel;
    WebProc mWebProc;


    Toolbar toolbar;
    String menu_name;
    TextView tv_bigtitle,et_name;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as any subclass screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * The title is always set to the same fixed text; menu_name is only stored. The layout must
     * already contain tv_bigtitle.
     */
    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
        tv_bigtitle=(TextView)findViewById(R.id.tv_bigtitle);
        tv_bigtitle.setText("无忧闪拼");
    }

    public void onStart() {
        super.onStart();
        // Assumes setList already ran; otherwise et_name is still null here.
        et_name.setText(CarPoolDataManager.getIntance().getName(this));
        // An empty stored image path skips the download entirely, leaving the photo view as laid
        // out.
        if(!CarPoolDataManager.getIMG(this).equals("")){
            ImgTask task = new ImgTask();
            task.setImv(iv_photo);
            task.execute(CarPoolDataManager.getIMG(BaseActivity.this) );
        }
    }

    /**
     * Must follow setContentView, and the layout must contain every id looked up here, or the
     * listener calls below fail.
     */
    public void setList(){
           toolbar = (Toolbar) findViewById(R.id.toolbar);
           setSupportActionBar(toolbar);
           getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Rebuilds the menu through onCreateOptionsMenu, which returns false, so no options
            // menu is shown.
            invalidateOptionsMenu();
            manager=CarPoolDataManager.getIntance();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // Aligns the toolbar's drawer icon with whether the drawer is currently open.
            toggle.syncState();

            layout_1 = (LinearLayout) findViewById(R.id.layout_1);
            layout_2 = (LinearLayout) findViewById(R.id.layout_2);
            layout_3 = (LinearLayout) findViewById(R.id.layout_3);
            layout_4 = (LinearLayout) findViewById(R.id.layout_4);
            layout_5 = (LinearLayout) findViewById(R.id.layout_5);
            iv_sound= (ImageView) findViewById(R.id.iv_sound);

        et_name=(TextView)findViewById(R.id.et_name);
        iv_photo=(CircleImageView)findViewById(R.id.iv_photo);
        
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);
        iv_sound.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {
        // Both the first drawer entry and the sound icon open the notice screen; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance in the back stack instead of stacking a second
        // one.
        if (view == layout_1||view==iv_sound) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.START);


            Intent intent = new Intent(this, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        }  else if (view == layout_2) {

        } else if (view == layout_4) {
            //로그아웃
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.START);
            // While a call is active or the page-4 state is set, logout only proceeds after
            // confirmation: the positive button marks the logout and sends the cancel request.
            // Otherwise the login screen opens directly and this activity finishes.
            if(manager.getCalling()){

                CarPoolDialog dlg2=new CarPoolDialog(this);
                dlg2.setType(CarPoolDialog.CANCEL_ASK);
                dlg2.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setLogout(true);
                        setCancel();
                    }
                });
                dlg2.show();
            }else if(manager.getIspage4()){

                CarPoolDialog dlg2=new CarPoolDialog(this);
                dlg2.setType(CarPoolDialog.CANCEL_ASK);
                dlg2.setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.setLogout(true);
                        setCancel();
                    }
                });
                dlg2.show();
            }else {

                Intent intent1 = new Intent(BaseActivity.this, LoginActivity.class);
                intent1.putExtra("logout", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
            }
        } else if (view == layout_3) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.START);
            Intent intent = new Intent(BaseActivity.this, JoinCusActivity.class);
            // The "change" extra is passed as true to the join screen.
            intent.putExtra("change", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (view == layout_5) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.closeDrawer(Gravity.START);
            Intent intent1 = new Intent(BaseActivity.this, UseActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent1);
        }

    }
    /**
     * Returning false keeps the options menu hidden for every subclass.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Returns the local path of a cached copy of the image at mPath. It downloads and stores the
     * image only when no file with the same name exists yet. It returns "" when the stream does
     * not decode or when any exception occurs.
     */
    public String imageDownload( String mPath) {

        try {

            StringTokenizer st = new StringTokenizer(mPath, "\\/");
            String FileName="";
            while(st.hasMoreTokens()){
                FileName= st.nextToken();


            }

            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/"+ FileName);
            System.out.println("fFile" + fFile.getPath()+fFile.exists());
            File destDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            Bitmap img = null;
            // Cache hit: no network access, and the existing file's path is returned.
            if (fFile.exists()) {
                img = BitmapFactory.decodeFile(fFile.getPath());

            } else {
                URL aURL = new URL(mPath);//URL 객체 생성
                URLConnection conn = aURL.openConnection();//openConnection
                conn.connect();//해당 URL에 접속
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                // An undecodable response writes no file, so the next call retries the download.
                if (bitmap == null) return "";

                if (!fFile.exists()) {
                    fFile.createNewFile();
                }
                FileOutputStream fOut = new FileOutputStream(fFile);
                // Always re-encoded as PNG at quality 100, whatever the original extension in the
                // file name.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
                bis.close();

            }
            return fFile.getPath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * doInBackground runs imageDownload off the main thread; onPostExecute runs on the main thread
     * and draws into imv, so setImv must be called before execute.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        Bitmap rotatedBitmap;
        private ImageView imv;
        int sampleSize = 0;
        @Override
        protected String doInBackground(String... params) {
            return imageDownload(params[0]);
        }

        public void setImv(ImageView imv) {
            this.imv = imv;
        }

        protected void onPostExecute(String result) {
            if(result != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image dimensions, without allocating pixel memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, options);

                int height = options.outHeight;
                int width = options.outWidth;

                int sampleSize = 1;
                int tmp = height;
                if (width > height) {
                    tmp = width;
                }

                Bitmap b = null;
                if (800 < tmp) {
                    // Integer division by the longer side, e.g. 2000x1500 gives 2000/800 = 2 and
                    // decodes about 1000x750. A 1200-pixel side gives 1, which means no reduction.
                    sampleSize = tmp / 800;
                    BitmapFactory.Options bOptions = new BitmapFactory.Options();
                    bOptions.inSampleSize = sampleSize;
                    b = BitmapFactory.decodeFile(result, bOptions);
                    Matrix matrix = new Matrix();
                    // Rotates by the EXIF orientation so that camera photos display upright.
                    int degree = getImageOrientation(result);
                    matrix.postRotate(degree);

                    if (b != null) {
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }
                } else {
                    b = BitmapFactory.decodeFile(result);
                    Matrix matrix = new Matrix();
                    int degree = getImageOrientation(result);
                    matrix.postRotate(degree);

                    if (b != null) {
                        rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    }

                }

                // If decoding failed, the view keeps its previous image.
                if (b != null) {
                    imv.setImageBitmap(rotatedBitmap);
                }

            }
        }

        /**
         * Null or empty paths give null; otherwise a mini thumbnail is produced through the video
         * thumbnail utility.
         */
        public Bitmap getPhoto(String mPath) {
            if(mPath == null)
                return  null;
            if(mPath.equals(""))
                return null;
            return loadContactPhoto( mPath);

        }

        public Bitmap loadContactPhoto( String mPath) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            return bitmap;
        }
    }
    /**
     * Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270). A missing tag defaults
     * to normal and gives 0, as do the mirrored orientations and unreadable files.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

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
            return 0;
        }

        return rotate;
    }
    // 수신완료후 호출되는 callback 함수
    public void OnWebReturn(String tag, String result, boolean success, String error)
    {
        // Clears the calling flag whenever the cancel reply arrives, whether or not success is
        // set.
        if(tag=="request_cancel"){
                    manager.setCalling(false);
        }
    }

    // 백그라운드 수신시에는 해당함수를 사용함
    public void OnWebReturnInBackground(String tag, String result)
    {

    }
    /**
     * Sends the cancel request built from the stored login token and the manager's call and
     * boarding indexes; the reply comes back to OnWebReturn tagged "request_cancel".
     */
    public void setCancel(){
        mWebProc = new WebProc(this, this, false);
        mProcRequestCancel = new ProcRequestCancel();
        String url = WEBDefine.URL + "/app/proc/consumer/cancel.php";
        HashMap<String, String> params = mProcRequestCancel.GetParm(CarPoolDataManager.getLtk(this),manager.getIdx_call(),manager.getIdx_boarding());
        mWebProc.setURL(url);
        mWebProc.SendWeb("request_cancel", params,"");
    }


}
