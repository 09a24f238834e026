/*
 * Shows the user's wallet: the balance, a list of money records, and the user's name and photo. It
 * also lets the user request a refund. onCreate looks up the views, fills in the name and photo,
 * sends the wallet request and starts a WeChat authorization request, which clears the stored
 * openid. Both server requests go through one WebProc that calls back this activity. OnWebReturn
 * tells the replies apart by tag, "wallet" or "refund", parses each with the matching Proc object,
 * and reads the parsed balance and records from CarPoolDataManager. The photo is fetched, cached
 * and rotated by ImgTask, imageDownload and getImageOrientation, the same way as in MenuActivity.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoolp.adapter.MoneyAdapter;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.items.MoneyItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcRefund_S0311;
import com.priterel.carpoolp.web.ProcWallet_S0310;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener {
    RelativeLayout back;
    Button btn_refund;
    TextView tv_name, tv_wallet, tv_wallet_decimal;
    CircleImageView iv_photo;
    String name;
    private WebProc mWebProc;
    ProcWallet_S0310 mProcWallet_S0310;
    ProcRefund_S0311 mProcRefund_S0311;
    /**
     * Starts empty, so the list shows nothing until the wallet reply supplies the manager's
     * records.
     */
    private ArrayList<MoneyItem> alMoney = new ArrayList<>();
    private ListView list;
    private MoneyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_money);
        // init creates the views and the adapter that settext and the wallet reply use. initWeb
        // sends the wallet request, so it must come after both.
        init();
        settext();
        initWeb();
        regToWx();

    }

    private void initWeb() {
        // One WebProc carries both the wallet and refund requests. Its results come back to this
        // activity through OnWebReturn.
        mWebProc = new WebProc(MoneyActivity.this, MoneyActivity.this, false);
        mProcWallet_S0310 = new ProcWallet_S0310();
        mProcRefund_S0311 = new ProcRefund_S0311();
        setmProcWallet_S0310();

    }

    /**
     * The stored openid is cleared first. Until a new one is stored, the refund button shows
     * the REFUND_WECHAT dialog instead of sending a refund.
     */
    private void regToWx() {
        CarPoolDataManager.setOpenid(this, "");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // sendReq hands the authorization request to WeChat, but no reply is received in this
        // class. The openid the refund needs has to be stored again by other code before a refund
        // can be sent.
        IWXAPI openApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        openApi.sendReq(req);
    }

    public void setmProcWallet_S0310() {
        CarPoolDataManager.getIntance();
        String strURL;
        strURL = WEBDefine.URL + "/proc/cash/consumer/";
        HashMap<String, String> hParams = new HashMap<>();
        // The wallet request's parameters are built from the stored ltk value alone.
        hParams = mProcWallet_S0310.GetParm(CarPoolDataManager.getLtk(this));
        mWebProc.setURL(strURL);
        // The "wallet" tag returns with the reply and selects the wallet branch in OnWebReturn.
        mWebProc.SendWeb("wallet", hParams, "");

    }

    public void setRefund() {
        CarPoolDataManager manager = CarPoolDataManager.getIntance();
        String strURL;
        strURL = WEBDefine.URL + "/proc/cash/consumer/refund.php";
        HashMap<String, String> hParams = new HashMap<>();
        // The refund carries the stored ltk, the whole current balance as text, and the stored
        // openid. onClick only calls this after checking that the openid is non-empty and the
        // balance is at least 1.
        hParams = mProcRefund_S0311.GetParm(CarPoolDataManager.getLtk(this), "" + manager.getCash(), CarPoolDataManager.getOpenId(this));
        mWebProc.setURL(strURL);
        mWebProc.SendWeb("refund", hParams, "");

    }


    public void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);
        tv_wallet_decimal = (TextView) findViewById(R.id.tv_wallet_decimal);
        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        btn_refund = (Button) findViewById(R.id.btn_refund);
        btn_refund.setOnClickListener(this);
        list = (ListView) findViewById(R.id.list);
        // The adapter starts with the empty list. OnWebReturn later passes it the manager's
        // records through setItem.
        adapter = new MoneyAdapter(MoneyActivity.this, alMoney);
        list.setAdapter(adapter);
    }


    public void settext() {
        name = CarPoolDataManager.getName(MoneyActivity.this);
        tv_name.setText(String.format(getResources().getString(R.string.wallet_name), name));
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv_name.getText().toString());


        // The highlight covers the first name.length() + 2 characters of the formatted text, for
        // example 0 to 5 for a three-character name. The formatted text must be at least that
        // long, or setSpan throws.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_bg)), 0, name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tv_name.setText(ssb);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        // The photo is loaded in the background only when an image URL is stored. Otherwise the
        // view keeps its layout image.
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
        } else if (v == btn_refund) {
            // getCash must hold a numeric string, or parseDouble throws. A refund needs a stored
            // openid and a balance of at least 1. Dialog types REFUND_WECHAT and REFUND_0 cover
            // the other two cases.
            if (CarPoolDataManager.getOpenId(this).equals("")) {
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.REFUND_WECHAT);
                dialog.show();
            } else if (Double.parseDouble(CarPoolDataManager.getIntance().getCash()) >=1) {
                setRefund();
            } else {
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.REFUND_0);
                dialog.show();
            }
        }
    }

    /**
     * Downloads the photo through imageDownload on a worker thread. On the main thread it then
     * decodes, downsamples and rotates the image for the view passed to setImv, which must be set
     * before execute.
     */
    class ImgTask extends AsyncTask<String, Void, String> {
        private ImageView imv;
        Bitmap rotatedBitmap;
        int rotation = 0;

        @Override
        protected String doInBackground(String... param) {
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
                BitmapFactory.Options options = new BitmapFactory.Options();
                // way 1 : inJustDecodeBounds true
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(img, options);

                // width ends up holding the longer side of the image.
                int width = options.outHeight;
                if (options.outWidth > options.outHeight) {
                    width = options.outWidth;
                }
                int widthTarget = 800;
                if (widthTarget < width) {
                    // Integer division gives the sample size. A 3200-pixel side gives 4 and
                    // decodes to 800 pixels, while a 1500-pixel side gives 1 and decodes at full
                    // size.
                    int ratio = width / widthTarget;
                    // way 1 : inSampleSize
                    options = new BitmapFactory.Options();
                    options.inSampleSize = ratio;
                    bmp = BitmapFactory.decodeFile(img, options);
                    Matrix m = new Matrix();
                    // The rotation comes from the file's EXIF tag. A value of 0 leaves the matrix
                    // as the identity, so the bitmap is only copied.
                    int degree = getImageOrientation(img);
                    m.postRotate(degree);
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

                // The view is updated only when decoding succeeded, and rotatedBitmap was built
                // from bmp just before.
                if (bmp != null) {
                    imv.setImageBitmap(rotatedBitmap);
                }
            }

        }

        /**
         * A null or empty path returns null without calling loadContactPhoto.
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
            // Builds a small thumbnail from a frame of the video file at this path. A null result,
            // when no frame can be extracted, is passed through.
            Bitmap result = ThumbnailUtils.createVideoThumbnail(img, MediaStore.Images.Thumbnails.MINI_KIND);

            if (result == null) {
                return null;
            } else {
                return result;
            }
        }
    }

    /**
     * Caches downloads the same way as in MenuActivity. The last piece of the URL after a slash or
     * backslash names the file under the app's external pictures folder; for example, "a/b/c.png"
     * is saved as "c.png". An existing file is returned without network access. Otherwise the
     * image is fetched, decoded and re-encoded as PNG. A failed decode or any exception returns an
     * empty string.
     */
    public String imageDownload(String mDownUrl) {
        String fName = "";

        try {
            StringTokenizer stn = new StringTokenizer(mDownUrl, "\\/");
            while (stn.hasMoreTokens()) {
                fName = stn.nextToken();
            }
            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fName);
            System.out.println("fFile" + fFile.getPath() + fFile.exists());
            //다운받은 파일 저장할 폴더 없을경우 생성
            File fFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");

            if (!fFolder.exists()) {
                fFolder.mkdirs();
            }
            if (fFile.exists()) // 다운받은 이미지 파일이 있으면
            {
                Bitmap mBitmap;
                mBitmap = BitmapFactory.decodeFile(fFile.getPath());
            } else // 다운 받은 파일 없으면
            {
                URL myImageUrl = new URL(mDownUrl);
                URLConnection conn = myImageUrl.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap mBitmap;
                mBitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                // Nothing is written to disk when the response cannot be decoded as an image.
                if (mBitmap == null) {
                    return "";
                }

                if (!(fFile.exists())) {
                    fFile.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(fFile);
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
     * Turns the EXIF orientation tag into 90, 180 or 270 degrees. No tag, any other tag value or a
     * read error gives 0, and the error is printed instead of thrown.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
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

    @Override
    public void OnWebReturnInBackground(String tag, String result) {

    }

    @Override
    public void OnWebReturn(String tag, String strResult, boolean bRet, String strErrMsg) {
        // On a successful parse, the manager holds the new balance and records, which are then
        // copied into the views.
        if (tag == "wallet") {
            if (mProcWallet_S0310.Parsing(strResult)) {
                CarPoolDataManager manager = CarPoolDataManager.getIntance();
                // For example, "12.05" shows "12." and "05", as the server sends it.
                // For "12", the decimal view keeps its previous text.
                String[] strs = manager.getCash().split("\\.");
                if (strs.length >= 1) {
                    System.out.println("cash" + strs[0]);
                    tv_wallet.setText(strs[0] + ".");
                }

                if (strs.length >= 2) {
                    tv_wallet_decimal.setText(strs[1]);
                }


                // The records come from the manager and are handed to the adapter, which then
                // redraws the list.
                alMoney = manager.getAlMoney();

                adapter.setItem(alMoney);
                adapter.notifyDataSetChanged();

            } else {
                // If the wallet reply cannot be parsed, dialog SERVER_FAIL is shown and the balance reads
                // 0.0.
                CarPoolDialog dialog = new CarPoolDialog(this);
                dialog.setType(CarPoolDialog.SERVER_FAIL);
                dialog.show();
                tv_wallet.setText("0.");
                tv_wallet_decimal.setText("0");
            }
        } else if (tag == "refund") {
            // After a successful refund, a toast confirms it and the screen closes. Reopening the
            // screen runs onCreate again and sends a fresh wallet request.
            if (mProcRefund_S0311.Parsing(strResult)) {
                Toast.makeText(this, getResources().getString(R.string.cashed), Toast.LENGTH_SHORT).show();
                finish();
            } else {

                // The error code in the raw reply picks the dialog: E0101 gives RELOGIN, E0501 or
                // E0502 give ERR_502, and anything else gives SERVER_FAIL.
                if(strResult.contains("E0101")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.RELOGIN);
                    dialog.show();
                }else if(strResult.contains("E0501")||strResult.contains("E0502")){
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.ERR_502);
                    dialog.show();
                }else {
                    CarPoolDialog dialog = new CarPoolDialog(this);
                    dialog.setType(CarPoolDialog.SERVER_FAIL);
                    dialog.show();
                }

            }
        }
    }
}
