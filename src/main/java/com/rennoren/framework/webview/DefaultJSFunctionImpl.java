/*
 * Bridges JavaScript in a web page to native Android features such as opening pages, WeChat
 * sharing, caching, QR scanning, maps, image upload and app updates. Most methods take one JSON
 * string, parse it with fastjson, read named fields and pass them on to a util class, using the
 * held activity as the context. Work that touches views is posted with runOnUiThread, because
 * bridge calls arrive off the UI thread. The session token is handed out, and installers are
 * downloaded, only when the URL's host matches the server's host. Methods that need a permission
 * ask for it through HiPermission and run again once the request finishes.
 */
package com.rennoren.framework.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;
import com.rennoren.framework.statusbar.StatusUtil;
import com.rennoren.framework.upload.ImageUploader;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.DeviceUtil;
import com.rennoren.framework.util.FileUtil;
import com.rennoren.framework.util.IOUtil;
import com.rennoren.framework.util.ImageUtil;
import com.rennoren.framework.util.MapUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.NetUtil;
import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.framework.util.StringUtil;
import com.rennoren.framework.util.SystemUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.framework.util.WXUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 默认js交互方法类
 */

public class DefaultJSFunctionImpl implements JSFunctionInterface{

    /**
     * Context for every call: it starts activities, shows toasts, runs UI work and is the target
     * of finish().
     */
    private Activity activity;
    /**
     * Null when built from an activity; when set, scan results go to it and its htmlUrl decides
     * whether the token is exposed.
     */
    private BaseWebViewFragment fragment;

