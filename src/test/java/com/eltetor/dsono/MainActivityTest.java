/*
 * Robolectric tests for MainActivity, plus static helpers that the other test classes import.
 * start runs the activity through its lifecycle and replays the page start, bridge calls a method
 * on the page's "android" interface by reflection, and the other helpers read the WebView's
 * shadow. The tests cover how the start URL is chosen, how push data reaches the page, and how the
 * WebView's clients handle navigation, dialogs, files and fullscreen.
 */
package com.eltetor.dsono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts MainActivity as Android does: created, started, resumed, and the main looper idle.
     * The permission request it starts is recorded, then dropped from the started activities.
     * The WebView then starts the page that was loaded.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work posted during setup before the URL is read, so a load that was posted rather
        // than made directly is still seen.
        idle();
        // Robolectric's WebView does not call its client, so the page start is replayed here with
        // the URL that was loaded.
        client(activity).onPageStarted(webView(activity), lastUrl(activity), null);
        // Later getNextStartedActivity calls then see only the activities the test itself causes.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * A null cardIdx or webLink still puts that key in the intent, with a null value.
     */
    static Intent push(String cardIdx, String webLink) {
        return launcher().putExtra("labelCode", "L1").putExtra("labelTitle", "notice")
                .putExtra("cardIdx", cardIdx).putExtra("webLink", webLink);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * The shadow records loadUrl calls without loading anything, so this returns the last URL
     * requested, javascript: URLs included.
     */
    static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static String lastScript(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** Calls window.android.name(args) as the page does, then lets posted work run. */
    static Object bridge(Activity activity, String name, Object... args) throws Exception {
        // Page scripts reach this object as window.android.
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("android");
        for (Method method : bridge.getClass().getMethods()) {
            // A method matches on name and argument count only, so a call with no extra arguments
            // finds the zero-parameter method.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                // Idling lets any work the method posted to the main thread, such as loads or
                // scripts, run before the test asserts.
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    static WebChromeClient chrome(Activity activity) {
        return shadowOf(webView(activity)).getWebChromeClient();
    }

    @Test
    public void launcherStartLoadsMainUrl() {
        MainActivity activity = start(launcher());
        WebView webView = webView(activity);
        assertEquals(activity.MAIN_URL, lastUrl(activity));
        // Launch is expected to add " androidWebView" to the end of the user agent and to ask for
        // the camera permission.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" androidWebView"));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void savedLoginAndPushLinkChooseTheStartUrl() {
        String link = "https://other.example/event?id=3&tab=2";
        // With no saved login, a push carrying only a web link opens that link directly.
        MainActivity activity = start(push(null, link));
        assertEquals(link, lastUrl(activity));

        // commit writes synchronously, so the next start reads the saved login.
        RuntimeEnvironment.getApplication().getSharedPreferences("dsono", Context.MODE_PRIVATE).edit()
                .putString("autoLogin", "1").putString("userid", "kim").commit();
        activity = start(launcher());
        assertEquals(activity.LOGIN_URL + "kim", lastUrl(activity));

        activity = start(push(null, link));
        // With a saved login, the push link travels as an encoded callbackUrl; Uri.encode escapes
        // its ?, = and & so the link stays one parameter value.
        assertEquals(activity.LOGIN_URL + "kim&callbackUrl=" + Uri.encode(link), lastUrl(activity));
    }

    @Test
    public void launchPushIsHandedToThePageOnce() throws Exception {
        MainActivity activity = start(push("7", "https://other.example/card"));
        // Until the page reaches MAIN_URL, the push data is held back and an empty string is
        // returned.
        assertEquals("", bridge(activity, "getPushData"));
        client(activity).onPageStarted(webView(activity), activity.MAIN_URL, null);
        Map<?, ?> data = new Gson().fromJson((String) bridge(activity, "getPushData"), Map.class);
        assertEquals("L1", data.get("labelCode"));
        assertEquals("notice", data.get("labelTitle"));
        assertEquals("7", data.get("cardIdx"));
        assertEquals("https://other.example/card", data.get("webLink"));
        // The first read clears the data, so a second read returns the empty string.
        assertEquals("", bridge(activity, "getPushData"));
    }

    @Test
    public void pushWhileRunningCallsPushAction() {
        MainActivity activity = start(launcher());
        // A push to the running activity arrives through onNewIntent; the link is encoded here,
        // and its decoded form is expected in the script.
        activity.onNewIntent(push("7", Uri.encode("https://other.example/card?id=7")));
        idle();
        String script = lastScript(activity);
        assertTrue(script, script.startsWith("window.pushAction('"));
        // substring(19, length - 3) removes the 19 characters of "window.pushAction('" and the
        // closing "');", and doubled backslashes are undone before the JSON is parsed.
        Map<?, ?> data = new Gson().fromJson(script.substring(19, script.length() - 3).replace("\\\\", "\\"), Map.class);
        assertEquals("https://other.example/card?id=7", data.get("webLink"));
        assertEquals("7", data.get("cardIdx"));

        // A market: link is expected to be dropped from the data, while the other extras still
        // arrive.
        activity.onNewIntent(push(null, "market://details?id=x"));
        idle();
        script = lastScript(activity);
        data = new Gson().fromJson(script.substring(19, script.length() - 3).replace("\\\\", "\\"), Map.class);
        assertNull(data.get("webLink"));
        assertEquals("L1", data.get("labelCode"));
    }

    @Test
    public void toolbarShowsOutsideTheAppsSiteAndButtonsNavigate() {
        MainActivity activity = start(launcher());
        View toolbar = activity.findViewById(R.id.toolbarConstraint);
        WebView webView = webView(activity);

        // Outside the app's site, the toolbar appears once the page finishes loading.
        client(activity).onPageFinished(webView, "https://other.example/");
        idle();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Scrolling down to 100 is expected to hide the toolbar, and scrolling back up to 50 to
        // show it again.
        webView.scrollTo(0, 100);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        webView.scrollTo(0, 50);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // A page under MAIN_URL stays in the WebView (false) and hides the toolbar, which then
        // stays hidden on scroll.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView, activity.MAIN_URL + "list"));
        idle();
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        webView.scrollTo(0, 10);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertFalse(activity.findViewById(R.id.forwordButton).isEnabled());

        webView.loadUrl("https://other.example/");
        // Home is expected to load MAIN_URL and clear the WebView history.
        activity.findViewById(R.id.homeButton).performClick();
        assertEquals(activity.MAIN_URL, lastUrl(activity));
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void backOnMainUrlAsksOnceThenCloses() {
        MainActivity activity = start(launcher());
        // On MAIN_URL, the first back shows the exit toast and a second back right after it
        // finishes the activity.
        activity.onBackPressed();
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhereGoesBackInHistory() {
        MainActivity activity = start(launcher());
        // History is filled by hand so there is a page to go back to, and the current page is not
        // MAIN_URL.
        shadowOf(webView(activity)).pushEntryToHistory(activity.MAIN_URL);
        shadowOf(webView(activity)).pushEntryToHistory("https://other.example/");
        webView(activity).loadUrl("https://other.example/");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherSchemesStartAnIntentWebStaysInTheView() {
        MainActivity activity = start(launcher());
        // Web URLs return false, so the WebView loads them itself and no activity starts.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView(activity), "https://other.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Other schemes return true and start an intent that carries the URL as data and has the
        // browsable category.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "tel:0212345678"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("tel:0212345678"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // After this call, startActivity throws when nothing handles the intent, yet the market
        // link must still be consumed without the test failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "market://details?id=none"));
    }

    @Test
    public void fileChooserAnswersThePage() throws Exception {
        MainActivity activity = start(launcher());
        // A one-element array lets the lambda store the chooser's answer.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> answer[0] = value;

        // The chooser is expected to offer a camera capture first among its initial intents.
        assertTrue(chrome(activity).onShowFileChooser(webView(activity), callback, null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // RESULT_OK with no data counts as a camera shot and is answered with the URI the camera
        // intent was given as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), answer[0][0]);

        chrome(activity).onShowFileChooser(webView(activity), callback, null);
        // A cancel still answers the page, with an empty array rather than null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer[0].length);

        // A picked file is read by the device's WebView, which Robolectric lacks: a stand-in for it.
        Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        // The proxy answers any Statics call with the data URI of its second argument, the result
        // intent; this is the value FileChooserParams.parseResult(resultCode, intent) then
        // returns.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> new Uri[]{((Intent) args[1]).getData()});
        // Every provider method returns the Statics proxy, so getStatics() yields it.
        provider.set(null, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics));
        try {
            Uri picked = Uri.parse("content://media/external/images/1");
            chrome(activity).onShowFileChooser(webView(activity), callback, null);
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, answer[0][0]);
        } finally {
            // Resetting the static field keeps the proxy out of later tests in the same process.
            provider.set(null, null);
        }
    }

    @Test
    public void alertDialogAnswersThePageAndWindowCloseActsAsBack() {
        MainActivity activity = start(launcher());
        boolean[] confirmed = new boolean[1];
        // The receiver records whether the page's dialog was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the activity shows its own dialog and answers the JsResult itself.
        assertTrue(chrome(activity).onJsAlert(webView(activity), activity.MAIN_URL, "saved", result));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("saved", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);

        // This warning is what a page's window.close() call logs; the activity is expected to
        // treat it like back, clearing the history and showing a toast.
        chrome(activity).onConsoleMessage(new ConsoleMessage(
                "Scripts may close only the windows that were opened by it.", "", 1, ConsoleMessage.MessageLevel.WARNING));
        assertTrue(shadowOf(webView(activity)).wasClearHistoryCalled());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void fullscreenViewCoversTheScreenUntilHidden() {
        MainActivity activity = start(launcher());
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        chrome(activity).onShowCustomView(video, () -> hidden[0] = true);
        // The video's parent is the fullscreen container, which must sit directly in the decor
        // view and fill it.
        ViewGroup container = (ViewGroup) video.getParent();
        assertSame(activity.getWindow().getDecorView(), container.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);

        chrome(activity).onHideCustomView();
        // Hiding detaches the container and calls the callback that WebView passed in.
        assertNull(container.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void appCloseFinishesTheActivity() throws Exception {
        MainActivity activity = start(launcher());
        // appClose on the bridge is expected to finish the activity.
        bridge(activity, "appClose");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckFindsNoneAndTheWebViewFollowsPauseAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        idle();
        shadowOf(controller.get()).clearNextStartedActivities();
        // After a pause and resume, no activity is expected to start for result and the activity
        // stays open, while the WebView's own onPause and onResume must have been called.
        controller.pause().resume();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        assertFalse(controller.get().isFinishing());
        assertTrue(shadowOf(webView(controller.get())).wasOnPauseCalled());
        assertTrue(shadowOf(webView(controller.get())).wasOnResumeCalled());
    }

    @Test
    public void pageFinishedAsksForHtmlAndCookiesAreReadByHost() throws Exception {
        MainActivity activity = start(launcher());
        // When a MAIN_URL page finishes, the activity is expected to load a javascript: URL that
        // calls window.android.getHtml, hide the loader and set a white status bar.
        client(activity).onPageFinished(webView(activity), activity.MAIN_URL);
        assertTrue(lastUrl(activity).startsWith("javascript:window.android.getHtml("));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_loader).getVisibility());
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());

        // A cookie set for a host is read back for another path on that host, and a host with no
        // cookies gives null.
        CookieManager.getInstance().setCookie("https://app.example/", "sid=42");
        assertEquals("sid=42", activity.getCookieFromAppCookieManager("https://app.example/page"));
        assertNull(activity.getCookieFromAppCookieManager("https://other.example/"));
    }
}
