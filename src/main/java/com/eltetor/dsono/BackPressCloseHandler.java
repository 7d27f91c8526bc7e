/*
 * Turns the back key into a two-step exit: the first press shows a toast, and a second press
 * within two seconds finishes the activity.
 */
package com.eltetor.dsono;

import android.app.Activity;
import android.widget.Toast;

// 뒤로 버튼을 2초 안에 두 번 누르면 앱 종료
public class BackPressCloseHandler {
    private static final long CLOSE_INTERVAL = 2000;

    private final Activity activity;
    private long backKeyPressedTime = 0;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        // The timestamp starts at 0, so the first press always lands here; any later press lands
        // here again once more than 2000 ms have passed.
        if (System.currentTimeMillis() > backKeyPressedTime + CLOSE_INTERVAL) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
