/*
 * Lets the user pick start and destination areas for a carpool request, shows the user's name and
 * profile picture, and then opens the detail screen. onCreate binds the views, fills them from the
 * shared CarPoolDataManager customer item, and starts ImgTask to fetch the profile picture.
 * ImgTask downloads and caches that picture through imageDownload, then scales and rotates it for
 * iv_cust. Taps on the start or destination controls open a DeployareaDialog, whose listener
 * writes the chosen area codes into starts or destinations. The select button copies both values
 * back into the shared customer item before launching DetailActivity.
 */
package com.priterel.carpoolp;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.dialog.DeployareaDialog;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.DriverAreaitem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.web.ProcStart;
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

public class AreaActivity extends AppCompatActivity implements View.OnClickListener, WebProc.OnResultListener{

    /**
     * Required by WebProc.OnResultListener; nothing here runs on the background side of a reply.
     */
    @Override
    public void OnWebReturnInBackground(String tag, String strReturn) {
    }

    RelativeLayout back;
    Button btn_start, btn_destination, btn_sel;
    TextView tv_destination, tv_start, tv_destination_group, tv_start_group, tv_sub_name;
    LinearLayout layout_dest, layout_start;
    /**
     * 1 keeps the normal labels; any other value swaps the start and destination labels and which
     * dialog each control opens.
     */
    int nType  = 1;
    /**
     * Area codes joined into one string; "" means nothing is picked yet, and the select button
     * refuses to continue in that case.
     */
    String starts = "", destinations = "";
    private CircleImageView iv_cust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_set_start);

        // initRes must run before getData, because getData writes into views that initRes looks
        // up.
        initRes();
        getData();
        webInit();

        // The download task runs only when a stored image value exists.
        if (!CarPoolDataManager.getIMG(this).equals("")) {
            ImgTask work = new ImgTask();

            work.setImv(iv_cust);
            String img = CarPoolDataManager.getIMG(this);
            work.execute(img);
        }
    }
    /**
     * Returns the local path of the image at strimageurl, downloading it only when no file with
     * the same name is cached yet; returns "" if the stream does not decode or any step throws.
     */
    public String imageDownload(String strimageurl){
        String pathData = "";

        try {
            StringTokenizer stringTokenizer = new StringTokenizer(strimageurl, "\\/");
            String strFileName = "";
            while (stringTokenizer.hasMoreTokens())
                strFileName = stringTokenizer.nextToken();

            File fFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + strFileName);

            System.out.println("fFile" + fFile.getPath() + fFile.exists());

            File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
            if (!path.exists()) {
                path.mkdirs();
            }

            if (fFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(fFile.getPath());
            }else {
                URL url = new URL(strimageurl);
                URLConnection connection = url.openConnection();
                connection.connect();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                bufferedInputStream.close();
                // Nothing is written when the download does not decode, so no empty file is left
                // that a later call would treat as cached.
                if (bitmap == null) return "";

                if (!fFile.exists()) {
                    fFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(fFile);
                // Saved as PNG at quality 100 under the original name, whatever format was
                // downloaded.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            }
            pathData = fFile.getPath();
        }catch (Exception e){
            e.printStackTrace();
        }
        return  pathData;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees (90, 180 or 270); any other tag value,
     * including mirrored ones, or a read error gives 0.
     */
    public static int getImageOrientation(String imagePath) {// 카메라 설정 회전값 취득
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {

        }
        return rotate;
    }

    private void getData(){
        // Without a "type" extra the screen behaves as type 1.
        nType =  getIntent().getIntExtra("type", 1);
        if(nType == 1){
            tv_start_group.setText(getString(R.string.start_name));
            tv_destination_group.setText(getString(R.string.dest_name));
        }else{
            tv_start_group.setText(getString(R.string.dest_name));
            tv_destination_group.setText(getString(R.string.start_name));
        }

        // Prefilling from the shared item keeps earlier choices when the user returns to this
        // screen, because the select button stores them in that same item.
        CustomerItem customerItem = CarPoolDataManager.getIntance().getCustomerItemPrev();

        if(customerItem != null){
            starts = customerItem.getStart();
            destinations = customerItem.getDestination();

            btn_start.setText(UtilCarPool.strAreaName(starts));
            btn_destination.setText(UtilCarPool.strAreaName(destinations));
        }


    }

    private void initRes(){

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        iv_cust = (CircleImageView) findViewById(R.id.iv_cust);

        tv_start_group = (TextView) findViewById(R.id.tv_start_group);
        tv_destination_group = (TextView) findViewById(R.id.tv_destination_group);

        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_destination = (Button) findViewById(R.id.btn_destination);
        btn_destination.setOnClickListener(this);

        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_destination = (TextView) findViewById(R.id.tv_destination);

        layout_start = (LinearLayout)findViewById(R.id.layout_start);
        layout_start.setOnClickListener(this);
        layout_dest = (LinearLayout)findViewById(R.id.layout_dest);
        layout_dest.setOnClickListener(this);

        btn_sel = (Button) findViewById(R.id.btn_sel);
        btn_sel.setOnClickListener(this);

        tv_sub_name = (TextView) findViewById(R.id.tv_sub_name);
        String name = CarPoolDataManager.getName(this);
        // The wallet_name format string receives the stored user name.
        String result = String.format(getResources().getString(R.string.wallet_name), name);
        tv_sub_name.setText(result);
        System.out.println("tv_name"+result);
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_sub_name.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.menu_bg));
        // Colours and bolds the name plus the three characters after it; this assumes the
        // formatted text starts with the name, or the span lands on the wrong characters.
        builder.setSpan(colorSpan, 0, name.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(boldSpan, 0, name.length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_sub_name.setText(builder);


    }

    private WebProc mWebProc;
    ProcStart         mProcStart;
    public void webInit() {
        // Replies from this WebProc come back to OnWebReturn on this activity.
        mWebProc   = new WebProc(this, this, false);
        mProcStart         = new ProcStart();
    }

    @Override
    public void onClick(View v) {
        // With nType 1 each control opens its own dialog; otherwise they cross over. Both dialogs
        // still write the field paired with the tapped button (btn_start to starts,
        // btn_destination to destinations), because each listener swaps its target by nType as
        // well.
        if(v == btn_start || v == layout_start){
           if (nType == 1){
               startDialog();
           }else{
               destinationDialog();
           }
        }else if(v == btn_destination || v == layout_dest){
            if (nType == 1){
                destinationDialog();
            }else{
                startDialog();
            }
        }else if(v == back){
            finish();

        }else if(v == btn_sel){
            // Start is checked first, so when both are empty only the start message appears.
            if(starts.equals("")){
                Toast.makeText(this, R.string.start_no_sel, Toast.LENGTH_SHORT).show();
            }else if(destinations.equals("")) {
                Toast.makeText(this, R.string.dest_no_sel, Toast.LENGTH_SHORT).show();
            }else{
                CarPoolDataManager carPoolDataManager = CarPoolDataManager.getIntance();
                CustomerItem customerItem = carPoolDataManager.getCustomerItemPrev();

                // The existing item is updated in place so its other fields survive; a new one is
                // built only when none exists.
                if(customerItem != null){
                    customerItem.setStart(starts);
                    customerItem.setDestination(destinations);

                    carPoolDataManager.setCustomerItemPrev(customerItem);
                }else{
                    carPoolDataManager.setCustomerItemPrev(new CustomerItem(starts, destinations));
                }
                startActivity(new Intent(this, DetailActivity.class));
            }

        }
    }
    /**
     * Posts ProcStart's parameters to the destination endpoint under the tag "start", which
     * OnWebReturn matches.
     */
    public void setStart() {
        String s = WEBDefine.URL + "/proc/ref/destination.php";
        HashMap<String, String> aMap = mProcStart.GetParm();           // 프로토콜에 맞춰 파라미터 생성
        mWebProc.setURL(s);                                           // URL 등록
        mWebProc.SendWeb("start", aMap, "");                        // 웹통신 수행
    }
    /**
     * Opens the start dialog only for the "start" request, when the call succeeded and ProcStart
     * parses the reply.
     */
    public void OnWebReturn(final String tag, final String strReturn, boolean bOK, final String errMsg) {
        if (tag == "start" && bOK) {
            if(mProcStart.Parsing(strReturn)) {
                startDialog();
            }
        }
    }
    private void startDialog(){
        DeployareaDialog dialog = new DeployareaDialog(this);

        System.out.println("CarPoolDataManager.getIntance().getStartItems()" + CarPoolDataManager.getIntance().getStartItems().size());

        // The list comes from the manager's start-item maps and goes in through setAlArea.
        dialog.setAlArea(CarPoolDataManager.getIntance().getStartItemMaps());

        dialog.setType(nType);
        if(nType == 1) {
            dialog.setTitle(getString(R.string.start_sel1));
        }
        else
            dialog.setTitle(getString(R.string.dest_sel1));

        dialog.setListener(new DeployareaDialog.StateListener() {
            @Override
            public void onState(ArrayList<DriverAreaitem> arrayList) {
            // Counts checked items that have a code; checked items whose code is null are left out
            // of both strings.
            int nSave = 0;

            StringBuffer sb = new StringBuffer();
            StringBuffer sb1 = new StringBuffer();

            for(DriverAreaitem driverAreaitem : arrayList){
                if(driverAreaitem.getIscheck()){
                    if(driverAreaitem.getIdx_code() != null) {
                        // Codes are joined with "," and titles with ", ", so codes 3 and 7 titled
                        // A and B give "3,7," and "A, B, " before trimming.
                        sb1.append(driverAreaitem.getIdx_code() + ",");
                        sb.append(driverAreaitem.getTitle() + ", ");

                        nSave++;
                    }
                }
            }

            String s = sb.toString();
            if(nSave > 0){
                // Drops the trailing ", " from the titles, so "A, B, " becomes "A, B"; safe only
                // because nSave > 0 means at least one pair was appended.
                s = s.substring(0, s.length() - 2);

                if(nType == 1) {
                    starts = sb1.toString();
                    // Drops the single trailing comma, so "3,7," becomes "3,7".
                    starts = starts.substring(0, starts.length() - 1);
                }
                else {
                    destinations = sb1.toString();
                    destinations = destinations.substring(0, destinations.length() - 1);
                }
                if(nType == 1) // 출발지
                    btn_start.setText(s);
                else // 목적지
                    btn_destination.setText(s);
            }else{
            // An empty selection clears the stored codes and brings back the placeholder label, so
            // the select button will refuse to continue.
            if(nType == 1) // 출발지
                starts = "";
            else // 목적지
                destinations = "";

            if(nType == 1) // 출발지
                btn_start.setText(getString(R.string.start_sel));
            else // 목적지
                btn_destination.setText(getString(R.string.destination_sel));
            }
            }
        });
        dialog.show();
    }

    private void destinationDialog(){
        DeployareaDialog dialog = new DeployareaDialog(this);

        System.out.println("CarPoolDataManager.getIntance().getDesitems()" + CarPoolDataManager.getIntance().getDesitems().size());

        // Unlike startDialog, the list comes from the destination-item maps and goes in through
        // setAlAreaForBj.
        dialog.setAlAreaForBj(CarPoolDataManager.getIntance().getDestItemMaps());
        dialog.setType(nType);
        if(nType == 1) {
            dialog.setTitle(getString(R.string.dest_sel1));
        }
        else
            dialog.setTitle(getString(R.string.start_sel1));

        dialog.setListener(new DeployareaDialog.StateListener() {
            @Override
            public void onState(ArrayList<DriverAreaitem> arrayList) {
                int nSave = 0;

                StringBuffer sb = new StringBuffer();
                StringBuffer sb1 = new StringBuffer();
                for (DriverAreaitem driverAreaitem : arrayList) {
                    if (driverAreaitem.getIscheck()) {
                        if(driverAreaitem.getIdx_code() != null) {
                            sb.append(driverAreaitem.getTitle() + ", ");
                            // Here codes are joined with ", " rather than ",", so the stored value
                            // reads "3, 7" and the trim below removes two characters.
                            sb1.append(driverAreaitem.getIdx_code() + ", ");
                            nSave++;
                        }
                    }
                }

                String s = sb.toString();
                if (nSave > 0) {
                    s = s.substring(0, s.length() - 2);

                    if(nType == 1) {
                        destinations = sb1.toString();
                        // Removes the trailing ", " so "3, 7, " becomes "3, 7".
                        destinations = destinations.substring(0, destinations.length() - 2);
                    }
                    else {
                        starts = sb1.toString();
                        starts = starts.substring(0, starts.length() - 2);
                    }

                    if (nType == 1)
                        btn_destination.setText(s);
                    else
                        btn_start.setText(s);
                } else {
                    // Clears the value for whichever field this dialog serves under the current
                    // nType and brings back its placeholder.
                    if (nType == 1)
                        destinations = "";
                    else
                        starts = "";

                    if (nType == 1)
                        btn_destination.setText(getString(R.string.destination_sel));
                    else
                        btn_start.setText(getString(R.string.start_sel));
                }
            }
        });
        dialog.show();
    }
    // 이미지 뷰에 보여주기
    class ImgTask extends AsyncTask<String, Void, String> {
        /**
         * The view that receives the finished bitmap; setImv must be called before execute.
         */
        private ImageView imv;
        Bitmap rotatedBitmap;
        int i=0;
        @Override
        protected String doInBackground(String... strings) {
            String path  = imageDownload(strings[0]);

            return path;
        }


        public void setImv(ImageView imv) {
            this.imv = imv;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, so no pixel memory is allocated just
                // to measure the image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(s, options);

                int nLength = options.outHeight;
                int nWidth = options.outWidth;
                // nLength ends up as the longer side, so the 800 limit applies to portrait and
                // landscape alike.
                if(nWidth > nLength) nLength = nWidth;
                int nMaxLength = 800;
                Bitmap bitmap;
                if(nMaxLength < nLength) {
                    // Integer division gives the sample size: a 2000-pixel long side gives 2,
                    // decoding about 1000 pixels, while 1500 gives 1 and no reduction.
                    int nRatio = nLength / nMaxLength;

                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inSampleSize = nRatio;
                    bitmap= BitmapFactory.decodeFile(s, options1);
                    Matrix matrix = new Matrix();
                    // The decoded pixels are turned by the EXIF angle so a photo stored sideways
                    // appears upright.
                    matrix.postRotate(getImageOrientation(s));
                    if(bitmap != null)
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }else {
                    bitmap= BitmapFactory.decodeFile(s);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(getImageOrientation(s));
                    if(bitmap != null)
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                // Only a successful decode reaches the view; otherwise the image view keeps its
                // current content.
                if(bitmap != null)
                    imv.setImageBitmap(rotatedBitmap);
            }
        }

        /**
         * Returns null for a null or empty path; any other path is passed to loadContactPhoto.
         */
        public Bitmap getPhoto(String strPath) {
            if (strPath == null) return null;
            if (strPath.equals("")) return null;

            return loadContactPhoto(strPath);
        }

        public Bitmap loadContactPhoto(String filePath) {
            Bitmap b;
            // Asks ThumbnailUtils for a MINI_KIND video thumbnail of the file and returns null
            // when none can be made.
            b = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND );

            if(b==null) return null;

            return b;
        }

    }
}
