/*
 * Hosts the app's single WebView, wires its page, chrome and scroll callbacks, and exposes native
 * functions to the page through the AndroidBridge object registered as "android". Push extras
 * reach the page in two ways: on launch they are kept in mPushDataMap, where loadWebView may use
 * their link and the page can read them once through getPushData; while running, onNewIntent sends
 * them directly as JSON to window.pushAction. isOwnPage is recalculated at every page start, and
 * the bridge methods that change stored login data or touch the notification database return early
 * unless the current page begins with MAIN_URL or MAIN_URL_S. The camera or gallery chooser, the
 * QR scanner and the in-app update flow all report back through onActivityResult, keyed by their
 * request codes. Native-to-page calls go through executeJavascript, which posts to the WebView so
 * it can be called from any thread.
 */
package com.eltetor.dsono;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.eltetor.dsono.common.FullscreenableChromeClient;
import com.eltetor.dsono.database.DsonoDatabase;
import com.eltetor.dsono.database.notification.NotificationEntity;
import com.eltetor.dsono.model.MUser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main screen: a full-window WebView with a toolbar that appears only on off-site pages, plus the
 * native hooks the page calls.
 */
public class MainActivity extends BaseActivity  {
    private static final String TAG = "WebView";
    private static final int REQUEST_CODE = 9999;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for QRCodeActivity; onActivityResult turns a scan result into a page load under
     * QRCODE_URL.
     */
    private static final int REQ_QRCODESCAN = 9007;
    /**
     * Request code for the single-Uri openFileChooser path, answered through mUploadMsg.
     */
    private static final int RC_FILE_CHOOSE = 2833;

    private WebView mWebView;
    private ConstraintLayout toolbarConstraint;
    private ImageButton backBtn,forwordBtn,refreshBtn,homeBtn;
    private ProgressBar mLoadingBar;

    /**
     * Set to this activity in onCreate so getInstance can return it; it is null until the first
     * onCreate runs.
     */
    private static Context mContext;


    private MUser mUser = new MUser();

    private DsonoDatabase mDsonoAppDB;

    AppUpdateManager appUpdateManager;
    /**
     * Request code passed to every in-app update flow; onActivityResult restarts the flow when the
     * result is not RESULT_OK.
     */
    private int MY_REQUEST_CODE = 366;

    /**
     * Pages whose URL starts with MAIN_URL or MAIN_URL_S count as the app's own site: they set
     * isOwnPage and hide the toolbar.
     */
    public String MAIN_URL = "https://app.example/";
    /**
     * The stored user id is appended directly after "userid=", and loadWebView may add
     * "&callbackUrl=" after it.
     */
    public String LOGIN_URL = "https://app.example/authProc.do?userid=";
    public String MAIN_URL_S = "https://app.example/";
    public String QRCODE_URL = "https://app.example/qr/";

    /**
     * True while an off-site page is shown; the scroll listener only toggles the toolbar when it
     * is set.
     */
    private Boolean isToolBar = false;
    /**
     * Written in onPageStarted and read by the bridge methods, which the WebView calls on its own
     * background thread; volatile makes each new value visible to that thread.
     */
    private volatile boolean isOwnPage = false;

    /**
     * Pending callback of the single-Uri chooser; it is answered and cleared when the
     * RC_FILE_CHOOSE result arrives.
     */
    private ValueCallback<Uri> mUploadMsg = null;

    /**
     * Pending callback of the current onShowFileChooser request; it is answered with the Uri array
     * built for request code 9009.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    private ValueCallback<Uri>   filePathCallbackNormal;
    /**
     * file: Uri of the photo the camera app is asked to write; used as the result when the chooser
     * returns without data.
     */
    private Uri mCapturedImageURI;


