/*
 * Shows the signed-in user's wallet: a styled name heading, a profile photo, the cash balance and
 * a list of money entries. onCreate first binds the views and the list adapter, then fills the
 * heading and starts the photo task, then sends the "wallet" web request. ImgTask downloads the
 * photo once to the app's pictures directory off the UI thread, then decodes it, shrinks it if
 * large and rotates it by its EXIF angle. The server reply arrives in OnWebReturn, which reads the
 * parsed balance and list from the CarPoolDataManager singleton and refreshes the views, or shows
 * a server-fail dialog and a zero balance.
 */
package com.priterel.carpoolp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoolp.adapter.MoneyAdapter;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.items.MoneyItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcWallet_S0310;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {


    RelativeLayout back;
    TextView tv_name, tv_wallet, tv_wallet_decimal;
    String name;
    private ListView list;
    private MoneyAdapter adapter;
    /**
     * Starts empty and is shared with the adapter until OnWebReturn replaces it with the data
     * manager's list.
     */
    private ArrayList<MoneyItem> alMoney = new ArrayList<MoneyItem>();
    CircleImageView iv_photo;
    double cash;

    ProcWallet_S0310 mProcWallet_S0310;

    private WebProc mWebProc;

    /**
     * init must run first because settext and the web reply both use the views and the adapter it
     * sets up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wallet);
        init();
        settext();
        initWeb();
    }

    private void initWeb() {
        // The activity is passed as the result listener, so replies come back to OnWebReturn and
        // OnWebReturnInBackground.
        mWebProc = new WebProc(this, this, false);
        mProcWallet_S0310 = new ProcWallet_S0310();
        setmProcWallet_S0310();
    }

    /**
     * The tag "wallet" sent here is the one OnWebReturn checks to recognise this reply.
     */
    public void setmProcWallet_S0310() {
        CarPoolDataManager dataManager = CarPoolDataManager.getIntance();
        String api_url = WEBDefine.URL + "/proc/cash/consumer/";
        HashMap<String, String> params = mProcWallet_S0310.GetParm(dataManager.getLtk(this));
        mWebProc.setURL(api_url);
        mWebProc.SendWeb("wallet", params, "");
    }


    public void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);
        tv_wallet_decimal = (TextView) findViewById(R.id.tv_wallet_decimal);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        list = (ListView) findViewById(R.id.list);

        adapter = new MoneyAdapter(this, alMoney);
        list.setAdapter(adapter);
    }

    public void settext() {
        name = CarPoolDataManager.getName(this);
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name), name));
        SpannableStringBuilder str = new SpannableStringBuilder(tv_name.getText().toString());
        // The span covers the first name.length()+2 characters, so it expects the wallet_name
        // format to begin with the name. For a three-letter name it styles characters 0 to 5, and
        // the formatted text must be at least that long.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_name.setText(str);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        // An empty stored image path means there is no photo, so no download is started.
        if (!CarPoolDataManager.getIMG(this).equals("")) {
            ImgTask task = new ImgTask();
            task.setImv(iv_photo);
            task.execute(CarPoolDataManager.getIMG(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }
    }

    /**
     * doInBackground does the network and file work off the UI thread. onPostExecute then decodes
     * and sets the bitmap on the UI thread.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        int i = 0;

        @Override
        protected String doInBackground(String... params) {
            String res = imageDownload(params[0]);
            return res;
        }

        public void setImv(ImageView iv) {
            imv = iv;
        }


        @Override
        protected void onPostExecute(String result) {
            // A failed download returns "" rather than null, so it passes this check. Decoding ""
            // gives no bitmap, so the image view is left unchanged.
            if (result != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image dimensions, without allocating pixels, to choose a sample
                // size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result, options);

                // size ends up as the longer side of the image.
                int size = options.outHeight;
                if (options.outHeight > options.outWidth) {
                    size = options.outHeight;
                } else {
                    size = options.outWidth;
                }

                Bitmap bit = null;
                if (800 < size) {
                    // Integer division: a 2000 px side gives 2, decoding at 1000 px. The decoder
                    // rounds the sample size down to a power of two, so 3000 px gives 3, used as
                    // 2, for 1500 px.
                    int inSampleSize = size / 800;

                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = inSampleSize;

                    bit = BitmapFactory.decodeFile(result, options2);

                    // createBitmap with this matrix returns a copy turned by the EXIF angle. A 0
                    // degree angle leaves it as it is.
                    Matrix m = new Matrix();
                    m.postRotate(getImageOrientation(result));
                    if (bit != null) {
                        bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
                    }
                } else {
                    // Images whose longer side is 800 px or less are decoded at full size.
                    bit = BitmapFactory.decodeFile(result);
                    Matrix m = new Matrix();
                    m.postRotate(getImageOrientation(result));
                    if (bit != null) {
                        bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
                    }
                }

                if (bit != null) {
                    imv.setImageBitmap(bit);
                }

            }
        }

        /**
         * Returns null for a null or empty path. Otherwise it returns a video thumbnail of that
         * path.
         */
        public Bitmap getPhoto(String result) {
            if (result == null) {
                return null;
            } else if (result.equals("")) {
                return null;
            } else {
                return this.loadContactPhoto(result);
            }
        }

        public Bitmap loadContactPhoto(String focId) {
            Bitmap bit = null;
            // Builds a MINI_KIND thumbnail of the video at that path, or returns null if none can
            // be made.
            bit = ThumbnailUtils.createVideoThumbnail(focId, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bit == null) {
                return null;
            } else {
                return bit;
            }
        }
    }


    // Downloads the image once and caches it in the app's pictures directory; returns the local path or "" on failure
    public String imageDownload(String mImage) {
        // Stays "" if any step throws, so callers get "" on any failure.
        String result = "";
        try {
            // The last segment after a slash or backslash becomes the cache file name, e.g.
            // ".../img/p1.jpg" gives "p1.jpg". Two URLs with the same last segment share one
            // cached file.
            StringTokenizer st = new StringTokenizer(mImage, "\\/");
            String file_name = "";
            while (st.hasMoreTokens()) {
                file_name = st.nextToken();
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + file_name);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            URL myFileUrl = null;
            // Creates the pictures directory so that writing the new file later does not fail.
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A cached file is reused without any network access. The decoded bitmap is not used,
            // and only the path is returned.
            if (fFile.exists()) {
                Bitmap bmImg = BitmapFactory.decodeFile(fFile.getPath());
            } else {
                myFileUrl = new URL(mImage);
                URLConnection conn = myFileUrl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // A reply that does not decode as an image returns "" before any file is written.
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                if (bm == null) {
                    return "";
                }
                if (!fFile.exists()) {
                    fFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(fFile);
                // The file is always stored as PNG, whatever its name's extension. PNG is
                // lossless, so the quality value has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
            result = fFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag, flipped orientations and
     * read errors all give 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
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
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Nothing is done here. All reply handling happens in OnWebReturn.
     */
    @Override
    public void OnWebReturnInBackground(String tag, String response) {

    }

    @Override
    public void OnWebReturn(String Tag, String Result, boolean success, String ErrorReulst) {
        if (Tag == "wallet") {
            // On success, the balance and the list are read back from the CarPoolDataManager
            // singleton.
            if (mProcWallet_S0310.Parsing(Result)) {
                String str_cash = CarPoolDataManager.getIntance().getCash();
                // split takes a regex, so the dot is escaped. For "1234.05" this gives ["1234",
                // "05"], shown as "1234." and "05", as the server sends it.
                String[] cash = str_cash.split("\\.");
                // A balance without a dot, such as "1500", gives one part and shows "1500.",
                // leaving the decimal view unchanged.
                if (cash.length >= 1) {
                    System.out.println("cash" + cash[0]);
                    tv_wallet.setText(cash[0] + ".");
                }
                if (cash.length >= 2) {

                    tv_wallet_decimal.setText(cash[1]);
                }
                // The adapter receives the new list through setItem, because reassigning the field
                // alone would not reach it.
                alMoney = CarPoolDataManager.getIntance().getAlMoney();
                adapter.setItem(alMoney);
                adapter.notifyDataSetChanged();
            } else {
                // On a parse failure the dialog is shown and the balance is reset to "0." and "0".
                // The list keeps its previous content.
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.SERVER_FAIL);
                dialog.show();
                tv_wallet.setText("0.");
                tv_wallet_decimal.setText("0");
            }
        }

    }
}
