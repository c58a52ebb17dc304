/*
 * Robolectric tests for HtmlActivity: URL loading and link routing in its WebViewClient, Back
 * handling, lifecycle scripts, the reload limit and results passed back to an earlier page. The
 * static helpers are shared with the other bridge tests. open builds the activity with an htmlUrl
 * extra. web unwraps the page's WebView to the platform WebView that Robolectric shadows, and
 * lastJs reads the last script that view evaluated.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.rennoren.framework.webview.DefaultJSFunctionImpl;
import com.rennoren.qss.activity.HtmlActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The in-app browser loads, routes links, handles Back and talks to its page. */
@RunWith(RobolectricTestRunner.class)
public class HtmlActivityTest {
    private static final String URL = "http://127.0.0.1:18080/app/page/a.html";

    /**
     * setup() drives create through resume and visible, so the URL has been loaded on return.
     */
    static ActivityController<HtmlActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("htmlUrl", url);
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup();
    }

    static android.webkit.WebView web(Activity activity) {
        // Unwraps the com.tencent.smtt WebView to the platform WebView, so Robolectric's WebView
        // shadow can be used.
        return (android.webkit.WebView) ((WebView) activity.findViewById(R.id.x5WebView)).getView();
    }

    static String lastJs(Activity activity) {
        return shadowOf(web(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void loadsUrlRoutesLinksAndHonoursNoback() {
        HtmlActivity html = open(URL).get();
        android.webkit.WebView real = web(html);
        WebViewClient client = shadowOf(real).getWebViewClient();
        assertEquals(URL, shadowOf(real).getLastLoadedUrl());
        // The page's own URL and links with noopennewpage load in place: the call returns false
        // and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(real, URL));
        assertFalse(client.shouldOverrideUrlLoading(real, URL + "?noopennewpage"));
        assertEquals(URL + "?noopennewpage", shadowOf(real).getLastLoadedUrl());
        assertNull(shadowOf(html).getNextStartedActivity());

        // A tel: link without CALL_PHONE requests the permission and does not call. Once the
        // permission is granted, the same link starts ACTION_CALL.
        assertTrue(client.shouldOverrideUrlLoading(real, "tel:10086"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(html).getNextStartedActivity().getAction());
        assertNull(shadowOf(html).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(html).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(real, "tel:10086");
        Intent call = shadowOf(html).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:10086", call.getAction() + " " + call.getDataString());

        // Other http links open a new HtmlActivity that carries the link as htmlUrl.
        assertTrue(client.shouldOverrideUrlLoading(real, "http://127.0.0.1:18080/b.html"));
        Intent next = shadowOf(html).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/b.html", next.getStringExtra("htmlUrl"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // ?noback makes Back do nothing, while the plain page finishes.
        HtmlActivity noBack = open(URL + "?noback").get();
        noBack.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(noBack.isFinishing());
        html.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(html.isFinishing());
    }

    @Test
    public void pageGetsLifecycleCallsStoredScriptOnceAndAtMostThreeReloads() throws Exception {
        ActivityController<HtmlActivity> controller = open(URL);
        HtmlActivity html = controller.get();
        android.webkit.WebView real = web(html);
        // onPageStarted calls the page's started().
        shadowOf(real).getWebViewClient().onPageStarted(real, URL, null);
        assertEquals("javascript:started()", lastJs(html));
        // callJS with true stores the script instead of running it now.
        html.callJS("stored()", true);
        assertEquals("javascript:started()", lastJs(html));
        // The next finish runs the stored script in place of finished(), and only once: the
        // following finish calls finished() again.
        shadowOf(real).getWebViewClient().onPageFinished(real, URL);
        assertEquals("javascript:stored()", lastJs(html));
        shadowOf(real).getWebViewClient().onPageFinished(real, URL);
        assertEquals("javascript:finished()", lastJs(html));
        // Pause and stop call deinit().
        controller.pause().stop();
        assertEquals("javascript:deinit()", lastJs(html));

        // mHandler is private, so reflection reaches it. Four 1002 messages, each followed by
        // idling, yield only three reloads.
        Field timeout = HtmlActivity.class.getDeclaredField("mHandler");
        timeout.setAccessible(true);
        for (int k = 0; k < 4; k++) {
            ((Handler) timeout.get(html)).sendEmptyMessage(1002);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, shadowOf(real).getReloadInvocations());
    }

    @Test
    public void previousPageGetsGoBackCallbackAndScanResult() {
        ActivityController<HtmlActivity> first = open(URL);
        // goBack on the second page targets the earlier page with callback cb and its data.
        HtmlActivity second = open(URL + "?b").get();
        ((DefaultJSFunctionImpl) shadowOf(web(second)).getJavascriptInterface("Android"))
                .goBack("{\"call_function\":\"cb\",\"data\":\"it's \\\"q\\\"\"}");
        // On resume the first page calls cb with the data single-quoted: the apostrophe gets a
        // backslash and the double quotes stay escaped.
        first.pause().resume();
        assertEquals("javascript:cb('it\\'s \\\"q\\\"')", lastJs(first.get()));
        // The callback is used once; the next resume calls init() instead.
        first.pause().resume();
        assertEquals("javascript:init()", lastJs(first.get()));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((DefaultJSFunctionImpl) shadowOf(web(first.get())).getJavascriptInterface("Android")).scan();
        Intent scan = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        shadowOf(first.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "a'b\nc"));
        // Scan text is single-quoted with quotes escaped and each \n or \r turned into a space, so
        // a\r\nb becomes 'a  b' with two spaces.
        assertEquals("javascript:scanCallback('a\\'b c')", lastJs(first.get()));
        shadowOf(first.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "a\r\nb"));
        assertEquals("javascript:scanCallback('a  b')", lastJs(first.get()));
    }
}
