/*
 * Shows a page's fullscreen view, such as a video, above the whole activity and later takes it
 * down. onShowCustomView wraps the view in a black container, adds it to the window's decor view
 * and sets the fullscreen flag. onHideCustomView undoes those steps and then tells WebView through
 * the stored callback. The container and callback fields are the state shared between the two
 * calls.
 */
package com.eltetor.dsono.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

// 페이지의 전체화면 뷰(동영상 등)를 액티비티 전체에 띄우는 WebChromeClient
public class FullscreenableChromeClient extends WebChromeClient {
    private final Activity mActivity;
    private FrameLayout mFullscreenContainer;
    private CustomViewCallback mCustomViewCallback;

    public FullscreenableChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mFullscreenContainer = new FrameLayout(mActivity);
        mFullscreenContainer.setBackgroundColor(Color.BLACK);
        mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView().addView(mFullscreenContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCustomViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // A hide with no earlier show, or a second hide, does nothing.
        if (mFullscreenContainer == null) {
            return;
        }
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView().removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    private FrameLayout decorView() {
        // The cast throws if the window's decor view is not a FrameLayout.
        return (FrameLayout) mActivity.getWindow().getDecorView();
    }
}
