/*
 * Splash screen that asks for runtime permissions, starts the push SDK and then chooses the next
 * screen. When permissions allow, startTheApp registers this activity as the push listener and
 * schedules one of two runnables on the shared handler. If CarPoolDataManager.getRefid returns a
 * non-empty value, startRunnable runs after 2 s; otherwise noIdRunnable runs after 10 s. A
 * successful onGetid callback cancels that wait and runs startRunnable at once. startRunnable
 * starts location updates and requests the advertisement, and OnWebReturn then opens either
 * AdvertiseActivity or LoginActivity.
 */
package com.priterel.carpoolp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.carpoolp.services.OpenPushService;
import com.priterel.carpoolp.services.PushListener;
import com.priterel.carpoolp.services.PushService;
import com.priterel.carpoolp.web.ProcAdvertise;
import com.priterel.carpoolp.web.WEBDefine;
import com.priterel.carpoolp.web.WebProc;

import java.util.HashMap;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements PushListener, WebProc.OnResultListener{
	private final String TAG = "CarPoolP";
	/**
	 * Request code for the one permission request covering all of MANDATORY_PERMISSIONS;
	 * onRequestPermissionsResult ignores results that carry any other code.
	 */
	private final int MY_PERMISSION_REQUEST_STORAGE = 100;
	/**
	 * Order matters: onRequestPermissionsResult treats indexes 0 to 3 as required and index 4,
	 * RECORD_AUDIO, as optional.
	 */
	public static final String[] MANDATORY_PERMISSIONS = {
			"android.permission.ACCESS_COARSE_LOCATION",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.READ_PHONE_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.RECORD_AUDIO",
	};
	TextView tv_ver;
	CarPoolDialog dialog;
	/**
	 * Set to true once the start path is chosen, either from a stored ref id or from an earlier
	 * onGetid; onGetid acts only while it is false.
	 */
	public boolean isNotCheck = false;
	LocationApplication application;
	Handler handler = new Handler();
	/**
	 * Cancels both timers so neither fires later, and clears the static push listener so a late
	 * onGetid cannot queue this again. It then starts platform location updates and sends the
	 * advertisement request.
	 */
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(noIdRunnable);
			handler.removeCallbacks(startRunnable);
			PushService.setPushListener(null);
			LocationApplication.getInstance().getLocation();
            setAdvertise();
		}
	};

    /**
     * The reply comes back in OnWebReturn under the tag "advertise". mWebProc must already exist;
     * the 2 s delay before startRunnable leaves time for initWeb to run in onCreate.
     */
    public void setAdvertise() {
        String strUrl = WEBDefine.URL + "/proc/advertise";
        HashMap<String, String> params = mProcAdvertise.GetParm();
        mWebProc.setURL(strUrl);
        mWebProc.SendWeb("advertise", params, "");
    }

    /**
     * Runs when no push id has arrived within 10 s. The dialog is kept in the field so that
     * onGetid can dismiss it if the id arrives later, and it cannot be cancelled. Its negative
     * button stops the push service and closes this screen.
     */
    Runnable noIdRunnable = new Runnable() {
		@Override
		public void run() {
			dialog = new CarPoolDialog(IntroActivity.this);
			dialog.setType(CarPoolDialog.NO_SET);
			dialog.setCancelable(false);
			dialog.setmNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PushManager.getInstance().stopService(IntroActivity.this);
					finish();
				}
			});
			dialog.show();
		}
	};
	/**
	 * denied limits the settings dialog to one showing, and started makes startTheApp be tried at
	 * most once across all permission results.
	 */
	boolean denied = false;
	boolean started = false;
    private WebProc mWebProc;
    private ProcAdvertise mProcAdvertise;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Finishes this copy when a task of this package already holds more than one activity.
		// finish() only schedules the close, so onCreate still runs to the end.
		multiPlayOff();
		tv_ver = (TextView) findViewById(R.id.tv_ver);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_ver.setText("Ver " + info.versionName + "D");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_ver.setVisibility(View.GONE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification shown under id 0 when the app is opened.
		notificationManager.cancel(0);
		// Before API 23, permissions are granted at install time, so the app starts at once;
		// otherwise startTheApp waits for onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkPermission(MANDATORY_PERMISSIONS);
		} else {
			startTheApp();
		}
        // Runs after startTheApp may already have posted a runnable; the delayed posting means
        // mWebProc is set before setAdvertise uses it.
        initWeb();
	}

    private void initWeb() {
        mWebProc = new WebProc(this , this , false);
        mProcAdvertise = new ProcAdvertise();
    }

    private void multiPlayOff() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			System.out.println("taskInfo.numActivities" + task.numActivities + " " + task.topActivity.getPackageName());
			if (task.topActivity.getPackageName().equals(getPackageName()) && task.numActivities > 1) {
				finish();
			}
		}
	}

	public void startTheApp() {
		PushService.setPushListener(this);
		PushManager.getInstance().initialize(getApplicationContext(), OpenPushService.class);
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushService.class);
		Log.d("push", CarPoolDataManager.getRefid(this) + PushService.isState());
		// A non-empty stored ref id means the screen waits only 2 s. An empty one means it waits
		// up to 10 s for onGetid before noIdRunnable shows the dialog.
		if (!(CarPoolDataManager.getRefid(this).equals(""))) {
			handler.postDelayed(startRunnable, 2000);
			isNotCheck = true;
		} else {
			handler.postDelayed(noIdRunnable, 10000);
			isNotCheck = false;
		}
	}


	@TargetApi(23)
	private void checkPermission(String[] permissions) {
		requestPermissions(permissions, MY_PERMISSION_REQUEST_STORAGE);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MY_PERMISSION_REQUEST_STORAGE) {
			int permissionCnt = permissions.length;
			for (int i = 0; i < permissionCnt; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					if (!started) {
						// The first granted entry triggers one check of the four required results.
						// For example, if location, phone state and storage are granted but audio
						// is denied, the app still starts; if any of the four is denied, the
						// settings dialog appears instead. started is set either way.
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
								&& grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
							startTheApp();
						}
						started = true;
					}
					Log.i(TAG, "Permission[" + permissions[i] + "] = PERMISSION_GRANTED");
				} else {
					Log.i(TAG, "permission[" + permissions[i] + "] always deny");
					// Shows the settings dialog only once, even when several permissions are
					// denied in one result, and not for the optional RECORD_AUDIO.
					if (!denied && i < 4) {
						CarPoolDialog dialog = new CarPoolDialog(IntroActivity.this);
						dialog.setType(CarPoolDialog.PERMISSIONPLEASE);
						dialog.setPositiveButton(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens the system application list so the user can grant
								// permissions by hand, then closes this screen; the app must be
								// relaunched to pass the check.
								Intent preference = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
								startActivity(preference);
								finish();
							}
						});
						dialog.setmNegativeButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						dialog.show();
					}
					denied = true;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending runnables and the static push listener so that no callback reaches the
		// destroyed activity.
		handler.removeCallbacks(startRunnable);
		handler.removeCallbacks(noIdRunnable);
		PushService.setPushListener(null);
	}
	@Override
	public void onGetid(boolean result) {
		// Only the first successful id counts, and only while still waiting. It dismisses the
		// no-id dialog if shown and replaces the delayed startRunnable with an immediate one.
		if (result && !isNotCheck) {
			isNotCheck = true;
			if (dialog != null) {
				dialog.dismiss();
			}
			handler.removeCallbacks(startRunnable);
			handler.post(startRunnable);
			handler.removeCallbacks(noIdRunnable);
		}
	}

    @Override
    public void OnWebReturn(String strProc, String result, boolean success, String error) {
        if ("advertise" == strProc) {
            boolean r = mProcAdvertise.Parsing(result);
            if (r) {
                // If the server's index equals the one saved in preferences, the app goes straight
                // to login. A different index opens AdvertiseActivity instead, and a parse failure
                // also leads to login.
                if (mProcAdvertise.idx == CarPoolDataManager.getPrefAdvertise(this)) {
                    //not change
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                   move(mProcAdvertise.idx , mProcAdvertise.fPath);
                }
            } else {
                //fail
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    /**
     * Passes the index and file path under the extra keys "idx" and "fPath", then closes the
     * splash so Back does not return to it.
     */
    private void move(int idx, String fPath) {
        Intent intent = new Intent(this , AdvertiseActivity.class);
        intent.putExtra("idx" , idx);
        intent.putExtra("fPath", fPath);
        startActivity(intent);
        finish();
    }

    @Override
    public void OnWebReturnInBackground(String strProc, String result) {

    }
}
