/*
 * Receives push events from the GTIntentService SDK and turns JSON payloads into app screens and
 * notifications. A transmitted payload is acknowledged with sendFeedbackMessage, decoded to text
 * and passed through sendMessage to setNotification, which picks a target activity by the
 * payload's code, starts it at once through updateMyActivity for codes 3, 2 and 6, then posts a
 * notification and plays the default sound. Static fields share state across service instances: a
 * message counter, the last online state read by isState, and one PushListener told of state
 * changes. Process and client ids are saved through CarPoolDataManager; command results are only
 * logged.
 */
package com.priterel.carpoolp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.priterel.carpoolp.LoginActivity;
import com.priterel.carpoolp.MainScreenActivity;
import com.priterel.carpoolp.MapActivity;
import com.priterel.carpoolp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends GTIntentService {

	/**
	 * Tag for every log line in this class except the payload-code line in setNotification, which
	 * uses its own tag.
	 */
	private static final String TAG ="GetuiSdkDemo";
	    
	/**
	 * Rebuilt by setNotification for each handled payload; only the intent from the latest payload
	 * is wrapped in the posted notification.
	 */
	Intent intent;
	
	/**
	 * Static, so the count carries across service instances for the process lifetime; it only
	 * grows for the one fixed payload string checked in onReceiveMessageData.
	 */
	private static int cnt = 0;
    CarPoolDataManager manager = CarPoolDataManager.getIntance();
	
	/**
	 * Static flag set to false after each notification sound in setNotification.
	 */
	static boolean sic;
    public PushService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
        // Stores the SDK service process id as text so it survives past this callback.
        CarPoolDataManager.setPid(context, String.valueOf(pid));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // The acknowledgement goes out before the payload is inspected, so it is sent even when
        // the payload is null or later fails to parse; its result is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(TAG,"onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // Decodes the bytes with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            // Only an exact match gets a counter suffix: the first such message becomes "...-0",
            // the second "...-1", and so on.
            if (data.equals("收到一条透传测试消息")) {
                data = data + "-" + cnt;
                cnt++;
            }
            sendMessage(data,0);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // Passes the service itself as the context, not the context argument.
        CarPoolDataManager.setRefid(this, clientid);
    }
    
    /**
     * One static listener slot: each call replaces the previous listener, and null stops further
     * callbacks.
     */
    static PushListener pushListener;
    public static void setPushListener(PushListener listener){
    	pushListener = listener;
    }
    /**
     * Last value reported by onReceiveOnlineState; false until the first callback arrives.
     */
    static boolean isstate;
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        isstate = online;
        // Called on every state change, offline as well as online, with the new value.
        if(pushListener != null)
        	pushListener.onGetid(online);
    }
    
    public static boolean isState(){
    	return isstate;
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Actions other than the two below are only logged above.
        int action = cmdMessage.getAction();

        // 10009: set-tag result, 10006: third-party feedback result
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    private void setTagResult(SetTagCmdMessage cmdMessage) {
        String sn = cmdMessage.getSn();
        String code = cmdMessage.getCode();

        // Default text, kept when the code matches none of the cases below.
        String text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code; it is not
        // caught here, so it leaves onReceiveCommandResult.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u6210\u529f";
                break;

            case 20001:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag\u6570\u91cf\u8fc7\u5927, \u6700\u5927\u4e0d\u80fd\u8d85\u8fc7200\u4e2a";
                break;

            case 20002:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u9891\u7387\u8fc7\u5feb, \u4e24\u6b21\u95f4\u9694\u5e94\u5927\u4e8e1s\u4e14\u4e00\u5929\u53ea\u80fd\u6210\u529f\u8c03\u7528\u4e00\u6b21";
                break;

            case 20003:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u6807\u7b7e\u91cd\u590d";
                break;

            case 20004:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u670d\u52a1\u672a\u521d\u59cb\u5316\u6210\u529f";
                break;

            case 20005:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, \u672a\u77e5\u5f02\u5e38";
                break;

            case 20006:
                text = "\u8bbe\u7f6e\u6807\u7b7e\u5931\u8d25, tag \u4e3a\u7a7a";
                break;

            case 20008:
                text = "\u8fd8\u672a\u767b\u9646\u6210\u529f";
                break;

            case 20009:
                text = "\u8be5\u5e94\u7528\u5df2\u7ecf\u5728\u9ed1\u540d\u5355\u4e2d,\u8bf7\u8054\u7cfb\u552e\u540e\u652f\u6301!";
                break;

            case 20010:
                text = "\u5df2\u5b58 tag \u8d85\u8fc7\u9650\u5236";
                break;
        }
        // The chosen text is only logged; nothing is shown to the user.
        Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void feedbackResult(FeedbackCmdMessage cmdMessage) {
        String appid = cmdMessage.getAppid();
        String taskid = cmdMessage.getTaskId();
        String actionid = cmdMessage.getActionId();
        String result = cmdMessage.getResult();
        long timestamp = cmdMessage.getTimeStamp();
        String cid = cmdMessage.getClientId();

        // Feedback results are only logged.
        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    /**
     * Wraps data and code in a pooled Message, then hands the text to setNotification, which does
     * all parsing and posting.
     */
    private void sendMessage(String data, int code) {
    	Message msg = Message.obtain();
    	msg.what = code;
    	msg.obj = data;
    	setNotification(data);
    }
    /**
     * Payload must be JSON with string keys "msg" and "code". Code "3" targets MainScreenActivity,
     * "2" or "6" MapActivity, and "9" LoginActivity; other codes post nothing. Any missing key
     * throws JSONException, which is caught, so no notification or sound for that payload.
     */
    private void setNotification(String data){
		try {
			JSONObject job = new JSONObject(data);
			String msg = job.getString("msg");
			String code = job.getString("code");
			// Logs the code before branching, so it appears even for codes that post nothing.
			Log.e("푸시메시지", "코드"+code);
			String id;
			if(code.equals("3")){
				intent = new Intent(this, MainScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Each getString here throws JSONException on a missing key, which skips the
				// activity start, notification and sound for this payload.
				id = job.getString("id");
				String idx_call = job.getString("idx_call");
				String idx_boarding = job.getString("idx_boarding");
				String dname = job.getString("dname");
				String start = job.getString("start");
				String destination = job.getString("destination");
				String startname = job.getString("startname");
				String destinationname = job.getString("destinationname");
				intent.putExtra("start", start);
				intent.putExtra("destination", destination);
				intent.putExtra("destinationN", destinationname);
				// Starts MainScreenActivity immediately, before the notification below is posted,
				// so the screen opens even if the user never taps it.
				updateMyActivity(this, id, code, msg, idx_call, idx_boarding, dname, start, destination, startname, destinationname);
			}else if(code.equals("2") || code.equals("6")){
				intent = new Intent(this, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("isout", true);
				id = job.getString("id");
				String idx_call = job.getString("idx_call");
				String idx_boarding = job.getString("idx_boarding");
				String dname = job.getString("dname");
				String start = job.getString("start");
				String destination = job.getString("destination");
				String startname = job.getString("startname");
				String destinationname = job.getString("destinationname");
				intent.putExtra("start", start);
				intent.putExtra("destination", destination);
				intent.putExtra("idx_call", idx_call);
				// Local manager shadows the field; it stores idx_call and idx_boarding, and
				// updateMyActivity on the next line stores the same values again.
				CarPoolDataManager manager = CarPoolDataManager.getIntance();
				manager.setIdx_call(idx_call);
				manager.setIdx_boarding(idx_boarding);
				updateMyActivity(this, id, code, msg, idx_call, idx_boarding, dname, start, destination, startname, destinationname);
			}else if(code.equals("9")){
				intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}else{
				// Unlisted codes return here, before any notification or sound.
				return;
			}

			// Added for every code that reaches this point, on top of NEW_TASK and CLEAR_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_ONE_SHOT lets the pending intent fire only once, so a second tap on a stale
			// notification does nothing.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);
			// getNotification builds the notification; setAutoCancel removes it once tapped.
			Notification notify = new Notification.Builder(this).setContentTitle("CarPool").setSmallIcon(R.mipmap.ic_launcher)
					.setContentText(msg).setContentIntent(pendingIntent).setAutoCancel(true).getNotification();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Codes 9 and 3 share id 2 and codes 2 and 6 share id 0; a new notification replaces
			// the shown one with the same id, so at most one of each group is visible.
			if(code.equals("9") || code.equals("3"))
				notificationManager.notify(2, notify);
			else
				notificationManager.notify(0, notify);

			// The default notification sound is played by hand, since the builder above sets no
			// sound.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		    r.play();
		    sic = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Opens the screen for a payload right away, with the same extras setNotification puts on its
	 * notification intent; codes other than 3, 2 and 6 do nothing.
	 */
	static void updateMyActivity(Context context, String id, String code, String message, String idx_call, String idx_boarding, String dname, String start, String destination, String startname, String destistationname){
		if(code.equals("3")){
			Intent intent_map = new Intent(context, MainScreenActivity.class);
			intent_map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is needed to start an activity from a service context; with CLEAR_TASK the
			// target becomes the only activity in its task.
			intent_map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent_map.putExtra("start", start);
			intent_map.putExtra("destination", destination);
			intent_map.putExtra("destinationN", destistationname);
			context.startActivity(intent_map);
		}else if(code.equals("2") || code.equals("6")){
			Intent intent_map = new Intent(context, MapActivity.class);
			intent_map.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent_map.putExtra("isout", true);
			intent_map.putExtra("start", start);
			intent_map.putExtra("destination", destination);
			intent_map.putExtra("idx_call", idx_call);
			CarPoolDataManager manager = CarPoolDataManager.getIntance();
			manager.setIdx_call(idx_call);
			// Stores both indexes in the shared manager before MapActivity starts.
			manager.setIdx_boarding(idx_boarding);
			context.startActivity(intent_map);
		}
	}
}
