/*
 * A service that cannot be bound; it only ever runs as a started service.
 */
package com.priterel.carpoolp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The user service handed to the push SDK's initialize; the SDK runs its work in it.
 */
public class OpenPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder makes bindService calls get no connection.
        return null;
    }
}
