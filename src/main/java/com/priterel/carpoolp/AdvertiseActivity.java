/*
 * The advert screen runs on two paths that end in the same place. onCreate stores the idx extra
 * through CarPoolDataManager, starts ImgTask on the fPath extra, and posts moveRunnable on the
 * main-thread handler. The timer or a tap calls move, which starts LoginActivity and finishes. The
 * image download runs on its own and is only shown if move has not run yet. onDestroy removes the
 * pending runnable so it cannot fire after the screen is gone.
 */
package com.priterel.carpoolp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the advert image once (its idx is remembered), then moves on to LoginActivity after 2 s
 * or on a tap.
 */
public class AdvertiseActivity extends AppCompatActivity {
    ImageView iv_advert;
    Handler handler = new Handler();
    /**
     * Guards move so the timer and a tap cannot both start LoginActivity. ImgTask also reads it so
     * it does not set an image on a finishing screen.
     */
    boolean moved = false;
    Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            move();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        iv_advert = (ImageView) findViewById(R.id.iv_advert);
        iv_advert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move();
            }
        });
        // When the intent carries no idx, -1 is stored.
        CarPoolDataManager.setPrefAdvertise(this, getIntent().getIntExtra("idx", -1));
        String fPath = getIntent().getStringExtra("fPath");
        // A missing or empty path skips the download, but the timer is still posted, so the screen
        // leaves after 2000 ms with no image.
        if (fPath != null && !fPath.equals("")) {
            new ImgTask().execute(fPath);
        }
        handler.postDelayed(moveRunnable, 2000);
    }

    private void move() {
        if (moved) return;
        moved = true;
        // When a tap comes first, this cancels the timer so it does not run later against a
        // finished activity.
        handler.removeCallbacks(moveRunnable);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers leaving by back or a system close before the 2000 ms have passed.
        handler.removeCallbacks(moveRunnable);
    }

    class ImgTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // Runs off the main thread. A bad URL, a network error or any other exception is
                // printed and gives null. BitmapFactory also returns null for data it cannot
                // decode.
                InputStream in = new URL(strings[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. Both a null result and a late result after move are
            // dropped.
            if (bitmap != null && !moved) iv_advert.setImageBitmap(bitmap);
        }
    }
}
