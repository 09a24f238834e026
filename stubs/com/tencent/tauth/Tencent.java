// Stand-in for the QQ SDK's Tencent (share to QQ): records each share Bundle and reports it taken.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    private static final List<Bundle> shares = new ArrayList<>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Every Bundle shared so far, oldest first. */
    public static synchronized List<Bundle> getSharedBundles() { return new ArrayList<>(shares); }

    public static synchronized void clearSharedBundles() { shares.clear(); }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        synchronized (Tencent.class) {
            shares.add(new Bundle(params));
        }
        if (listener != null) listener.onComplete(new JSONObject());
    }
}
