/*
 * Stand-in for the push service SDK's FingerPushManager (no registry serves the SDK, and the push
 * server cannot be reached from here). It keeps this device's registration and its identity on the
 * device, in the SharedPreferences file "fingerpush" (keys "deviceId" and "identity"), and answers
 * the listener from what it recorded.
 */
package com.fingerpush.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class FingerPushManager {
    private final SharedPreferences prefs;

    private FingerPushManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("fingerpush", Context.MODE_PRIVATE);
    }

    /** All state lies in the preferences, so each call may hand out a new manager. */
    public static FingerPushManager getInstance(Context context) {
        return new FingerPushManager(context);
    }

    /** Registers this device once; later calls answer with the same device id. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).commit();
        }
        listener.onComplete("200", "device registered", body(deviceId, prefs.getString("identity", null)));
    }

    /** Binds an identity to the registered device; an empty identity or no device is an error. */
    public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
        String deviceId = prefs.getString("deviceId", null);
        if (identity == null || identity.isEmpty()) {
            listener.onError("400", "identity is empty");
        } else if (deviceId == null) {
            listener.onError("404", "device is not registered");
        } else {
            prefs.edit().putString("identity", identity).commit();
            listener.onComplete("200", "identity registered", body(deviceId, identity));
        }
    }

    private static JSONObject body(String deviceId, String identity) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            body.put("identity", identity);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}
