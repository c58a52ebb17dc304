/*
 * Robolectric tests that drive LoginActivity's page bridge directly, without running page script.
 * open builds the activity and unwraps the platform WebView from the x5WebView wrapper. login
 * calls the "Android" interface's login with a JSON body, then drains the main looper so posted
 * work has run before any assertion. The first test needs TestServer answering at
 * BaseApplication.serverUrl. It checks the "ok"/"err" answers, the cached session id and the toast
 * for an accepted login, a refused login and an unreachable server. The second test checks how the
 * WebViewClient routes links.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.LoginActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Login through the bridge keeps the session, reports refusals and no answer, and routes links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;
    /**
     * The platform WebView behind the wrapper; Robolectric's WebView shadow works on it, so both
     * the interface lookup and the WebViewClient are reached through it.
     */
    private android.webkit.WebView real;

    private void open() {
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        real = (android.webkit.WebView) ((WebView) login.findViewById(R.id.x5WebView)).getView();
    }

    private String login(String password) {
        // The bridge is looked up under "Android", the name the page's script calls it by.
        AppJSFunctionImpl bridge = (AppJSFunctionImpl) shadowOf(real).getJavascriptInterface("Android");
        // Only the password varies between calls; the mobile number is fixed and the code field is
        // left empty.
        String answer = bridge.login("{\"mobile\":\"13800000000\",\"password\":\"" + password + "\",\"code\":\"\"}");
        // Runs work the bridge posted to the main thread, such as a toast or a session write,
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void loginKeepsSessionOrToastsRefusalAndNoAnswer() throws Exception {
        TestServer.start();
        open();
        // No session at the start, so the assertNotNull after the login shows that the login
        // itself stored one.
        assertNull(CacheUtil.getSessionid());
        assertEquals("ok", login("e10adc3949ba59abbe56e057f20f883e"));
        assertNotNull(CacheUtil.getSessionid());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Clearing the session first means the later assertNull proves the refused login wrote
        // none.
        CacheUtil.removeSessionid();
        assertEquals("err", login("wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(CacheUtil.getSessionid());

        String serverUrl = BaseApplication.serverUrl;
        // Port 0 gets a free port from the system, and closing the socket at the end of the try
        // leaves nothing listening there, so the next login finds no server.
        try (ServerSocket socket = new ServerSocket(0)) {
            BaseApplication.serverUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            assertEquals("err", login("e10adc3949ba59abbe56e057f20f883e"));
        } finally {
            // serverUrl is a shared static, so it is restored in finally even when the assertion
            // fails; otherwise later logins would keep hitting the dead port.
            BaseApplication.serverUrl = serverUrl;
        }
        assertEquals("请检查网络后再试", ShadowToast.getTextOfLatestToast());
        assertNull(CacheUtil.getSessionid());
    }

    @Test
    public void indexLinkOpensMainOtherLinksOpenHtml() {
        open();
        String other = MyApplication.appUrl + "/app/page/login/register.html";
        // A true return means the app handles the link itself; the index page is expected to start
        // MainActivity.
        assertTrue(shadowOf(real).getWebViewClient().shouldOverrideUrlLoading(real, MyApplication.appUrl + "/app/page/index/index.html"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Any other app page is expected to open HtmlActivity, with the full URL in the "htmlUrl"
        // extra.
        assertTrue(shadowOf(real).getWebViewClient().shouldOverrideUrlLoading(real, other));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("htmlUrl"));
    }
}
