/*
 * Robolectric tests for MainActivity's five-tab pager, each tab a MyFragment holding its own web
 * view. setUp stores a session and builds the activity. The helpers reach a tab's fragment and
 * platform WebView through the pager adapter, tap a tab's RadioButton, call a bridge method by
 * reflection and find a tab's BadgeView. Each helper that acts drains the main looper so the
 * result is visible at once. The tests cover page loading and tab styling, the changeTab, setBadge
 * and hideLoading bridge calls, link routing, reloading after a timeout, and the double Back
 * press.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rennoren.framework.ui.BadgeView;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.fragment.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The main screen's five tabs, tab taps, JS changeTab/setBadge/hideLoading, links, timeout reload and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Page paths in tab order; a tab's URL is MyApplication.appUrl + "/app/page/" + entry +
     * ".html".
     */
    private static final String[] PAGES = {"index/index", "mall/mall", "topic/topic", "task/task", "my/my"};
    /**
     * TABS, ICONS_ON and ICONS are parallel arrays indexed by tab position 0 to 4.
     */
    private static final int[] TABS = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};
    private static final int[] ICONS_ON = {R.mipmap.tab01_on, R.mipmap.tab02_on, R.mipmap.tab03_on, R.mipmap.tab04_on, R.mipmap.tab05_on};
    private static final int[] ICONS = {R.mipmap.tab01, R.mipmap.tab02, R.mipmap.tab03, R.mipmap.tab04, R.mipmap.tab05};

    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Saved before the activity is built, so MainActivity starts with a session present.
        CacheUtil.saveSessionid("s1");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        pager = main.findViewById(R.id.viewPager);
    }

    private MyFragment fragment(int i) {
        // The fragment for tab i is taken from the pager's adapter, and its x5WebView field is
        // read directly.
        return (MyFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    private android.webkit.WebView web(int i) {
        return (android.webkit.WebView) fragment(i).x5WebView.getView();
    }

    private void tap(int i) {
        // Taps the tab's radio button, then idles the looper so the page switch and any posted
        // loading have run.
        main.findViewById(TABS[i]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void js(int i, String name, String... arg) throws Exception {
        Object bridge = shadowOf(web(i)).getJavascriptInterface("Android");
        // With no argument the zero-parameter method is looked up, otherwise the one-String
        // overload; a misspelt name throws NoSuchMethodException.
        Method m = arg.length == 0 ? bridge.getClass().getMethod(name) : bridge.getClass().getMethod(name, String.class);
        // Page script can only reach methods carrying @JavascriptInterface, so a bridge method
        // without it fails here even though reflection could still call it.
        assertNotNull(m.getAnnotation(JavascriptInterface.class));
        m.setAccessible(true);
        // The cast passes arg as the varargs array itself: an empty array for no-argument methods,
        // or one String.
        m.invoke(bridge, (Object[]) arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BadgeView badge(int id) {
        // The badge is expected to be a sibling of the view with the given id in the same parent;
        // the first BadgeView child found is returned, and having none fails the test.
        ViewGroup frame = (ViewGroup) main.findViewById(id).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    @Test
    public void tabsLoadPagesAndTapsSwitchPageIconAndColour() {
        int on = main.getColor(R.color.mainColor);
        int off = main.getColor(R.color.secondColor);
        // The order 1, 2, 3, 4, 0 visits every tab and ends by returning to tab 0, so switching
        // back to a tab that was left is checked too.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            tap(i);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(MyApplication.appUrl + "/app/page/" + PAGES[i] + ".html", shadowOf(web(i)).getLastLoadedUrl());
            for (int t = 0; t < 5; t++) {
                RadioButton rb = main.findViewById(TABS[t]);
                // Index 1 of the relative compound drawables is the top one; only the current tab
                // shows its "on" icon and mainColor text.
                assertEquals(t == i ? ICONS_ON[t] : ICONS[t], shadowOf(rb.getCompoundDrawablesRelative()[1]).getCreatedFromResId());
                assertEquals(t == i ? on : off, rb.getCurrentTextColor());
            }
        }
        // Tab 0 is already current here; three more taps leave its page unreloaded and the fourth
        // reloads it exactly once.
        for (int k = 0; k < 3; k++) {
            tap(0);
        }
        assertEquals(0, shadowOf(web(0)).getReloadInvocations());
        tap(0);
        assertEquals(1, shadowOf(web(0)).getReloadInvocations());
    }

    @Test
    public void changeTabFromPageSwitchesAndCallsInit() throws Exception {
        tap(1);
        // Both target pages are reported finished first, the state in which changeTab is expected
        // to evaluate init on the page it switches to.
        shadowOf(web(2)).getWebViewClient().onPageFinished(web(2), shadowOf(web(2)).getLastLoadedUrl());
        shadowOf(web(1)).getWebViewClient().onPageFinished(web(1), shadowOf(web(1)).getLastLoadedUrl());
        // index is zero-based, so 2 selects the third tab (rb3); param is handed on to that page
        // as init({"param":"p1"}).
        js(1, "changeTab", "{\"index\":2,\"param\":\"p1\"}");
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getColor(R.color.mainColor), ((RadioButton) main.findViewById(R.id.rb3)).getCurrentTextColor());
        assertEquals("javascript:init({\"param\":\"p1\"})", shadowOf(web(2)).getLastEvaluatedJavascript());
        // Without a param the target page gets init() with no argument.
        js(2, "changeTab", "{\"index\":1}");
        assertEquals(1, pager.getCurrentItem());
        assertEquals("javascript:init()", shadowOf(web(1)).getLastEvaluatedJavascript());
    }

    @Test
    public void setBadgeAndHideLoadingFromPage() throws Exception {
        // With no index the badge of the first tab is set.
        js(0, "setBadge", "{\"num\":5}");
        assertEquals(View.VISIBLE, badge(R.id.badge1).getVisibility());
        assertEquals("5", badge(R.id.badge1).getText().toString());
        // 150 is shown as "99+", the cap for counts above 99.
        js(0, "setBadge", "{\"index\":2,\"num\":150}");
        assertEquals(View.VISIBLE, badge(R.id.badge3).getVisibility());
        assertEquals("99+", badge(R.id.badge3).getText().toString());
        // The call comes from tab 1's page yet still hides badge3, so index picks the tab, not the
        // calling page; badge1 keeps showing.
        js(1, "setBadge", "{\"index\":2,\"num\":0}");
        assertEquals(View.GONE, badge(R.id.badge3).getVisibility());
        assertEquals(View.VISIBLE, badge(R.id.badge1).getVisibility());

        View loading = fragment(0).getView().findViewById(R.id.loadingView);
        // onPageStarted shows the fragment's loading view; the page's hideLoading call is expected
        // to hide it.
        shadowOf(web(0)).getWebViewClient().onPageStarted(web(0), shadowOf(web(0)).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        js(0, "hideLoading");
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void linksOpenHtmlAndTelCalls() {
        String own = shadowOf(web(0)).getLastLoadedUrl();
        String other = MyApplication.appUrl + "/app/page/mall/detail.html?id=1";
        // A different app page is not loaded in the tab; it opens HtmlActivity with the URL in
        // "htmlUrl".
        assertTrue(shadowOf(web(0)).getWebViewClient().shouldOverrideUrlLoading(web(0), other));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("htmlUrl"));

        // With CALL_PHONE granted, a tel: link is expected to start ACTION_CALL directly, with the
        // same tel: URI as data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(shadowOf(web(0)).getWebViewClient().shouldOverrideUrlLoading(web(0), "tel:10086"));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:10086", next.getDataString());
        // Neither link replaced the page the tab had loaded.
        assertEquals(own, shadowOf(web(0)).getLastLoadedUrl());
    }

    @Test
    public void pageStillLoadingAfterFiveSecondsIsReloaded() throws Exception {
        // Tab 1's page starts and finishes normally; the end of the test checks it is never
        // reloaded.
        shadowOf(web(1)).getWebViewClient().onPageStarted(web(1), shadowOf(web(1)).getLastLoadedUrl(), null);
        shadowOf(web(1)).getWebViewClient().onPageFinished(web(1), shadowOf(web(1)).getLastLoadedUrl());
        long start = System.currentTimeMillis();
        // Each round starts tab 0's page without a matching finish and waits for reload number k.
        // TestServer.await sleeps in real time, so this takes real seconds.
        for (int k = 1; k <= 3; k++) {
            assertNull(ShadowToast.getTextOfLatestToast());
            shadowOf(web(0)).getWebViewClient().onPageStarted(web(0), shadowOf(web(0)).getLastLoadedUrl(), null);
            int reloads = k;
            TestServer.await(() -> shadowOf(web(0)).getReloadInvocations() == reloads);
            // The bound allows some slack below five seconds per round: for example, the third
            // reload must come more than 13,500 ms after start.
            assertTrue(System.currentTimeMillis() - start > 4500 * k);
        }
        assertEquals("网络超时,重新加载中...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(web(1)).getReloadInvocations());
    }

    @Test
    public void backTwiceGoesHome() {
        // A DOWN and UP pair makes one Back press; the first press starts nothing and does not
        // finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(false, main.isFinishing());
        // The second press is expected to send the user to the home screen (ACTION_MAIN with
        // CATEGORY_HOME) rather than finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
