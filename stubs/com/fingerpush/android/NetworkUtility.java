/*
 * Stand-in for the push service SDK's NetworkUtility (no registry serves the SDK): only the
 * listener that the app hands to FingerPushManager.
 */
package com.fingerpush.android;

import org.json.JSONObject;

public class NetworkUtility {

    public interface ObjectListener {
        void onComplete(String statusCode, String message, JSONObject body);

        void onError(String errorCode, String message);
    }
}
