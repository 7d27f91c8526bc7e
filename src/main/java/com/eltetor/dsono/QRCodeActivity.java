/*
 * Opens the camera as soon as it is created and tries to read a QR code from the small bitmap the
 * camera returns in its "data" extra. onCreate starts the capture, onActivityResult passes the
 * bitmap to decode, and finish then hands the caller either the text in the "qrcode" extra or
 * RESULT_CANCELED.
 */
package com.eltetor.dsono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

// 카메라로 찍은 사진에서 QR 코드를 읽어 "qrcode" 로 돌려준다
public class QRCodeActivity extends Activity {
    private static final int REQ_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for any other request code is ignored, and the activity stays open.
        if (requestCode != REQ_CAMERA) {
            return;
        }

        String text = null;
        if (resultCode == RESULT_OK && data != null) {
            text = decode(data.getParcelableExtra("data"));
        }

        // A cancelled capture, a missing picture and an unreadable code all end here, with a toast
        // and RESULT_CANCELED.
        if (text == null) {
            Toast.makeText(this, "QR 코드를 읽지 못했습니다.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
        }
        finish();
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one ARGB int per pixel, row by row, with the stride equal to the width, which is
        // the layout RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching the image for a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // Each of ZXing's three decode failures becomes null, so the caller has a single case
            // to handle.
            return null;
        }
    }
}
