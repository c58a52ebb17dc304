package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.LoginActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.activity.SplashActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher's splash routes to login or main, keeps app deep links and swallows Back. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private Intent launch(String link) {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The package manager's launch intent makes the splash start exactly as the launcher would
        // start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) {
            // Uri.encode keeps the link's own "?", "&" and "=" inside the url parameter; for
            // example, "?id=7" does not become a second query parameter of the qss URI.
            intent.setData(Uri.parse("qss://open?url=" + Uri.encode(link)));
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Back during the splash is ignored: the activity keeps running.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(false, splash.isFinishing());
        // Nothing has started after 900 ms, and the next activity has started by 1000 ms. peek
        // leaves the queue untouched for the final get.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionLoginLoadsItsPage() {
        Intent next = launch(null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The intent the splash started is used to build LoginActivity, so the login page is
        // checked as it would really open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        WebView webView = login.findViewById(R.id.x5WebView);
        assertEquals(MyApplication.appUrl + "/app/page/login/login.html",
                shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
    }

    @Test
    public void logoutFlagSendsToLoginAtOnceAndIsRemoved() {
        CacheUtil.saveSessionid("s1");
        CacheUtil.setString("logout_flag", "1");
        // No looper idling here: with the flag set, login is started during setup itself, and the
        // flag is removed from the cache.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(CacheUtil.getString("logout_flag"));
    }

    @Test
    public void appDeepLinkIsOpenedByMainAndForeignOneDropped() {
        CacheUtil.saveSessionid("s1");
        // With a session, an app page link goes to MainActivity first.
        Intent next = launch(MyApplication.appUrl + "/app/page/mall/detail.html?id=7");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity is expected to open the carried link in HtmlActivity on start and then
        // clear "open_url", so the link opens only once.
        Intent html = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        assertEquals(MyApplication.appUrl + "/app/page/mall/detail.html?id=7", html.getStringExtra("htmlUrl"));
        assertNull(CacheUtil.getString("open_url"));

        // A link outside MyApplication.appUrl still leads to MainActivity, but nothing is kept in
        // "open_url" for it to open.
        next = launch("https://elsewhere.example/page.html");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(CacheUtil.getString("open_url"));
    }
}
