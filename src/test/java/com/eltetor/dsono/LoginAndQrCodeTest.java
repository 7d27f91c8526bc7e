/*
 * Robolectric tests that drive MainActivity through its JavaScript bridge. They check that a login
 * is saved and the device registered for push, and they run the QR scan round trip through
 * QRCodeActivity with a camera result supplied by the test. The helpers imported from
 * MainActivityTest start the activity, call bridge methods and read the last loaded URL. Shared
 * preferences persist within a test, so a later start sees what an earlier bridge call saved.
 */
package com.eltetor.dsono;

import static com.eltetor.dsono.MainActivityTest.bridge;
import static com.eltetor.dsono.MainActivityTest.client;
import static com.eltetor.dsono.MainActivityTest.lastUrl;
import static com.eltetor.dsono.MainActivityTest.launcher;
import static com.eltetor.dsono.MainActivityTest.start;
import static com.eltetor.dsono.MainActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginAndQrCodeTest {

    /**
     * The "dsono" file holds the login and the "fingerpush" file holds the push registration.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void loginIsSavedAndTheDeviceRegisteredForPush() throws Exception {
        MainActivity activity = start(launcher());
        bridge(activity, "checkAutoLogin", "1");
        bridge(activity, "sendDevice", "kim");
        assertEquals("1", prefs("dsono").getString("autoLogin", null));
        assertEquals("kim", prefs("dsono").getString("userid", null));
        assertNotNull(prefs("fingerpush").getString("deviceId", null));
        assertEquals("kim", prefs("fingerpush").getString("identity", null));
        // A fresh launch after the saved login is expected to open LOGIN_URL with the saved user
        // id appended.
        assertEquals(activity.LOGIN_URL + "kim", lastUrl(start(launcher())));

        // On a page outside MAIN_URL, sendDevice is expected to leave the saved user id unchanged.
        client(activity).onPageStarted(webView(activity), "https://other.example/", null);
        bridge(activity, "sendDevice", "lee");
        assertEquals("kim", prefs("dsono").getString("userid", null));

        // Back on MAIN_URL, logout must clear the saved login, so the next launch opens MAIN_URL.
        client(activity).onPageStarted(webView(activity), activity.MAIN_URL, null);
        bridge(activity, "logout");
        assertEquals(activity.MAIN_URL, lastUrl(start(launcher())));
    }

    /** Scans through QRCodeActivity; the camera's answer is the given picture. */
    private static MainActivity scan(Bitmap picture) throws Exception {
        MainActivity main = start(launcher());
        // scanQrcode is expected to start QRCodeActivity, which in turn starts the camera capture.
        bridge(main, "scanQrcode", "");
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, scanIntent).setup().get();
        ShadowActivity shadowScanner = shadowOf(scanner);
        Intent camera = shadowScanner.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture goes back in the "data" extra, which is where QRCodeActivity reads the
        // captured image.
        shadowScanner.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());

        // The scanner's result code and intent are handed to MainActivity as if the scanner had
        // returned them itself.
        shadowOf(main).receiveResult(scanIntent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
        return main;
    }

    @Test
    public void scannedQrCodeOpensItsPage() throws Exception {
        // The matrix is 200 by 200 pixels and each set bit is painted black, so the bitmap carries
        // a readable QR code.
        BitMatrix matrix = new QRCodeWriter().encode("STORE-77", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        MainActivity main = scan(picture);
        assertEquals(main.QRCODE_URL + "STORE-77", lastUrl(main));

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An all-white picture holds no code, so decoding fails and MainActivity is expected to
        // stay on MAIN_URL.
        main = scan(blank);
        assertEquals(main.MAIN_URL, lastUrl(main));
    }
}
