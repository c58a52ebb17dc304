/*
 * Shows a web page in a swipe-back activity and links it to native code. onCreate loads the URL
 * from getWebViewUrl and registers a JS interface named Android. The lifecycle and page callbacks
 * then run fixed JS functions in the page: init on resume, started and finished during loading,
 * and deinit on stop. Data handed over from the previous page is read from CacheUtil on resume and
 * passed, escaped, to a named JS function. isFinished tracks whether loading has finished. While
 * it is false, the isStore overload of callJS saves a script under a key built from htmlUrl, and
 * onPageFinished runs that script and removes it.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;
import com.rennoren.framework.statusbar.AndroidBug5497Workaround;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.MessageUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 抽象类型的WebView
 */
public abstract class BaseWebViewActivity extends SwipeBackActivity implements WebViewInterface,WebViewClientInterface,WebChromeClientInterface{

    /**
     * Set in initWebView from the layout and null until then, which is why onResume and onStop
     * check it.
     */
    protected WebView x5WebView;

    /**
     * The URL loaded by initWebView; it is also part of the cache key for stored scripts, so
     * pending scripts are kept per URL.
     */
    protected String htmlUrl = "";
    /**
     * True from onPageFinished until the next onPageStarted; in this class only the isStore
     * overload of callJS checks it.
     */
    public boolean isFinished = false;
    protected final static int WRITE_EXTERNAL_STORAGE_CODE = 1;
    protected final static int CALL_PHONE_CODE = 2;
    protected final static int READ_EXTERNAL_STORAGE_CODE = 3;
    protected final static int CAMERA = 4;
    /**
     * Request code that onActivityResult matches to recognise a QR scan result.
     */
    protected int REQUEST_CODE_SCAN = 1001;//二维码扫描

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_html);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Must run after setContentView, because initWebView looks up the WebView in that layout.
        initWebView();
        StatusUtil.setUseStatusBarColor(this, 0, Color.parseColor("#FF0000"));
        StatusUtil.setSystemStatus(this, true, true);
        AndroidBug5497Workaround.assistActivity(this);
    }

    /**
     * 每次页面恢复时调用init函数，并执行上一页面传递的回调
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(x5WebView != null){
            // Sent on every resume, including the first one right after onCreate, when the page
            // may still be loading.
            callJS("init()");

            // The handed-over data is read as a JSON object with call_function and data, and it is
            // removed before the call so that it runs only once.
            String nettData = CacheUtil.getNextPageData();
            if(nettData != null){
                JSONObject obj = JSON.parseObject(nettData);
                String call_function = obj.getString("call_function");
                String data = obj.getString("data");
                CacheUtil.removeNextPageData();

                // Only data is escaped, not the function name. Example: call_function showList and
                // data a'b give showList('a\'b'). A null data value becomes showList('null').
                callJS(call_function + "('" + escapeJsString(data) + "')");
            }
        }
    }
    /**
     * 转义后放入单引号JS字符串字面量
     */
    static String escapeJsString(String s){
        // Null is passed back unchanged, so a caller that concatenates the result gets the text
        // null.
        if(s == null){
            return null;
        }
        // Allows 16 spare chars because most characters are copied as they are and each escape
        // adds only one to five.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for(int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch (c){
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become unicode escapes so that a value such as </script> cannot
                // close an enclosing script element. U+2028 and U+2029 are escaped because older
                // JS engines treat them as line ends inside string literals.
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default:
                    if(c < 0x20){
                        sb.append(String.format("\\u%04X", (int) c));
                    }else{
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 初始化WebView元素
     */
    protected void initWebView(){
        x5WebView = findViewById(R.id.x5WebView);
        // Apps whose package name contains syd get a fixed background colour. A file: URL then
        // overrides it with white, because that check runs second.
        if(BaseApplication.packageName.indexOf("syd")!=-1){
            x5WebView.setBackgroundColor(Color.parseColor("#093C6F"));
        }
        htmlUrl = getWebViewUrl();
        if(htmlUrl.startsWith("file:")){
            x5WebView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        x5WebView.loadUrl(htmlUrl);
        WebViewUtil.loadDefaultConfig(x5WebView,this,this,this);
        // Page scripts reach the object from getJSFunciton as window.Android; subclasses override
        // getJSFunciton to expose a different bridge.
        x5WebView.addJavascriptInterface(getJSFunciton(),"Android");
    }

    /**
     * Default bridge, bound to this activity.
     */
    public JSFunctionInterface getJSFunciton(){
        return new DefaultJSFunctionImpl(this);
    }
    /**获取WebView中的Title
     * @param title 返回的WebView的标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Only non-blank titles that do not contain .html pass this check.
        if(title!=null && title.trim().length()>0 && title.indexOf(".html")==-1){
        }
    }

    /**页面开始加载时触发
     * @param view
     * @param url URL地址
     * @param bitmap
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // Marks the new page as loading, so isStore calls from here on are saved instead of run.
        isFinished = false;
        // Uses the plain overload, which runs whatever the load state.
        callJS("started()");
    }

    /**页面加载完成后出发
     * @param view
     * @param url URL地址
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        isFinished = true;
        callJS("finished()");

        // Runs at most one script that callJS saved for this URL while loading, and removes it
        // first so that it runs once.
        String key = "script_" + htmlUrl;
        String script = CacheUtil.getString(key);
        if(script != null){
            CacheUtil.remove(key);
            callJS(script);
        }

    }


    /**
     * Runs jsFunction at once if the page has finished loading. Otherwise it saves jsFunction
     * under script_ plus htmlUrl when isStore is true, and drops it when isStore is false.
     */
    public void callJS(final String jsFunction,boolean isStore){
        if(isFinished){
            // WebView methods must be called on the UI thread, so the call is posted there; the JS
            // result is ignored.
            runOnUiThread(new Runnable() {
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
     * Unlike the isStore overload, it runs even while the page is loading, when the target
     * function may not exist yet.
     */
    public void callJS(final String jsFunction){

        runOnUiThread(new Runnable() {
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

    /**
     * Same as the plain overload, but the JS result is passed to callback.
     */
    public void callJS(final String jsFunction, final ValueCallback<String> callback){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String code = "javascript:" + jsFunction;
                x5WebView.evaluateJavascript(code, callback);
            }
        });
    }

    /**
     * 接收二维码扫描结果，并调用到JS方法scanCallback(content)
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code REQUEST_CODE_SCAN is forwarded to the page.
        if(resultCode == RESULT_OK) { //RESULT_OK = -1
            if(requestCode == REQUEST_CODE_SCAN) {
                if(data == null) return;
                String content = data.getStringExtra("codedContent");
                // Line breaks become spaces; for example, a\r\nb becomes a, two spaces, then b.
                if (content.indexOf("\n")!=-1) {
                    content = content.replaceAll("\n", " ");
                }
                if(content.indexOf("\r")!=-1){
                    content = content.replaceAll("\r"," ");
                }
                // 转义后放入JS字符串字面量
                content = content.replace("\\", "\\\\").replace("'", "\\'");
                // Only backslash and single quote are escaped here. Example: a scan of it's gives
                // scanCallback('it\'s').
                callJS("scanCallback('" + content +  "')");
            }
        }
    }


    /**
     * Hooks for subclasses; they do nothing here.
     */
    protected void setNavLeftButtonImpl(String title){
    }
    protected void setNavRightButtonImpl(String title){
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
     * Takes a tel: URL. If CALL_PHONE is not granted, it only requests the permission with
     * CALL_PHONE_CODE and returns, so nothing dials until it is called again. It returns true in
     * both cases.
     */
    protected boolean openTel(String url) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(BaseWebViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseWebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE},CALL_PHONE_CODE);
            return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the main page, back asks for confirmation, then clears the session id and returns to
        // the first activity. Returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isMain()) {  //主页面按返回键时确认注销当前用户
            MessageUtil.confirm(BaseWebViewActivity.this,"系统通知",  "此操作将注销当前用户,您是否继续?", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CacheUtil.removeSessionid();
                    BaseApplication.backToFirstActivity();
                }
            });
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            // On other pages, back finishes the activity when the key is released.
            finish();
            return false;
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(x5WebView != null){
            // Paired with init() in onResume, so the page gets deinit each time the activity
            // stops.
            callJS("deinit()");
        }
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
    public boolean isMain(){
        // False by default, so back finishes the activity; a main-page subclass returns true to
        // get the logout prompt.
        return false;
    }

}
