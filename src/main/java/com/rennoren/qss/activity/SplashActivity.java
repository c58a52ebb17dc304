/*
 * Startup screen that picks a destination on each resume. After a logout it goes straight to
 * login; with no cached session id it goes to login after a one-second delay; otherwise it goes to
 * the main screen after the same delay. Pending jumps live on a Handler and are dropped in
 * onPause, so leaving and returning reschedules them. When opened with a link whose url query
 * parameter points into the app, that url is cached under "open_url" before the main screen
 * starts.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;

public class SplashActivity extends BaseWebViewActivity {

    /**
     * When true, onResume opens a local test page in HtmlActivity instead of the normal routing.
     */
    private boolean isDebug = false;

    // 设置欢迎界面等待时间（毫秒）
    private final int SPLASH_DISPLAY_LENGHT = 1000;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 设置状态栏颜色
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        StatusUtil.setUseStatusBarColor(this, 0x00000000, 0x33000000);
        StatusUtil.setSystemStatus(this, true, true);

        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        if(isDebug){
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("htmlUrl","file:///android_asset/webtest/index.html");
            startActivity(intent);
        }
        else {

            // The flag is removed before leaving, so the immediate login jump happens only once
            // per logout.
            Object obj = CacheUtil.getString("logout_flag");
            if (obj != null) {
                CacheUtil.remove("logout_flag");
                gotoLogin();
            } else {
                if (CacheUtil.getSessionid() == null) {
                    handler.postDelayed(()->{gotoLogin();}, SPLASH_DISPLAY_LENGHT);
                }
                else{
                    handler.postDelayed(()->{gotoMain();}, SPLASH_DISPLAY_LENGHT);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开启动页时取消还没执行的跳转，onResume会重新安排
        handler.removeCallbacksAndMessages(null);
    }

    private void gotoLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);//淡入淡出切换动画
    }

    private void gotoMain(){
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        //用于处理通过其他APP跳转运行的APP进入打开的URL参数
        Uri uri = this.getIntent().getData();
        if(uri!=null){
            String url = uri.getQueryParameter("url");
            if(url!=null && isAppUrl(url)){
                //缓存
                CacheUtil.setString("open_url", url);
            }
        }

        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);//淡入淡出切换动画
    }

    private boolean isAppUrl(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        // A url with neither scheme nor host, such as "/app/page/x.html", is treated as relative
        // to the app and accepted.
        if (scheme == null && host == null) {
            return true;
        }
        // Other schemes such as tel are rejected, and an http or https link is accepted only when
        // its host matches the host of MyApplication.appUrl, ignoring case.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        String appHost = Uri.parse(MyApplication.appUrl).getHost();
        return host != null && host.equalsIgnoreCase(appHost);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows every back key event, so back cannot leave the splash screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public String getWebViewUrl() {
        return MyApplication.appUrl + "/app/page/login/login.html";
    }
}
