/*
 * Runs a navigation-drawer menu screen. setList wires the toolbar, the drawer toggle, the menu
 * rows and the logout button. onClick closes the drawer and opens the screen that matches the
 * tapped row. onStart shows the stored user name and, when an image URL is stored, starts an
 * ImgTask. The task uses imageDownload to fetch the image off the main thread and cache it under
 * the app's external pictures folder, then shrinks it, turns it upright from its EXIF orientation
 * and shows it in the round photo view. setList must run before onStart, because onStart uses
 * views that only setList looks up.
 */
package com.priterel.carpoolp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.WEBDefine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;

    /**
     * Menu rows. In onClick, layout_1 and ll_notice both open the notice screen, and layout_2 to
     * layout_5 each open a different screen.
     */
    LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5, ll_notice;
    TextView tv_1, tv_2, tv_3, tv_4, tv_ver, et_name;
    ImageView iv_1, iv_2, iv_3, iv_4;
    CircleImageView iv_photo;
    Button btn_logout;
    CarPoolDataManager manager;
    String menu_name;
    TextView tv_bigtitle;

    /**
     * The name is stored, but the big title always gets the same fixed text, whatever the
     * argument. tv_bigtitle must be in the current content layout, or findViewById returns null
     * and setText throws.
     */
    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
        tv_bigtitle = (TextView) findViewById(R.id.tv_bigtitle);
        tv_bigtitle.setText("无忧闪拼");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, so the toolbar holds only the
        // drawer toggle.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // et_name and iv_photo are assigned only in setList, so setList has to run before the
        // activity starts, or these calls throw NullPointerException.
        et_name.setText(CarPoolDataManager.getName(MenuActivity.this));
        // An empty stored image string means there is no photo, and the view keeps its layout
        // image. Otherwise the download runs on the task's worker thread.
        if (!CarPoolDataManager.getIMG(this).equals("")) {
            ImgTask task = new ImgTask();
            task.setImv(iv_photo);
            task.execute(CarPoolDataManager.getIMG(this));
        }
    }

    /**
     * Looks up every view this class uses and registers this activity as their click listener, so
     * the layout in use must contain all these ids.
     */
    public void setList() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden. The visible page title is the tv_bigtitle view that
        // setMenu_name fills.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        invalidateOptionsMenu();
        manager = CarPoolDataManager.getIntance();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer. syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        et_name = (TextView) findViewById(R.id.et_name);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);


        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
        layout_4.setOnClickListener(this);
        layout_5.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);

        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
        iv_4 = (ImageView) findViewById(R.id.iv_4);

        tv_ver = (TextView) findViewById(R.id.tv_ver);
        tv_ver.setText(WEBDefine.VER);

    }

    @Override
    public void onClick(View v) {
        // Every branch closes the drawer first, so it is not left open behind the new screen.
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and
        // removes the screens above it, rather than stacking a second copy.
        if (v == layout_1 || v == ll_notice) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(MenuActivity.this, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (v == layout_2) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

            Intent intent = new Intent(MenuActivity.this, MoneyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);

        } else if (v == layout_3) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            // This branch sets CLEAR_TOP without SINGLE_TOP, so an instance of the target already
            // in the task is finished and recreated rather than reused. The "change" extra is
            // passed as true.
            Intent intent = new Intent(MenuActivity.this, JoinCusActivity.class);
            intent.putExtra("change", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

        } else if (v == layout_4) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(MenuActivity.this, ReviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        } else if (v == layout_5) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(MenuActivity.this, UseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        } else if (v == btn_logout) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
            // The login screen receives the "logout" extra as true, and finish removes this screen
            // so Back cannot return to it.
            intent.putExtra("logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Returns a local file path for the image at mDownUrl, or an empty string when the data cannot
     * be decoded or any exception occurs. The file name is the last piece of the URL after
     * splitting on slashes and backslashes; for example, "a/b/c.png" gives "c.png". So any two
     * URLs ending in the same name share one cached file. It may do network I/O, which is why
     * ImgTask calls it from doInBackground.
     */
    public String imageDownload(String mDownUrl) {
        String fName = "";
        String tempName = "";

        try {
            StringTokenizer stn = new StringTokenizer(mDownUrl, "\\/");
            while (stn.hasMoreTokens()) {
                tempName = stn.nextToken();
                fName = tempName;
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fName);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            //다운받은 파일 저장할 폴더 없을경우 생성
            File fFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

            if (!fFolder.exists()) {
                fFolder.mkdirs();
            }
            // An existing cached file is returned by path without contacting the network again.
            if (fFile.exists()) // 다운받은 이미지 파일이 있으면
            {
                Bitmap mBitmap;
                mBitmap = BitmapFactory.decodeFile(fFile.getPath());
            } else // 다운 받은 파일 없으면
            {
                URL myImageUrl = new URL(mDownUrl);
                URLConnection conn = myImageUrl.openConnection();
                conn.connect();
                // The whole response is decoded into memory. A null bitmap means the data was not
                // a decodable image, so nothing is written and an empty path is returned.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap mBitmap;
                mBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                if (mBitmap == null) {
                    return "";
                }

                if (!(fFile.exists())) {
                    fFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(fFile);
                // The image is re-encoded as PNG whatever its source format. PNG is lossless, so
                // the quality value 100 has no effect.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            return fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }

    /**
     * Maps the file's EXIF orientation tag to 90, 180 or 270 degrees of rotation for postRotate. A
     * missing tag, any other tag value or an unreadable file gives 0, so callers get no rotation
     * rather than an exception.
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
        }
        return rotate;
    }

    /**
     * Fetches a photo on a worker thread, then scales and rotates it on the main thread for the
     * view given to setImv. setImv must be called before execute.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        Bitmap rotatedBitmap;
        int rotation = 0;

        @Override
        protected String doInBackground(String... param) {
            // Only the first URL passed to execute is used.
            String uPath = param[0];
            String img = imageDownload(uPath);
            return img;
        }

        public void setImv(ImageView imv) {

            this.imv = imv;

        }

        @Override
        protected void onPostExecute(String img) {
            Bitmap bmp = null;
            if (img != null) {
                // With inJustDecodeBounds set, decodeFile reads only the image size into outWidth
                // and outHeight and allocates no pixels.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // way 1 : inJustDecodeBounds true
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(img, options);

                // After these lines, width holds the longer side, whichever axis that is.
                int width = options.outHeight;
                if (options.outWidth > options.outHeight) {
                    width = options.outWidth;
                }
                int widthTarget = 800;
                if (widthTarget < width) {
                    // Integer division picks the sample size. A 3200-pixel side gives 4 and
                    // decodes to 800 pixels. A 1500-pixel side gives 1, so that image is decoded
                    // at full size even though it exceeds the target.
                    int ratio = width / widthTarget;
                    // way 1 : inSampleSize
                    options = new BitmapFactory.Options();
                    options.inSampleSize = ratio;
                    bmp = BitmapFactory.decodeFile(img, options);
                    Matrix m = new Matrix();
                    int degree = getImageOrientation(img);
                    m.postRotate(degree);
                    // createBitmap applies the matrix and returns a new bitmap turned by degree.
                    // Passing true filters the result while it is transformed.
                    if (bmp != null) {
                        rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    }

                } else {
                    bmp = BitmapFactory.decodeFile(img);
                    Matrix m = new Matrix();
                    int degree = getImageOrientation(img);
                    m.postRotate(degree);
                    if (bmp != null) {
                        rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    }
                }


                // bmp is non-null only when rotatedBitmap was built from it in the same branch, so
                // the view gets the bitmap just made.
                if (bmp != null) {
                    imv.setImageBitmap(rotatedBitmap);
                }


            }

        }

        /**
         * A null or empty path returns null before any thumbnail work is attempted.
         */
        public Bitmap getPhoto(String contactUri) {

            if (contactUri == null) {
                return null;
            } else if (contactUri.equals("")) {
                return null;
            } else {
                return loadContactPhoto(contactUri);
            }
        }

        public Bitmap loadContactPhoto(String img) {

            // createVideoThumbnail extracts a frame from a video file at the given path, and its
            // null result for a path with no usable frame is returned unchanged.
            Bitmap result = ThumbnailUtils.createVideoThumbnail(img, MediaStore.Images.Thumbnails.MINI_KIND);
            if (result == null) {
                return null;
            } else {
                return result;
            }
        }

    }
}
