// Stand-in for the Getui push SDK's GTIntentService: the app's push receiver; onStartCommand hands the extras PushManager put to the callbacks.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_PID = "gt_pid", EXTRA_CLIENTID = "gt_clientid", EXTRA_ONLINE = "gt_online",
            EXTRA_PAYLOAD = "gt_payload", EXTRA_APPID = "gt_appid", EXTRA_TASKID = "gt_taskid",
            EXTRA_MSGID = "gt_msgid";

    public abstract void onReceiveServicePid(Context context, int pid);
    public abstract void onReceiveClientId(Context context, String clientid);
    public abstract void onReceiveOnlineState(Context context, boolean online);
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PID)) onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
            String cid = intent.getStringExtra(EXTRA_CLIENTID);
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_APPID),
                        intent.getStringExtra(EXTRA_TASKID), intent.getStringExtra(EXTRA_MSGID),
                        intent.getByteArrayExtra(EXTRA_PAYLOAD), getPackageName(), cid));
            } else if (cid != null) {
                onReceiveClientId(this, cid);
            }
            if (intent.hasExtra(EXTRA_ONLINE)) onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
