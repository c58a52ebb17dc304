/*
 * Exposes native actions to JavaScript in the X5 web view: login, opening ContactActivity,
 * MainActivity and RealActivity, location lookup and Alipay payment. Bridge methods run off the UI
 * thread, so anything that touches activities or the web view is posted with runOnUiThread.
 * Results reach the page either as a return value, as with login, or through a named JavaScript
 * callback such as alipayCallback.
 */
package com.rennoren.qss.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.rennoren.framework.Api;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.HttpUtil;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.framework.util.SystemUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.framework.webview.DefaultJSFunctionImpl;
import com.rennoren.qss.R;
import com.rennoren.qss.activity.ContactActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.activity.RealActivity;
import com.rennoren.qss.util.BaiduUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class AppJSFunctionImpl extends DefaultJSFunctionImpl {

    /**
     * Request code for the RealActivity launch; its result returns to the hosting activity's
     * onActivityResult under this code.
     */
    private static final int REQUEST_CODE_REAL = 1000;

    private Activity activity;
    private WebView x5WebView;

    public AppJSFunctionImpl(Activity act, WebView webView) {
        super(act);
        this.activity = act;
        this.x5WebView = webView;
    }

    /**
     * Posts the device SN, credentials, code and device and app details to the login endpoint, and
     * blocks the bridge thread until the reply arrives. Returns "ok" only when errno is 0 and data
     * holds a sid, which is cached as the session id. A null reply or a nonzero errno shows a
     * toast and returns "err"; errno 0 without a sid returns "err" with no toast.
     */
    @JavascriptInterface
    public String login(String dataString) {
        JSONObject json = JSONObject.parseObject(dataString);
        String deviceSN = CacheUtil.getDeviceSN();
        String mobile = json.getString("mobile");
        String pwdmd5 = json.getString("password");
        String code = json.getString("code");
        JSONObject appdata = new JSONObject();
        appdata.put("device_sn", deviceSN);
        appdata.put("device_brand", SystemUtil.getDeviceBrand());
        appdata.put("device_model", SystemUtil.getSystemModel());
        appdata.put("os", "android");
        appdata.put("os_version", SystemUtil.getSystemVersion());
        appdata.put("app_version", VersionUtil.getVersionName());
        // The numeric version code is sent as a string.
        appdata.put("app_version_code", "" + VersionUtil.getVersionCode());
        JSONObject data = new JSONObject();
        data.put("device_sn", deviceSN);
        data.put("mobile", mobile);
        data.put("password", pwdmd5);
        data.put("code", code);
        data.put("appdata", appdata);
        JSONObject jsonObject = HttpUtil.post(Api.getApiUrl("/api/public/login/username"), data);
        if (jsonObject == null)
            MessageUtil.toast("请检查网络后再试");
        else if (jsonObject.getIntValue("errno") == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String sessionid = dataObject.getString("sid");
            if (sessionid != null) {
                CacheUtil.saveSessionid(sessionid);
                return "ok";
            }
        } else {
            MessageUtil.toast(jsonObject.getString("errmsg"));
        }
        return "err";
    }

    /**
     * The JSON is parsed on the bridge thread and handed to ContactActivity under the extra
     * "json".
     */
    @JavascriptInterface
    public void saveContact(String data) {
        JSONObject json = JSONObject.parseObject(data);
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, ContactActivity.class);
            intent.putExtra("json", json);
            activity.startActivity(intent);
        });
    }

    /**
     * Starts location at once when permission is held. Otherwise it asks for fine location, and
     * when the permission flow reports finish it calls itself again to re-check.
     */
    @JavascriptInterface
    public void getLocation() {
        if (PermissionUtil.hasLocation(activity)) {
            BaiduUtil.startLocation(activity, x5WebView);
        } else {
            List<PermissionItem> permissionItems = new ArrayList<>();
            permissionItems.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位当前城市", R.drawable.permission_ic_location));
            HiPermission.create(activity)
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }
                        @Override
                        public void onFinish() {
                            getLocation();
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

    @JavascriptInterface
    public void backMain() {
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
        });
    }

    @JavascriptInterface
    public void alipayReal(String dataString) {
        JSONObject json = JSONObject.parseObject(dataString);
        String authInfo = json.getString("authInfo");
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(activity, RealActivity.class);
            intent.putExtra("authInfo", authInfo);
            activity.startActivityForResult(intent, REQUEST_CODE_REAL);
        });
    }

    /**
     * payV2 blocks until the pay flow ends, so it runs on a worker thread; the outer thread only
     * starts that inner one. The outcome goes to the page through alipayCallback.
     */
    @JavascriptInterface
    public void alipay(String dataString) {
        JSONObject json = JSONObject.parseObject(dataString);
        String orderInfo = json.getString("orderInfo");
        new Thread(() -> {
            Runnable payRunnable = () -> {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // Statuses other than 9000 and 6001 get the generic message, e.g. "4000" gives
                // code 4000 with that message.
                int resultStatus = Integer.parseInt(result.get("resultStatus"));
                JSONObject data = new JSONObject();
                data.put("code", resultStatus);
                if (resultStatus == 9000) {
                    // For 9000, the result string is JSON whose alipay_trade_app_pay_response
                    // supplies code, msg and out_trade_no.
                    JSONObject response = JSONObject.parseObject(result.get("result"));
                    response = response.getJSONObject("alipay_trade_app_pay_response");
                    String code = response.getString("code");
                    String msg = response.getString("msg");
                    String out_trade_no = response.getString("out_trade_no");
                    data.put("result_code", code);
                    data.put("msg", msg);
                    data.put("out_trade_no", out_trade_no);
                } else if (resultStatus == 6001) {
                    data.put("msg", "支付已取消");
                } else {
                    data.put("msg", "未知原因取消");
                }
                callJS("alipayCallback(" + data + ")");
            };
            new Thread(payRunnable).start();
        }).start();
    }

    /**
     * Prefixes the script with "javascript:", runs it on the UI thread and ignores the returned
     * value.
     */
    public void callJS(final String strJS) {
        activity.runOnUiThread(() -> {
            x5WebView.evaluateJavascript("javascript:" + strJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        });
    }

}