    /**
     * Leaves fragment null, so getSystemInfo only finds a page URL if the activity is a
     * BaseWebViewActivity.
     */
    public DefaultJSFunctionImpl(Activity activity){
        this.activity = activity;
    }
    /**
     * Takes the activity from the fragment at construction time, so the fragment should already be
     * attached when this is built.
     */
    public DefaultJSFunctionImpl(BaseWebViewFragment fragment){
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    /**
       打开浏览器
     */
    @JavascriptInterface
    public void openBrowser(String jsonString) {
        // Expects JSON such as {"url": "..."}; the URL is handed to the system viewer as is.
        JSONObject json = JSONObject.parseObject(jsonString);
        String url = json.getString("url");
        // A missing url field makes this a no-op, with no error reported to the page.
        if(url!=null){
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        }
    }

    /**
       打开页面
     */
    @JavascriptInterface
    public void openWebview(String jsonString) {
        // Opens the URL in the app's own WebViewActivity, passed in the extras htmlUrl and
        // htmlTitle; the title extra is added only when given.
        JSONObject json = JSONObject.parseObject(jsonString);
        String url = json.getString("url");
        String title = json.getString("title");
        if(url!=null){
            Intent it = new Intent(activity, WebViewActivity.class);
            it.putExtra("htmlUrl",url);
            if(title!=null){
                it.putExtra("htmlTitle",title);
            }
            activity.startActivity(it);
        }
    }

    /**
       微信分享
       mode，内容类型，text，img，link
     */
    @JavascriptInterface
    public void shareWX(final String jsonString) {
        final JSONObject json = JSONObject.parseObject(jsonString);

        String mode = json.getString("mode");
        // getIntValue yields 0 when "type" is absent, so the share target defaults to 0.
        final int type = json.getIntValue("type");
        final String content = json.getString("content");

        // The WeChat share calls are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unrecognised or missing mode does nothing; content is the image data, the
                // text or the link URL, depending on mode.
                if("img".equals(mode)){
                    WXUtil.shareImage(type,content);
                }else if("text".equals(mode)){
                    WXUtil.shareText(type,content);
                }else if("link".equals(mode)){
                    // Only the link mode reads these extra fields, and it reads them inside the
                    // UI-thread task from the captured json.
                    String title = json.getString("title");
                    String desc = json.getString("desc");
                    String thumb = json.getString("thumb");
                    WXUtil.shareLink(type,content,title,desc,thumb);
                }
            }
        });
    }

    @JavascriptInterface
    public void shareToFriend(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        // Only the "text" field is forwarded.
        final String text = json.getString("text");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.shareToFriend(activity,text);
            }
        });
    }

    /**
       微信扫码，跳转到微信的二维码扫码
     */
    @JavascriptInterface
    public void wxScan() {
        // Posted to the UI thread so WXUtil can start another activity from the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.scan(activity);
            }
        });
    }

    /**
       打开微信
     */
    @JavascriptInterface
    public void openWX() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WXUtil.open(activity);
            }
        });
    }

    /**
       安装包删除
     */
    @JavascriptInterface
    public void uninstall() {
        // Takes no arguments and acts on the held activity.
        SystemUtil.uninstall(activity);
    }

    /**
       国际化获取文字
     */
    @JavascriptInterface
    public String getLang(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        String lang = json.getString("lang");
        String key = json.getString("key");

        // Lookup is delegated with both the language and the key exactly as given; missing fields
        // are passed on as null.
        return StringUtil.getLangString(activity,lang,key);
    }

    /**
       检查网络情况
       ping后返回yes或no
     */
    @JavascriptInterface
    public String getNetwork(String jsonString) {
        // The argument is ignored; the answer is the result of a ping, as the string "yes" or "no"
        // so the page gets a plain value.
        if(NetUtil.ping()){
            return "yes";
        }else{
            return "no";
        }
    }

    /**
       获取系统信息
     */
    @JavascriptInterface
    public String getSystemInfo() {
        // Returns device and app facts as a JSON string; os is fixed to "android".
        JSONObject json = new JSONObject();
        json.put("device_sn",CacheUtil.getDeviceSN());
        json.put("device_brand",SystemUtil.getDeviceBrand());
        json.put("device_model",SystemUtil.getSystemModel());
        json.put("os","android");
        json.put("os_version",SystemUtil.getSystemVersion());
        json.put("app_version",VersionUtil.getVersionName());
        json.put("app_version_code",VersionUtil.getVersionCode());
        // token只给应用服务器上的页面
        String pageUrl = fragment != null ? fragment.htmlUrl : activity instanceof BaseWebViewActivity ? ((BaseWebViewActivity) activity).htmlUrl : null;
        // The fragment's URL wins over the activity's; with neither, pageUrl is null and the token
        // is left out.
        if(isServerUrl(pageUrl)){
            json.put("token",CacheUtil.getToken());
        }
        return json.toJSONString();
    }

    /**
     * Compares hosts only, ignoring case, scheme, port and path; a URL with no host, such as a
     * relative path, or a null URL gives false.
     */
    private static boolean isServerUrl(String url){
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(BaseApplication.serverUrl).getHost());
    }

    /**
       获取版本号
       只返回版本名
     */
    @JavascriptInterface
    public String getVersion(String jsonString) {
        // The parameter is unused; only the version name is returned, never the code.
        return VersionUtil.getVersionName();
    }

    /**
       文件写入
            filename 文件地址，包含文件名
            content 文件内容

     */
    @JavascriptInterface
    public String writeFile(final String jsonString) {

        // Without storage permission nothing is written and no permission is requested, unlike
        // saveImg.
        if(PermissionUtil.hasStorage(activity)) {
            JSONObject json = JSONObject.parseObject(jsonString);
            String filename = json.getString("filename");
            String content = json.getString("content");
            // 文件只能写在应用主目录内
            if(isInside(FileUtil.getAppHomeName(), filename)){
                // Reached only when the check above passes; the call returns null whether or not a
                // write happened.
                IOUtil.write(filename,content);
            }
        }
        return null;
    }

    /**
     * Resolves both paths canonically so ".." and symlinks are collapsed before the prefix test.
     * Example: dir /home/app with filename "a/b.txt" becomes /home/app/a/b.txt and passes, while
     * "../x.txt" becomes /home/x.txt and fails.
     */
    private static boolean isInside(String dir, String filename){
        try {
            // The trailing separator stops a sibling such as /home/app2 from matching /home/app,
            // and it also makes the directory itself fail the test.
            String home = new File(dir).getCanonicalPath() + File.separator;
            return new File(dir + File.separator + filename).getCanonicalPath().startsWith(home);
        } catch (IOException e) {
            // If canonical resolution fails, the path is treated as outside.
            return false;
        }
    }

    /**
       保存图片
     */
    @JavascriptInterface
    public String saveImg(final String jsonString) {
        // Without storage permission the request is shown first, and the save is retried from
        // onFinish.
        if(PermissionUtil.hasStorage(activity)) {

            JSONObject json = JSONObject.parseObject(jsonString);
            String type = json.getString("type");
            String imgData = json.getString("data");
            // "base64" means data holds encoded image bytes and "url" means it is downloaded; any
            // other type saves nothing.
            if("base64".equals(type)){
                ImageUtil.saveFile(activity,imgData);
            }else if("url".equals(type)){
                ImageUtil.donwloadImg(activity,imgData);
            }

        }else{

            // The label string and icon are shown in the HiPermission prompt for this item.
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u4fdd\u5b58\u56fe\u7247", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // Re-enters saveImg with the same JSON, so the permission check runs
                            // again before anything is saved.
                            saveImg(jsonString);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }
        // Always null; the page gets no result of the save.
        return null;
    }

    /**
       保存缓存
       key，缓存key
       value，缓存值
     */
    @JavascriptInterface
    public String saveCache(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        String key = json.getString("key");
        String value = json.getString("value");
        // Both a real null and the literal string "null" delete the key, so the page can clear an
        // entry by storing JS null.
        if(value == null || value.equals("null")){
            CacheUtil.remove(key);
        }else{
            CacheUtil.setString(key,value);
        }
        return null;
    }

    /**
     * 获取服务器地址
     */
    @JavascriptInterface
    public String getServerUrl() {
        // Returns the server URL configured in BaseApplication, the same one whose host
        // isServerUrl matches.
        return BaseApplication.serverUrl;
    }

    /**
       获取缓存
       key，缓存key
     */
    @JavascriptInterface
    public String getCache(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        String key = json.getString("key");
        // Returns whatever CacheUtil holds for the key, which pairs with saveCache.
        return CacheUtil.getString(key);
    }

    /**
       登录成功之后在web执行
       设置session
     */
    @JavascriptInterface
    public String loginSuccess(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        String sid = json.getString("sid");
        // A missing sid leaves the stored session untouched, yet "ok" is still returned.
        if(sid!=null){
            CacheUtil.saveSessionid(sid);
        }
        return "ok";
    }

    @JavascriptInterface
    public void logout() {
        // The flag is set before the session is removed and the app returns to its first activity,
        // so later screens can tell a logout from a fresh start.
        CacheUtil.setString("logout_flag", "1");
        CacheUtil.removeSessionid();
        BaseApplication.backToFirstActivity();
    }

    /**
       成功提示
     */
    @JavascriptInterface
    public void toastSuccess(String msg) {
        // Same toast call as toastError; the two differ only in name.
        MessageUtil.toast(activity,msg);
    }

    /**
       错误提示
     */
    @JavascriptInterface
    public void toastError(String msg) {
        MessageUtil.toast(activity,msg);
    }

    /**
       扫码
     */
    @JavascriptInterface
    public void scan() {



        // With camera permission the scanner starts at once; otherwise permission is requested and
        // scan re-runs from onFinish.
        if(PermissionUtil.hasCamera(activity)){
            Intent intent = new Intent(activity, CaptureActivity.class);
            ZxingConfig config = new ZxingConfig();
            // The scanner is set to beep and vibrate on a successful read.
            config.setPlayBeep(true);
            config.setShake(true);
            intent.putExtra("zxingConfig", config);
            // Request code 1001 returns the result to the fragment's onActivityResult when a
            // fragment exists, else to the activity's, so the receiver must handle that code.
            if(this.fragment!=null){
                this.fragment.startActivityForResult(intent, 1001);
            }else{
                activity.startActivityForResult(intent, 1001);
            }
        }else{
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "\u4f7f\u7528\u6444\u50cf\u5934", R.drawable.permission_ic_camera));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            scan();
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }
    }

    /**
       打开地图，type为baidu、gaode或tengxun，默认百度
     */
    @JavascriptInterface
    public void openMap(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        // lng and lat are read as numbers and passed in that order, longitude first.
        double lng = json.getDouble("lng");
        double lat = json.getDouble("lat");
        String desc = json.getString("desc");
        String type = json.getString("type");

        // A missing type or "baidu" opens Baidu, "gaode" and "tengxun" pick the other maps, and
        // any other value does nothing.
        if(type==null || type.equals("baidu")){
            MapUtil.openBaidu(lng, lat, desc);
        }else if(type.equals("gaode")){
            MapUtil.openGaoDe(lng, lat, desc);
        }else if(type.equals("tengxun")){
            MapUtil.openTengXun(lng, lat, desc);
        }
    }

    /**
       上传图片
     */
    @JavascriptInterface
    public void uploadImage(final String jsonString) {
        // Needs both camera and storage, so both items are requested together when either is
        // missing.
        if(PermissionUtil.hasCameraStorage(activity)) {
            JSONObject json = JSONObject.parseObject(jsonString);
            // getIntValue gives 0 when maxnum is absent.
            int maxnum = json.getIntValue("maxnum");
            String compressFlag = json.getString("compress_flag");
            String cropFlag = json.getString("crop_flag");
            String rotateFlag = json.getString("rotate_flag");
            // Each flag is true only for the exact string "yes"; anything else, including absence,
            // is false.
            boolean compress_flag = "yes".equals(compressFlag);
            boolean crop_flag = "yes".equals(cropFlag);
            boolean rotate_flag = "yes".equals(rotateFlag);
            String module = json.getString("module");
            ImageUploader.showUploadImageChoose(activity, module, maxnum, compress_flag, crop_flag, rotate_flag);
        }else{
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "\u4f7f\u7528\u6444\u50cf\u5934", R.drawable.permission_ic_camera));
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u8bbf\u95ee\u5b58\u50a8\u5361", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // Retries with the same JSON, which repeats the combined permission
                            // check.
                            uploadImage(jsonString);
                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {

                        }
                    });
        }
    }

    /**
     * 检测版本
     */
    @JavascriptInterface
    public void checkVersion() {

        // Passes true to VersionUtil.checkVersion once storage is available; otherwise it asks for
        // storage and re-runs from onFinish.
        if(PermissionUtil.hasStorage(activity)) {
            VersionUtil.checkVersion(true);
        }else{
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u4e0b\u8f7d\u5b89\u88c5\u5305", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            checkVersion();
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }
    }

    /**
     * 下载安装包
     */
    @JavascriptInterface
    public void downloadApk(String jsonString) {
        JSONObject json = JSONObject.parseObject(jsonString);
        final String url = json.getString("url");
        // 安装包只从应用服务器下载
        if(!isServerUrl(url)){
            // Non-server URLs return before any permission prompt, so the page gets no sign the
            // request was dropped.
            return;
        }
        // url is captured as final so the permission callback can start the same download.
        if(PermissionUtil.hasStorage(activity)){
            VersionUtil.downloadApk(activity,url);
        }else{
            List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
            permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u4e0b\u8f7d\u5b89\u88c5\u5305", R.drawable.permission_ic_storage));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // Unlike the other callbacks, this one starts the download directly
                            // rather than re-entering downloadApk, so permission is not checked a
                            // second time.
                            VersionUtil.downloadApk(activity, url);
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                        }
                    });
        }


    }

    /**
     * 状态栏设为黑色样式
     */
    @JavascriptInterface
    public void statusBarBlack(){
        // Runs on the UI thread because it changes window state; StatusUtil gets true, true here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusUtil.setSystemStatus(activity,true,true);
            }
        });
    }

    /**
     * 状态栏设为白色样式
     */
    @JavascriptInterface
    public void statusBarWhite(){
        // Same call as statusBarBlack, with the last argument false instead of true.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusUtil.setSystemStatus(activity,true,false);
            }
        });
    }

    /**
     * 返回页面并可返回数据
     */
    @JavascriptInterface
    public void goBack(final String jsonString) {
        // Stores the page's JSON for the next page to pick up before closing the current one, so
        // the data is saved first.
        CacheUtil.saveNextPageData(jsonString);
        activity.finish();
    }

    /**
     * 返回页面
     */
    @JavascriptInterface
    public void back(){
        // Closes the activity without leaving any data.
        activity.finish();
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void call(String jsonString){
        final JSONObject json = JSONObject.parseObject(jsonString);
        String phone = json.getString("phone");
        // Reads only "phone" and hands it to DeviceUtil with the activity as context.
        DeviceUtil.call(activity,phone);
    }

    /**
     * 直接退出app
     */
    @JavascriptInterface
    public void exit() {
        // Sends the user to the home screen first, as a new task, and then ends the process.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
        // Stops the whole process at once.
        System.exit(0);
    }

}
