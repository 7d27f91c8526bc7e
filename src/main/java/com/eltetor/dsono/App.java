/*
 * Lets app code run a callback on the main thread after a delay given in seconds.
 */
package com.eltetor.dsono;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class App extends Application {

    public interface DelayRunCallback {
        void callback();
    }

    // 메인 스레드에서 seconds 초 뒤에 callback 실행
    public void delayRun(float seconds, final DelayRunCallback callback) {
        // The cast truncates, so 1.5 seconds posts after 1500 ms and 0.0004 seconds after 0 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.callback();
            }
        }, (long) (seconds * 1000));
    }
}
