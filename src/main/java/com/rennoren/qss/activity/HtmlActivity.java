/*
 * Shows a web page whose address comes from the "htmlUrl" extra. isOpenNewPage routes each link:
 * some stay in the same WebView, tel: links dial, login.html opens LoginActivity, and everything
 * else opens a new HtmlActivity on top of this one. Each page load is guarded by a 5-second Timer
 * that onPageStarted starts and onPageFinished cancels. When the Timer fires, it posts to mHandler
 * on the main thread, which reloads the page up to 3 times while progress is below 100. Results
 * from other activities are pushed back into the page with callJS as JavaScript calls, and a URL
 * containing "noback" disables both swipe-back and the back key.
 */
package com.rennoren.qss.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.rennoren.framework.util.JSONUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.webview.BaseWebViewActivity;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.R;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * APP外部浏览网页
 */
public class HtmlActivity extends BaseWebViewActivity {
    /**
     * A result with this request code carries a Map under "result", which is forwarded to the page
     * as a JSON object.
     */
    private static final int REQUEST_CODE_REAL = 1000;
    private static final long TIME_OUT = 5000;          //5秒钟超时
    /**
     * This shares the value 1002 with the request code checked in onActivityResult, but the two
     * never meet: one is a Handler message type and the other is an activity request code.
     */
    private static final int MSG_PAGE_TIMEOUT = 1002;    //超时消息
    private Timer mTimer;

    /**
     * This counter is only ever incremented, so the limit of 3 reloads applies to the whole life
     * of the activity, not to each page.
     */
    private int retryCount = 0;//超时重试次数

    private AVLoadingIndicatorView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        loadingView = findViewById(R.id.loadingView);
        loadingView.setIndicator("BallClipRotateMultipleIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.mainColor));
    }

    @Override
    public String getWebViewUrl() {
        // With no extras, htmlUrl keeps whatever value it already had.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            htmlUrl = extras.getString("htmlUrl");
        }
        // A "noback" marker anywhere in the URL turns off swipe-back here, and onKeyUp also blocks
        // the back key for it.
        if (htmlUrl != null && htmlUrl.indexOf("noback") != -1) {
            setSwipeBackEnable(false);
        }
        return htmlUrl;
    }

    @Override
    public JSFunctionInterface getJSFunciton() {
        return new JSFunctionImpl(this);
    }

    @Override
    public boolean isOpenNewPage(WebView webView, String url) {
        // The page's own URL, or any URL containing "noopennewpage", loads in the current WebView.
        // This is the only branch that returns false.
        if (url.equals(htmlUrl) || url.indexOf("noopennewpage") != -1) { //当前页面
            webView.loadUrl(url);
            return false;
        } else {
            // "tel:" is matched anywhere in the string, not only as the scheme.
            if (url.indexOf("tel:") != -1) {
                openTel(url);
            } else if (url.indexOf("login.html") != -1) {
                // The login page opens only when this screen shows the local asset index. From any
                // other page, a login.html link is swallowed and nothing happens.
                if (htmlUrl.equals("file:///android_asset/webtest/index.html")) {   //未登录打开登录页面
                    Intent intent = new Intent(HtmlActivity.this, LoginActivity.class);
                    intent.putExtra("htmlUrl", url);
                    startActivity(intent);
                }
            } else {
                // Every other link stacks a new HtmlActivity, so each navigation deepens the back
                // stack by one screen.
                Intent intent = new Intent(HtmlActivity.this, HtmlActivity.class);
                intent.putExtra("htmlUrl", url);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                // JSON.toJSONString turns the result into a quoted, escaped JavaScript string
                // literal, so abc becomes uploadVideoCallbackAndroid("abc").
                callJS("uploadVideoCallbackAndroid(" + JSON.toJSONString(result) + ")");
            }
        } else if (requestCode == REQUEST_CODE_REAL && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            Map map = (Map) bundle.get("result");
            // The Map is converted to a JSON object literal and passed unquoted as the callback
            // argument.
            String json = JSONUtil.map2Json(map).toJSONString();
            callJS("alipayRealCallback(" + json + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadingView.show();

        // Cancelling the previous Timer keeps an earlier page's timeout from firing during the new
        // load.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_PAGE_TIMEOUT;
                mHandler.sendMessage(message);

                // The task runs on the Timer's own thread, which is why it signals through
                // mHandler instead of touching the WebView directly.
                mTimer.cancel();
                mTimer.purge();
            }
        };
        // The task fires once, 5000 ms after the page starts, unless onPageFinished or onDestroy
        // cancels it first.
        mTimer.schedule(mTimerTask, TIME_OUT);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The indicator is hidden only at full progress, so a stalled load keeps it visible.
        if (newProgress == 100) {
            loadingView.hide();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }


    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending timeout from posting a reload after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * The no-argument Handler binds to the thread that builds this field, which is the main thread
     * during activity creation, so reload runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PAGE_TIMEOUT) {
                // 最多重新加载3次
                if (x5WebView != null && x5WebView.getProgress() < 100 && retryCount < 3) {
                    retryCount++;
                    if (retryCount >= 3) {
                        MessageUtil.toast("网络超时,重新加载中...");
                    }
                    x5WebView.reload();
                }
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
            // On a "noback" page the back key-up is consumed, so neither the WebView nor the
            // activity sees it.
            if (htmlUrl != null && htmlUrl.indexOf("noback") != -1) { //无后退
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Binds the shared JavaScript bridge to this activity and to the x5WebView it holds at
     * construction time. getJSFunciton builds a new instance on every call.
     */
    class JSFunctionImpl extends AppJSFunctionImpl {
        public JSFunctionImpl(Activity activity) {
            super(activity, x5WebView);
        }
    }
}
