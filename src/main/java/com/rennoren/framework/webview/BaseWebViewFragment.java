/*
 * Fragment version of the web view activity. onCreateView inflates the layout, keeps the host
 * activity and loads the subclass URL with a JS interface named Android, which subclasses must
 * supply. Every callJS overload here checks isFinished, so calls run only after onPageFinished.
 * The isStore overload saves a script per URL for onPageFinished to run, and the other overloads
 * drop calls made while the page is loading. Data handed over through CacheUtil is delivered on
 * resume through the storing overload, and deinit() is sent on stop.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.R;
import com.rennoren.framework.util.CacheUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public abstract class BaseWebViewFragment extends Fragment implements WebViewInterface,
        WebViewClientInterface, WebChromeClientInterface{
    public WebView x5WebView;

    public String htmlUrl = "";
    protected final static int WRITE_EXTERNAL_STORAGE_CODE = 1;
    protected final static int CALL_PHONE_CODE = 2;
    protected final static int READ_EXTERNAL_STORAGE_CODE = 3;
    protected final static int CAMERA = 4;
    public boolean isFinished = false;
    protected int REQUEST_CODE_SCAN = 1001;//二维码扫描
    /**
     * The host activity, captured in onCreateView; callJS and openTel use it, so they need the
     * view to exist first.
     */
    FragmentActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initWebView then makes the WebView background transparent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_html, null);
        // Must be set before initWebView, which passes it to loadDefaultConfig.
        activity = getActivity();
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initWebView(view);
        return view;
    }

    /**
     * 页面恢复时执行上一页面传递的回调
     */
    @Override
    public void onResume() {
        super.onResume();
        if(x5WebView != null){

            String nettData = CacheUtil.getNextPageData();
            if(nettData != null){
                JSONObject obj = JSON.parseObject(nettData);
                String call_function = obj.getString("call_function");
                String data = obj.getString("data");
                CacheUtil.removeNextPageData();

                // data is escaped as in the activity. While the page is still loading, the call is
                // stored and runs when it finishes. Unlike the activity, init() is not called here.
                callJS(call_function + "('" + BaseWebViewActivity.escapeJsString(data) + "')", true);
            }
        }
    }

    /**
     * 初始化WebView元素
     */
    protected void initWebView(View view){
        x5WebView = view.findViewById(R.id.x5WebView);
        // Always transparent, unlike the activity, which picks a colour by package name and URL.
        x5WebView.setBackgroundColor(Color.TRANSPARENT);
        htmlUrl = getWebViewUrl();
        x5WebView.loadUrl(htmlUrl);
        WebViewUtil.loadDefaultConfig(x5WebView,activity,this,this);
        x5WebView.addJavascriptInterface(getJSFunciton(),"Android");
    }

    /**页面开始加载时触发
     * @param view
     * @param url URL地址
     * @param bitmap
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        isFinished = false;
        // callJS waits for the finished page, so started() is run directly.
        x5WebView.evaluateJavascript("javascript:started()", value -> {});
    }

    /**页面加载完成后出发
     * @param view
     * @param url URL地址
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        isFinished = true;
        // Runs finished(), then any script stored for this URL while the page was loading.
        callJS("finished()");

        String key = "script_" + htmlUrl;
        String script = CacheUtil.getString(key);
        if(script != null){
            CacheUtil.remove(key);
            callJS(script);
        }
    }


    /**
     * Subclasses must supply the bridge object that pages see as Android.
     */
    public abstract JSFunctionInterface getJSFunciton();


    /**
     * Runs now if the page is loaded. Otherwise it stores the script under script_ plus htmlUrl
     * when isStore is true, and drops it when isStore is false.
     */
    public void callJS(final String jsFunction,boolean isStore){
        if(isFinished){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String code = "javascript:" + jsFunction;
                    x5WebView.evaluateJavascript(code, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }else if(isStore){
            CacheUtil.setString("script_" + htmlUrl, jsFunction);
        }
    }


    /**
     * Dropped silently while the page is loading, and so is a deinit() sent from onStop at that
     * time.
     */
    public void callJS(final String jsFunction){
        if(isFinished){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String code = "javascript:" + jsFunction;
                    x5WebView.evaluateJavascript(code, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    /**
     * While the page is loading nothing runs, so callback is not invoked.
     */
    public void callJS(final String jsFunction, final ValueCallback<String> callback){
        if(isFinished){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String code = "javascript:" + jsFunction;
                    x5WebView.evaluateJavascript(code, callback);
                }
            });
        }
    }


    /**申请权限之后会触发回调
     * @param requestCode
     * @param permissions
     * @param results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results){
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }


    /**
     * Same permission flow as the activity. The request is made through the host activity, so the
     * result goes to that activity's onRequestPermissionsResult.
     */
    protected boolean openTel(String url) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},CALL_PHONE_CODE);
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public boolean isOpenNewPage(WebView view, String url){
        // Returns true for every URL; subclasses override this to decide per URL.
        return true;
    }


    @Override
    public void onProgressChanged(WebView webView, int progress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onStop() {
        super.onStop();
        if(x5WebView != null){
            callJS("deinit()");
        }
    }
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Only delegates to Fragment.
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public boolean isMain(){
        // False by default; subclasses return true for a main page.
        return false;
    }

}
