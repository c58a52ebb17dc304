/*
 * Robolectric tests for the general JS bridge calls, each run against a page opened in open, with
 * the bridge taken from the WebView's Android interface. Results are read from what each call
 * leaves behind: cache values, started Intents, toasts, dialogs, files on shadow storage and the
 * last evaluated script. Calls that need a runtime permission are checked twice, first starting
 * PermissionActivity and again after shadowOf(app).grantPermissions. Calls that hit the network
 * start the test server first and then wait on a condition with TestServer.await, because their
 * answer arrives later.
 */
package com.rennoren.qss;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.entity.LocalMedia;
import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.upload.ImageUploader;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.IOUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.framework.webview.DefaultJSFunctionImpl;
import com.rennoren.framework.webview.WebViewActivity;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.SplashActivity;
import com.rennoren.qss.util.FileUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import me.weyye.hipermission.PermissionActivity;

/** The general JS bridge (DefaultJSFunctionImpl) as an HtmlActivity page reaches it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Base64 image data, sent inline to saveImg and decoded into the file that uploadImage sends.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    /**
     * Base URL of files the test server serves; logo.png and qss-2.1.0.apk are fetched from it.
     */
    private static final String FILES = "http://127.0.0.1:18080/files/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can destroy this page and open a new one.
     */
    private ActivityController<HtmlActivity> controller;
    private HtmlActivity page;
    private android.webkit.WebView web;
    private DefaultJSFunctionImpl bridge;

    @Before
    public void open() {
        // MyApplication.appUrl is the server_url base set in onCreate, the same value getServerUrl
        // returns below.
        controller = HtmlActivityTest.open(MyApplication.appUrl + "/app/page/x.html");
        page = controller.get();
        web = HtmlActivityTest.web(page);
        bridge = (DefaultJSFunctionImpl) shadowOf(web).getJavascriptInterface("Android");
    }

    /**
     * Consumes the page's next started Intent. With none queued it fails with a
     * NullPointerException.
     */
    private String started() {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Latest toast text, or null if none has been shown since the last ShadowToast.reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cacheRoundTripAndNullRemoves() {
        // Both a JSON null and the string 'null' remove the key. Each form is checked after a
        // fresh save, so one form cannot hide the other.
        for (String gone : new String[] {"null", "'null'"}) {
            bridge.saveCache("{'key':'k','value':'v'}");
            assertEquals("v", bridge.getCache("{'key':'k'}"));
            bridge.saveCache("{'key':'k','value':" + gone + "}");
            assertEquals(null, bridge.getCache("{'key':'k'}"));
        }
    }

    @Test
    public void systemInfoVersionServerNetworkAndLang() throws Exception {
        TestServer.start();
        JSONObject info = JSONObject.parseObject(bridge.getSystemInfo());
        // The device serial that MyApplication created at start is reported as device_sn.
        assertNotNull(CacheUtil.getDeviceSN());
        assertEquals(CacheUtil.getDeviceSN(), info.getString("device_sn"));
        assertEquals("android", info.getString("os"));
        // Name 2.0.7 and code 207 are the installed package's version, and getVersion returns the
        // same name.
        assertEquals("2.0.7", info.getString("app_version"));
        assertEquals(207, info.getIntValue("app_version_code"));
        assertEquals("2.0.7", bridge.getVersion("{}"));
        // A saved token appears in the info of a page on the app server.
        CacheUtil.saveToken("t1");
        assertEquals("t1", JSONObject.parseObject(bridge.getSystemInfo()).getString("token"));
        // A WebViewActivity showing an outside URL gets no token in its info.
        WebViewActivity outside = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("htmlUrl", "https://example.com/a")).setup().get();
        DefaultJSFunctionImpl outsideBridge = (DefaultJSFunctionImpl) shadowOf(HtmlActivityTest.web(outside)).getJavascriptInterface("Android");
        assertNull(JSONObject.parseObject(outsideBridge.getSystemInfo()).getString("token"));
        assertEquals("http://127.0.0.1:18080", bridge.getServerUrl());
        // getNetwork answers yes while serverUrl is reachable.
        assertEquals("yes", bridge.getNetwork("{}"));
        String server = BaseApplication.serverUrl;
        // Port 0 picks a free port, and closing the socket at once leaves nothing listening there,
        // so the check sees the server as down.
        try (ServerSocket closed = new ServerSocket(0)) {
            BaseApplication.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        assertEquals("no", bridge.getNetwork("{}"));
        // serverUrl is static and shared, so it is restored for later tests.
        BaseApplication.serverUrl = server;
        // getLang looks up the key in the table of the requested language.
        assertEquals("Home", bridge.getLang("{'lang':'en','key':'tab_index'}"));
        assertEquals("首页", bridge.getLang("{'lang':'zh','key':'tab_index'}"));
    }

    @Test
    public void openWebviewAndBrowser() {
        // url and title travel as the htmlUrl and htmlTitle extras.
        bridge.openWebview("{'url':'https://example.com/a','title':'T'}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/a", next.getStringExtra("htmlUrl"));
        assertEquals("T", next.getStringExtra("htmlTitle"));
        // openBrowser hands the URL to an ACTION_VIEW Intent instead of an in-app page.
        bridge.openBrowser("{'url':'https://example.com/a'}");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/a", next.getDataString());
    }

    @Test
    public void logoutFlagsDropsSessionAndRestartsFirstScreen() {
        CacheUtil.saveSessionid("s1");
        // logout sets logout_flag to "1", clears the session id and restarts SplashActivity.
        bridge.logout();
        assertEquals("1", CacheUtil.getString("logout_flag"));
        assertEquals(null, CacheUtil.getSessionid());
        // The restart is started on the application, so it is read from shadowOf(app) and not from
        // the page.
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), first.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK empties the back stack. Masking checks both bits while allowing
        // any others.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, first.getFlags() & flags);
    }

    @Test
    public void writeFileOnlyWithStoragePermission() throws Exception {
        // Without storage permission nothing is written.
        bridge.writeFile("{'filename':'w1.txt','content':'no'}");
        assertFalse(new File(FileUtil.getAppHomeName(), "w1.txt").exists());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        bridge.writeFile("{'filename':'w2.txt','content':'hello'}");
        // IOUtil.read finds the bare file name where writeFile put it.
        assertEquals("hello", IOUtil.read("w2.txt").trim());
    }

    @Test
    public void saveImgPromptsThenSavesBase64AndUrl() throws Exception {
        // No storage permission yet, so saveImg opens PermissionActivity and saves nothing.
        bridge.saveImg("{'type':'base64','data':'" + PNG + "'}");
        assertEquals(PermissionActivity.class.getName(), started());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With the permission, a data: URI prefix is accepted as well. This save is the only file
        // in DCIM/Camera.
        bridge.saveImg("{'type':'base64','data':'data:image/png;base64," + PNG + "'}");
        assertEquals("保存图片成功", toast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list().length);
        TestServer.start();
        ShadowToast.reset();
        // A url image is downloaded first, so the success toast comes later and is awaited.
        bridge.saveImg("{'type':'url','data':'" + FILES + "logo.png'}");
        TestServer.await(() -> "保存图片成功".equals(toast()));
        // Waiting and idling the main looper lets any late work show. Exactly one toast afterwards
        // means the url save reports only once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void openMapNeedsTheMapAppThenStartsIt() {
        // Coordinates and description stay fixed; %s takes each map type.
        String map = "{'lng':116.4,'lat':39.9,'desc':'D','type':%s}";
        String[][] apps = {{"'baidu'", "百度"}, {"'gaode'", "高德"}, {"'tengxun'", "腾讯"}};
        // With no map app installed, each named type toasts an install request naming its app.
        for (String[] missing : apps) {
            bridge.openMap(String.format(map, missing[0]));
            assertEquals("请先安装" + missing[1] + "地图客户端", toast());
        }
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        // With only that package installed, a null type opens its direction URI. Note that latlng
        // puts lat 39.9 before lng 116.4.
        bridge.openMap(String.format(map, "null"));
        String data = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(data, data.startsWith("baidumap://map/direction?destination=latlng:39.9,116.4|name:D"));
    }

    @Test
    public void shareWXWithoutWeChatToasts() {
        // The app that shareWX needs is not installed, so the call only toasts an install request.
        bridge.shareWX("{'mode':'text','type':0,'content':'hi'}");
        assertEquals("请先安装微信客户端", toast());
    }

    @Test
    public void scanPromptsThenStartsCaptureForResult() {
        bridge.scan();
        // Camera permission is missing, so scan opens PermissionActivity first.
        assertEquals(PermissionActivity.class.getName(), started());
        shadowOf(app).grantPermissions(CAMERA);
        bridge.scan();
        // With the permission, capture starts for result with request code 1001 and a zxingConfig
        // extra.
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(1001, capture.requestCode);
        assertNotNull(capture.intent.getSerializableExtra("zxingConfig"));
    }

    @Test
    public void uploadImageShowsSheetAndUploadReachesPage() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        // uploadImage first shows a dialog titled 请上传照片. Picking is bypassed by calling
        // ImageUploader.uploadImage with a LocalMedia directly.
        bridge.uploadImage("{'maxnum':1,'module':'avatar'}");
        assertEquals("请上传照片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TestServer.start();
        File image = new File(page.getCacheDir(), "a.png");
        // Writes the decoded PNG constant to a real file in the cache dir.
        Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
        LocalMedia media = new LocalMedia();
        media.setRealPath(image.getPath());
        ImageUploader.uploadImage(page, "avatar", new ArrayList<>(List.of(media)));
        // Success shows as a call to uploadImageCallbackAndroid with a JSON array whose url lies
        // under /uploads/ on the server.
        TestServer.await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("uploadImageCallbackAndroid('[{"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"url\":\"http://127.0.0.1:18080/uploads/"));
        assertEquals("图片上传完成", toast());
        File empty = new File(page.getCacheDir(), "b.png");
        // A zero-length file in the batch fails the whole upload, even though the first image is
        // valid: a failure toast appears and no new callback reaches the page.
        empty.createNewFile();
        LocalMedia refused = new LocalMedia();
        refused.setRealPath(empty.getPath());
        String before = shadowOf(web).getLastEvaluatedJavascript();
        ImageUploader.uploadImage(page, "avatar", new ArrayList<>(List.of(media, refused)));
        TestServer.await(() -> "图片上传失败".equals(toast()));
        assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());
    }

    private AlertDialog versionDialog(int versionCode) throws Exception {
        // Sets the installed version code and clears VersionUtil's static alertDialog by
        // reflection, so each check starts without a kept dialog. It then waits for a different
        // latest dialog or any toast and returns the latest dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(versionCode);
        Field kept = VersionUtil.class.getDeclaredField("alertDialog");
        kept.setAccessible(true);
        kept.set(null, null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        bridge.checkVersion();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before || toast() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkVersionForcedOptionalOrUpToDate() throws Exception {
        TestServer.start();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The server offers 2.1.0, and from code 207 the update is forced: the dialog is not
        // cancelable and has no negative button.
        AlertDialog forced = versionDialog(207);
        assertTrue(shadowOf(forced).getTitle().toString().contains("2.1.0"));
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // From 209 the update is optional, shown in a new dialog with a 暂不更新 negative button.
        AlertDialog optional = versionDialog(209);
        assertTrue(optional != forced && optional.isShowing());
        assertEquals("暂不更新", optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // From 210 no new dialog appears, the optional one is returned again, and an up-to-date
        // toast shows.
        assertEquals(optional, versionDialog(210));
        assertEquals("当前已是最新版", toast());
        // After this page is destroyed and another is opened, the next update dialog must be owned
        // by the new page.
        controller.pause().stop().destroy();
        open();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(209);
        bridge.checkVersion();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog().getOwnerActivity() == page);
    }

    @Test
    public void downloadApkSavesToDownloadsThenInstalls() throws Exception {
        TestServer.start();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Points the public Downloads parent at shadow external storage, so the final file check
        // finds the APK.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        bridge.downloadApk("{'url':'" + FILES + "qss-2.1.0.apk'}");
        // The download counts as finished once the install Intent has been started.
        TestServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a FileProvider content URI under the download path, typed as a
        // package archive.
        assertEquals("content://com.rennoren.ab.pro.fileprovider/download/qss-2.1.0.apk", install.getDataString());
        assertEquals("下载完成", toast());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "qss-2.1.0.apk").isFile());
    }
}
