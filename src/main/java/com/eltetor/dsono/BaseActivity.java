/*
 * Stores the running App in a field at creation, so subclasses can reach its helpers.
 */
package com.eltetor.dsono;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    protected App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
    }
}