    // method 호출을 위해 1
    public static MainActivity getInstance() {
        // The cast returns whichever MainActivity last ran onCreate, or null if none has.
        return (MainActivity)mContext;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkVerify() {
        // Requests all five permissions at once, with request code 1, whenever any one of them is
        // missing; the callback only defers to super, so a denial changes nothing here.
        if (checkSelfPermission(Manifest.permission.INTERNET)      != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CAMERA)               != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)        != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)        != PackageManager.PERMISSION_GRANTED

        ) {
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 권한을 요청하는 창을 표시
            requestPermissions(new String[] { Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        }
    }
    /* 퍼미션 요청 콜백 */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults);
    }

    /**
     * Called after every page finishes; both API branches set a white status bar, and nothing is
     * set below API 21.
     */
    public void statusBarColor(){
        View decor = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            if (decor != null) {
                getWindow().setStatusBarColor(Color.WHITE);
            }
        } else if(Build.VERSION.SDK_INT >= 21){
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Registers the device with the push service and then links it to the user id. When
     * registration succeeds, the identity is sent only if it is non-empty. When registration
     * fails, the identity is still sent, without that check. Results of the identity call are
     * ignored either way.
     */
    private void sendDevice(final String identity){
        FingerPushManager.getInstance(MainActivity.this).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String statusCode, String message, JSONObject body) {
                if(identity.length() > 0){
                    FingerPushManager.getInstance(MainActivity.this).setIdentity(identity, new NetworkUtility.ObjectListener() {
                        @Override
                        public void onComplete(String statusCode, String message, JSONObject body) {
                        }

                        @Override
                        public void onError(String errorCode, String message) {

                            return;
                        }

                    });

                    return;
                }

            }

            @Override
            public void onError(String errorCode, String message) {

                FingerPushManager.getInstance(MainActivity.this).setIdentity(identity, new NetworkUtility.ObjectListener() {
                    @Override
                    public void onComplete(String statusCode, String message, JSONObject body) {
                    }

                    @Override
                    public void onError(String errorCode, String message) {

                        return;
                    }

                });
            }
        });
    }

    /**
     * Push data from the launch intent. loadWebView reads its webLink, and getPushData hands it to
     * the page once and then sets it to null.
     */
    private Map<String, String> mPushDataMap = new HashMap<>();

    @Override
    protected void onNewIntent(Intent intent){
	    // Push notifications tapped while the activity already exists arrive here. Their data is
	    // sent straight to the page instead of being stored in mPushDataMap.
	    String labelCode = intent.getStringExtra("labelCode");
	    String labelTitle = intent.getStringExtra("labelTitle");
	    String cardIdx = intent.getStringExtra("cardIdx");
	    String webLink = intent.getStringExtra("webLink");


	    // When a card index is present, the link is treated as URL-encoded and decoded; if
	    // decoding fails, the error is logged and the raw value is kept.
	    if (!TextUtils.isEmpty(cardIdx)) {
		    try {
			    webLink = URLDecoder.decode(webLink, "UTF-8");
		    } catch (UnsupportedEncodingException ex) {
			    Log.e(TAG, "URL Decode Error");
		    }
	    }

	    if (!TextUtils.isEmpty(webLink) && !isWebUrl(webLink)) {
		    webLink = null;
	    }

	    Map<String, String> pushDataMap = new HashMap<>();

	    pushDataMap.put("labelCode", labelCode);
	    pushDataMap.put("labelTitle", labelTitle);
	    pushDataMap.put("cardIdx", cardIdx);
	    pushDataMap.put("webLink", webLink);

	    // The JSON goes inside a single-quoted JavaScript string, so backslashes are doubled
	    // first. A JSON escape such as \" becomes \\" in the script, and the string literal turns
	    // it back into \" before the page parses it.
	    executeJavascript("window.pushAction('" + new Gson().toJson(pushDataMap).replace("\\", "\\\\") + "');");

        super.onNewIntent(intent);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Must run before anything calls getInstance.
        mContext             = this;

        mDsonoAppDB =  DsonoDatabase.getAppDatabase(mContext);

        // Checks for an update at startup. An immediate update starts only when one is available
        // and the immediate type is allowed; the outcome returns at MY_REQUEST_CODE.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        final MainActivity activity = this;
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                activity.requestUpdate(appUpdateInfo);
            }
        });

	    Intent launchIntent = getIntent();
	    if (launchIntent != null) {
		    String labelCode = launchIntent.getStringExtra("labelCode");
		    String labelTitle = launchIntent.getStringExtra("labelTitle");
		    String cardIdx = launchIntent.getStringExtra("cardIdx");
		    String webLink = launchIntent.getStringExtra("webLink");

		    // Launch extras are stored only when labelCode is non-empty, so getPushData returns ""
		    // for other launches. The link is stored as received, without the decoding and scheme
		    // filtering that onNewIntent applies; loadWebView checks the scheme again before using
		    // it.
		    if (labelCode != null && !labelCode.isEmpty()) {
			    mPushDataMap.put("labelCode", labelCode);
			    mPushDataMap.put("labelTitle", labelTitle);
			    mPushDataMap.put("cardIdx", cardIdx);
			    mPushDataMap.put("webLink", webLink);
		    }
	    }

	    mWebView = findViewById(R.id.webView);

        toolbarConstraint = findViewById(R.id.toolbarConstraint);
        // Hidden until showToolBar decides that the current URL is off-site.
        toolbarConstraint.setVisibility(View.INVISIBLE);

        backBtn = findViewById(R.id.backButton);
        backBtn.setOnClickListener(onClickListener);

        forwordBtn = findViewById(R.id.forwordButton);
        forwordBtn.setOnClickListener(onClickListener);

        refreshBtn = findViewById(R.id.refreshButton);
        refreshBtn.setOnClickListener(onClickListener);

        homeBtn = findViewById(R.id.homeButton);
        homeBtn.setOnClickListener(onClickListener);


        // onCreate requires API 23, so checkSelfPermission inside checkVerify is available here.
        checkVerify();


        // === 웹뷰 기본 설정 === //
        String userAgent = mWebView.getSettings().getUserAgentString(); // get default
        // The suffix lets the page tell that it runs inside this app.
        mWebView.getSettings().setUserAgentString(userAgent + " androidWebView");    // set agent

        // setting
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        mWebView.getSettings().setDomStorageEnabled(true);      //localstorage
        mWebView.getSettings().setJavaScriptEnabled(true);      //js
        //  mixed contents
        // Lollipop or greater only
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are enabled for this WebView only; initWebView later clears all
            // cookies before the first load.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }


        mLoadingBar = findViewById(R.id.progress_loader);

        //앱 실행 시 설정값 초기화
        //앱 실행 시 히스토리 삭제
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Off-site pages only: scrolling up (for example, scrollY 250 after 300) shows the
        // toolbar, and scrolling down or not moving hides it.
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if( isToolBar ){
                    if ( scrollY < oldScrollY ) {
                        toolbarConstraint.setVisibility(View.VISIBLE);
                    }
                    if ( scrollY >= oldScrollY ) {
                        toolbarConstraint.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Must come before loadWebView. initWebView installs the WebViewClient and wipes cookies,
        // cache and form data, so the first navigation passes through manageUrl and starts without
        // a prior cookie session.
        initWebView(mWebView);

        // 웹뷰 JavaScript alert 사용
        mWebView.setWebChromeClient(new FullscreenableChromeClient(this) {
            // Returning true tells the WebView that the app shows the dialog itself; the page's
            // alert stays blocked until OK confirms the result or Cancel cancels it.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return  true;
            }
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // 모든 자바스크립트 로그는 이곳으로 넘어온다.
                String msg = consoleMessage.message();
                Log.d(TAG, msg);

                // When the page calls window.close() on a window that it did not open, the WebView
                // logs this message. The message is treated as a request to leave: history is
                // cleared, so onBackPressed usually reaches the close handler.
                if(msg.toLowerCase().equals("scripts may close only the windows that were opened by it.") ) {
                    mWebView.clearHistory();
                    MainActivity.this.onBackPressed();
                }

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // Confirm dialogs keep the WebView's default behaviour.
                return super.onJsConfirm(view, url, message, result);
            }

            //Android 5.0 이상에서 사진 선택하게..
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                Log.v("dsono", "file show");

                // A chooser request that is still pending is answered with null first, so the
                // WebView's earlier request is completed before the new callback replaces it.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                }
                filePathCallbackLollipop = filePathCallback;

                // The camera writes into a folder under the public Pictures directory; the file
                // name is "IMG_" plus the current time in milliseconds and ".jpg".
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(path + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                mCapturedImageURI = Uri.fromFile(file);

                Intent Camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = Intent.createChooser(i, "사진 가져올 방법을 선택하세요.");
                // Adds the camera capture as an extra choice next to the image picker in the same
                // chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{Camera_intent});

                // The result is handled under request code 9009 in onActivityResult and delivered
                // to filePathCallbackLollipop.
                startActivityForResult(chooserIntent, 9009);
                return true;

            }

            // The single-Uri variants carry no @Override; they keep one callback in mUploadMsg and
            // expect an answer under RC_FILE_CHOOSE.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMsg = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), RC_FILE_CHOOSE);

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

        });

        // The page reaches the bridge as window.android; onPageFinished depends on this name for
        // its getHtml call.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android");

        // Loaded last, after the clients and the bridge are in place, so the first page already
        // has them.
        loadWebView();
    }

	/**
	 * Asks the page to refresh its new-content state, the same call the bridge makes after marking
	 * notifications read.
	 */
	public void sendNotificationToWeb() {
		executeJavascript("window.checkNewContent();");
	}

    public void loadWebView() {
        SharedPreferences sp = getSharedPreferences("dsono", MODE_PRIVATE);
        String mUserId = sp.getString("userid", "");
        String mAutoLogin = sp.getString("autoLogin", "");
        String targetUrl = "";

        // The map can be null here once getPushData has consumed it.
        if (mPushDataMap != null && !TextUtils.isEmpty(mPushDataMap.get("webLink"))
                && isWebUrl(mPushDataMap.get("webLink"))) {
            targetUrl = mPushDataMap.get("webLink");
            Log.d("tester - main", targetUrl);
        }

        // Only the exact string "1" turns auto-login on; an empty user id falls back to the same
        // choice as when auto-login is off.
        if (mAutoLogin.equals("1")) {
            if (!mUserId.equals("")) {
                String loginUrl = LOGIN_URL + mUserId;
                if (!TextUtils.isEmpty(targetUrl)) {
                    loginUrl += "&callbackUrl=" + Uri.encode(targetUrl);
                }
                mWebView.loadUrl(loginUrl);
            } else {
                if (!TextUtils.isEmpty(targetUrl)) {
                    mWebView.loadUrl(targetUrl);
                } else {
                    mWebView.loadUrl(MAIN_URL);
                }
            }
        } else {
            if (!TextUtils.isEmpty(targetUrl)) {
                mWebView.loadUrl(targetUrl);
            } else {
                mWebView.loadUrl(MAIN_URL);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Looks up cookies by host name only and returns null when there are none. Non-URL schemes
     * such as "tel:123" make new URL throw MalformedURLException, which is passed to the caller.
     */
    public String getCookieFromAppCookieManager(String strUrl)
            throws MalformedURLException {

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null)
            return null;

        URL url = new URL(strUrl);
        String cookie = cookieManager.getCookie(url.getHost());
        if (cookie == null) {
            return null;
        }

        Log.v("dev cookieheader ::", "cookie present for " + url.getHost());

        return cookie;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(WebView _webView){

        /**
         WebSettings 웹뷰 세팅을 담당하는 클래스
         **/
        WebSettings settingMaps = _webView.getSettings(); // 이것을 먼저 선언해주고 webview 관련은 다 여기서
        settingMaps.setJavaScriptEnabled(true); // javaScript 사용여부
        // Pages are always fetched from the network instead of the HTTP cache.
        settingMaps.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settingMaps.setAllowFileAccessFromFileURLs(true);
        settingMaps.setAllowUniversalAccessFromFileURLs(true);
        settingMaps.setSupportZoom(false); // 줌 지원여부
        settingMaps.setBuiltInZoomControls(false); // 줌 을 위한 zoom 컨트롤러
        settingMaps.setAppCacheEnabled(true);
        settingMaps.setAllowFileAccess(true);
        settingMaps.setAllowContentAccess(true);
        settingMaps.setDomStorageEnabled(true);
        settingMaps.setDisplayZoomControls(false); // 줌 을 위한 zoom 컨트롤러


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settingMaps.setUseWideViewPort(true); // html meta tag의 viewport 속성
            settingMaps.setLoadWithOverviewMode(true); // 화면에 웹페이지를 맞춰주는 기능
            settingMaps.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        _webView.clearCache(true);
        _webView.clearHistory();
        _webView.clearFormData();

        /**
         CookieManager 앱에서 쿠키를 사용하기 위한 클래스
         **/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 롤리팝 시작 이전의 SDK에서의 cookieManager 설정
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        } else { // 롤리팝 이후 버전에서의 cookieManager 설정
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Log.d("onReceiveValue", value.toString());
                }
            });
            cookieManager.flush();
        }

        _webView.setWebViewClient(new WebViewClient(){

            boolean isError = false;
            boolean isTimeOut = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    getCookieFromAppCookieManager(url);
                } catch(MalformedURLException ue) {
                    ue.printStackTrace();
                }

                return manageUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // A request with no URL returns true, which cancels that navigation.
                if(request != null){
                    if(request.getUrl() != null) {
                        String url = request.getUrl().toString();
                        return manageUrl(url);
                    }
                }
                return true;
            }

            @Override
            public void onLoadResource(final WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
                // Recalculated at each page start. For example, MAIN_URL + "mypage" sets it to
                // true, and any other host sets it to false, which turns off the gated bridge
                // methods for that page.
                isOwnPage = url.startsWith(MAIN_URL) || url.startsWith(MAIN_URL_S);

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {

                // Shows the loading bar, then defers to the default handling, which cancels the
                // load.
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.VISIBLE);
                }
                super.onReceivedSslError(view, handler, error);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                isError = true;
                Log.e(TAG, "onReceivedError");
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.INVISIBLE);
                }
                super.onReceivedError(view, request, error);

                isToolBar = false;

                toolbarConstraint.setVisibility(View.INVISIBLE);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                isError = true;
                Log.e(TAG, "onReceivedHttpError" + errorResponse.toString() + request.getUrl().toString());
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.INVISIBLE);
                }
                super.onReceivedHttpError(view, request, errorResponse);

                isToolBar = false;

                toolbarConstraint.setVisibility(View.INVISIBLE);
            }

            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                Log.e(TAG, "onReceivedError");
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.INVISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.d(TAG,"onPageFinished - " + url);

                //tool bar
                showToolBar(url);

                // The javascript: URL runs inside the loaded page and passes its html element's
                // inner HTML to AndroidBridge.getHtml, which prints it.
                view.loadUrl("javascript:window.android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                if (mLoadingBar != null) {
                    mLoadingBar.setVisibility(View.INVISIBLE);
                }

                statusBarColor();

                mWebView.setVisibility(View.VISIBLE);
            }

            // The back and forward buttons reflect the history before this navigation, at 0.3
            // alpha when disabled. http and https URLs return false, so the WebView loads them
            // itself. Every other scheme is parsed as an intent URI and started as an external
            // activity. Parse and launch failures are only printed, and true is still returned so
            // the WebView never tries to load the scheme.
            public Boolean manageUrl(String url) {
                toolbarConstraint.setVisibility(View.INVISIBLE);
                if( mWebView.canGoBack() ){
                    backBtn.setEnabled(true);
                    backBtn.setAlpha(1F);
                }else{
                    backBtn.setEnabled(false);
                    backBtn.setAlpha(0.3F);
                }

                if( mWebView.canGoForward() ){
                    forwordBtn.setEnabled(true);
                    forwordBtn.setAlpha(1F);
                }else{
                    forwordBtn.setEnabled(false);
                    forwordBtn.setAlpha(0.3F);
                }

                showToolBar(url);

                if (!url.startsWith("http:") && !url.startsWith("https:")){
                    Intent intent;
                    try {
                        // Intent.parseUri accepts both intent: URIs and plain URIs; a URI such as
                        // "tel:123" becomes an ACTION_VIEW intent with that data.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Removes any explicit component and selector and adds BROWSABLE, so the
                        // intent can only go to activities that accept browsable links.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent != null) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                        return true;
                    }
                }else{
                    return false;
                }
            }

            // Can be called from any client callback; the flag and the visibility are updated
            // together on the UI thread.
            public void showToolBar(String url){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 앱 자체 사이트가 아닌 페이지에서만 툴바 표시
                        isToolBar = !url.startsWith(MAIN_URL) && !url.startsWith(MAIN_URL_S);
                        toolbarConstraint.setVisibility(isToolBar ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        });
    }

    // WebView Back 처리
    @Override
    public void onBackPressed() {
        // On MAIN_URL or the bare LOGIN_URL (compared without regard to case), back goes to the
        // close handler even when history exists. On other pages, it goes back one step and uses
        // the close handler only when there is no history left.
        String oUrl = mWebView.getOriginalUrl();
        if ( MAIN_URL.equalsIgnoreCase(oUrl) || LOGIN_URL.equalsIgnoreCase(oUrl) ) {
            backPressCloseHandler.onBackPressed();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                backPressCloseHandler.onBackPressed();
            }
        }
    }
    /**
     * Created as the activity object is built, with this activity passed in.
     */
    BackPressCloseHandler backPressCloseHandler = new BackPressCloseHandler(this);

    /**
     * Shared by all four toolbar buttons. A press dims the button to 0.3 alpha, app.delayRun
     * restores it, and the action is chosen by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setAlpha(0.3F);
            app.delayRun(0.1f, new App.DelayRunCallback() {
                @Override
                public void callback() {
                    v.setAlpha(1F);
                }
            });

            if( v.getId() == R.id.backButton ) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }

            if( v.getId() == R.id.forwordButton ) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }

            if( v.getId() == R.id.refreshButton ) {
                mWebView.reload();
            }

            // Home clears history and cache before loading MAIN_URL.
            if( v.getId() == R.id.homeButton ) {
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl(MAIN_URL);
            }
        }
    };



    /**
     AndroidBridge 웹에서 안드로이드 내부 소스를 실행하기 위한 클래스
     **/
    private class AndroidBridge {
        /**
         * Receives the page HTML that onPageFinished injects after each load and writes it to
         * standard output.
         */
        @JavascriptInterface
        public void getHtml(String html) { //인자값을 받아 출력해주는 메소드
            System.out.println(html);
        }

	    @JavascriptInterface
        public void logout(){  // 로그아웃
            // Clearing both keys makes the next loadWebView skip auto-login and open the push link
            // or MAIN_URL. commit writes synchronously, which is acceptable on the bridge's
            // background thread.
            if (!isOwnPage) return;
            SharedPreferences sp = getSharedPreferences("dsono", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("userid", "");
            editor.putString("autoLogin", "");
            editor.commit();
        }

        @JavascriptInterface
        public void scanQrcode(final String data){  // qrcode scan
            // The activity is started through a Handler post instead of directly in the bridge
            // call. The scanned value comes back at REQ_QRCODESCAN and is appended to QRCODE_URL.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(MainActivity.this, QRCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQ_QRCODESCAN);
                }
            });

        }

        @JavascriptInterface
        public void checkAutoLogin(final String autoLogin){  // 자동로그인 설정
            if (!isOwnPage) return;
            SharedPreferences sp = getSharedPreferences("dsono", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("autoLogin", autoLogin);
            editor.commit();
        }

	    @JavascriptInterface
	    public void snsLogin(String provider, String accessToken, String email, String nickname) { // SNS 로그인
		    // nothing...
	    }

        @JavascriptInterface
        public void sendDevice(final String id){
            if (!isOwnPage) return;
            SharedPreferences sp = getSharedPreferences("dsono", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("userid", id);
            editor.commit();

            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    MainActivity.this.sendDevice(id);
                }
            });

        }

        @JavascriptInterface
        public void appClose(){
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                public void run() {
                    finish();
                }
            });

        }

	    @JavascriptInterface
	    public String getPushData() {
		    String pushData = "";
		    if (!isOwnPage) return pushData;

		    if (mPushDataMap != null && mPushDataMap.containsKey("labelCode")) {
			    pushData = new Gson().toJson(mPushDataMap);
		    }

            mPushDataMap = null;

		    return pushData;
	    }

	    @JavascriptInterface
	    public String getNativeNotifications() {
            if (!isOwnPage) return "";
            List<NotificationEntity> notificationEntities = mDsonoAppDB.notificationDao().getAllNotifications();

            if (notificationEntities != null && !notificationEntities.isEmpty()) {
                return new Gson().toJson(notificationEntities);
            }

            return "";
	    }

	    @JavascriptInterface
	    public int setNativeNotificationRead(String idx) {
            if (!isOwnPage) return 0;
            int rowCount = mDsonoAppDB.notificationDao().updateNotificationRead(idx);

		    executeJavascript("window.checkNewContent();");

		    return rowCount;
	    }

	    @JavascriptInterface
	    public int setNativePointCardRead(String idx) {
		    if (!isOwnPage) return 0;
		    int rowCount = mDsonoAppDB.notificationDao().updatePointCardRead(idx);

		    executeJavascript("window.checkNewContent();");

		    return rowCount;
	    }
    }



    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Dispatches by request code: update flow, single-Uri chooser, QR scan or the 9009 camera
        // and gallery chooser.
        super.onActivityResult( requestCode, resultCode, data);

        if (requestCode == MY_REQUEST_CODE) {

            Toast.makeText(getApplicationContext(), "MY_REQUEST_CODE", Toast.LENGTH_SHORT).show();

            // A cancelled or failed immediate update is offered again if the update is still
            // available and allowed.
            if (resultCode != RESULT_OK) {
                Log.d(TAG, "Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.


                final MainActivity activity = this;
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            // For a flexible update, use AppUpdateType.FLEXIBLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                        activity.requestUpdate(appUpdateInfo);
                    }
                });

            }
        }

        if (requestCode == RC_FILE_CHOOSE) {
            if (null == mUploadMsg) return;
            // A cancelled pick or a missing result intent delivers null, so the WebView's chooser
            // is still completed; the callback is then cleared.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMsg.onReceiveValue(result);
            mUploadMsg = null;

        } else if (requestCode == REQ_QRCODESCAN) {
            if (data != null) {
                String qrCompId = data.getStringExtra("qrcode");
                if (!TextUtils.isEmpty(qrCompId)) {
                    // For example, a scan result "A12" loads QRCODE_URL + "A12".
                    String url = QRCODE_URL + qrCompId;  // qr code url
                    mWebView.loadUrl(url);
                    Log.v("dev", "qrcodereturn ur : " + url);
                }
            }

        } else if (requestCode == 9009) {

            // Starts as an empty array, so a cancelled chooser returns no files instead of leaving
            // the callback waiting.
            Uri result[] = new Uri[0];
            if (Build.VERSION.SDK_INT >= 21) {
                if (resultCode == RESULT_OK) {
                    // RESULT_OK without a result intent is taken to be the camera path, so the
                    // file prepared in onShowFileChooser is returned.
                    if (data == null) { // 갤러리 타고 온게 아니라서 Camera intent 에 preview image가 없으므로 거기서 불러들인다.
                        result = new Uri[]{ mCapturedImageURI };
                    } else {
                        result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    }
                }
                filePathCallbackLollipop.onReceiveValue(result);
                filePathCallbackLollipop = null;
            }
            return;
        }

    }
    /*
     * In-App Update
     */
    private void requestUpdate(AppUpdateInfo appUpdateInfo) {

        try {
            // Starts the immediate update flow; any exception from the start is printed, and the
            // app continues.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        //Pauses all layout, JavaScript, and other action in the WebView.
        // Call this method when the host activity is paused or otherwise will be not visible
        try {
            // Pauses the WebView's JavaScript and layout through a reflective call to
            // WebView.onPause; any failure is printed and ignored.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Resumes a WebView after a previous call to onPause()
        try {
            // The reflective call to WebView.onResume balances the one made in onPause.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        final MainActivity activity = this;

        // Resumes an immediate update that was already in progress when the activity returns to
        // the foreground.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // If an in-app update is already running, resume the update.
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, MY_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Can be called from any thread because the work is posted to the WebView. API 19 and later
     * use evaluateJavascript with the result ignored; older versions load the command as a
     * javascript: URL.
     */
    public void executeJavascript(final String command)
    {
        mWebView.post(new Runnable() {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(command, null);
                } else {
                    mWebView.loadUrl("javascript:" + command);
                }
            }
        });
    }
}
