/*
 * Loads the login web page from MyApplication.appUrl plus a fixed path and routes its links.
 * index.html goes to MainActivity, and every other link opens in HtmlActivity. Swipe-back is
 * disabled and the back key is consumed, so back cannot close this screen. When a cached session
 * id already exists, MainActivity is started while the URL is being resolved.
 */
package com.rennoren.qss.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;

/**
 * 登录页面
 */
public class LoginActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public String getWebViewUrl() {
        htmlUrl = MyApplication.appUrl+"/app/page/login/login.html";
        // Even with a session id, the login URL is still returned and this activity is not
        // finished, so it stays beneath MainActivity.
        if (CacheUtil.getSessionid() != null) { //查询缓存中是否有登录标识
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        }
        return htmlUrl;
    }

    private void initView() {
        setSwipeBackEnable(false);
    }


    @Override
    public boolean isOpenNewPage(WebView webView, String url) {
        // "index.html" is matched anywhere in the URL. After MainActivity starts, the login
        // activity is left in the stack.
        if (url.indexOf("index.html") != -1) { //跳转到首页
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
            Intent intent = new Intent(LoginActivity.this, HtmlActivity.class);
            intent.putExtra("htmlUrl", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public JSFunctionInterface getJSFunciton() {
        return new JSFunctionImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Consuming the back key at dispatch swallows both the down and the up event, so onKeyDown
        // and onKeyUp never see back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Gives the shared JavaScript bridge this activity and its x5WebView.
     */
    class JSFunctionImpl extends AppJSFunctionImpl {
        public JSFunctionImpl(Activity activity) {
            super(activity, x5WebView);
        }
    }
}
