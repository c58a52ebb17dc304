/*
 * Robolectric tests for the app's own JS bridge, AppJSFunctionImpl, as an HtmlActivity page
 * reaches it under the name Android. Each test opens a fresh page in openPage and calls bridge
 * methods directly. It then either follows the Intents the page starts or reads the last
 * javascript: URL the page's WebView evaluated. arg cuts that URL back to the JSON object the page
 * callback received. The auth and pay SDK classes answer from a static map that each test sets
 * with setAnswer and that reset clears after every test.
 */
package com.rennoren.qss;

import static com.rennoren.qss.HtmlActivityTest.lastJs;
import static com.rennoren.qss.HtmlActivityTest.open;
import static com.rennoren.qss.HtmlActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.rennoren.qss.activity.ContactActivity;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.RealActivity;
import com.rennoren.qss.webview.AppJSFunctionImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.weyye.hipermission.PermissionActivity;

/** The app bridge's contact, location, real-name auth and payment calls. */
@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
    private HtmlActivity html;
    private AppJSFunctionImpl bridge;

    @Before
    public void openPage() {
        html = open("http://127.0.0.1:18080/app/page/a.html").get();
        // The object registered as the page's Android JavaScript interface, cast to the app
        // subclass to reach the calls tested here.
        bridge = (AppJSFunctionImpl) shadowOf(web(html)).getJavascriptInterface("Android");
    }

    @After
    public void reset() {
        // The SDK answers are static, so they are cleared after each test. A null answer is what
        // pay() turns into the cancel code 6001.
        AuthTask.setAnswer(null);
        PayTask.setAnswer(null);
    }

    /**
     * Class name of the next activity started. getNextStartedActivity consumes the Intent, so
     * repeated calls walk the queue, and an empty queue fails with a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Strips 'javascript:', the function name and '(' from the front and the final ')' from the
     * end, then parses the rest. With function cb, 'javascript:cb({"a":1})' yields {a:1}. It
     * assumes a single JSON argument.
     */
    private static JSONObject arg(String js, String function) {
        return JSON.parseObject(js.substring(("javascript:" + function + "(").length(), js.length() - 1));
    }

    @Test
    public void saveContactOpensInsertScreenAfterPermission() {
        // No WRITE_CONTACTS is granted yet, so the page starts ContactActivity, which in turn
        // starts the permission screen.
        bridge.saveContact("{\"name\":\"N\",\"mobile\":\"138\",\"company\":\"C\",\"remark\":\"R\"}");
        Intent contact = shadowOf(html).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("me.weyye.hipermission.PermissionActivity", next(Robolectric.buildActivity(ContactActivity.class, contact).setup().get()));

        // A contact without company or remark. Granting the permission and replaying the
        // permission result makes this ContactActivity start the insert screen and finish.
        bridge.saveContact("{\"name\":\"N\",\"mobile\":\"138\"}");
        ContactActivity noRemark = Robolectric.buildActivity(ContactActivity.class, shadowOf(html).getNextStartedActivity()).setup().get();
        Intent ask = shadowOf(noRemark).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_INSERT, shadowOf(noRemark).getNextStartedActivity().getAction());
        assertTrue(noRemark.isFinishing());

        // Rebuilding from the first intent now that the permission is held goes straight to the
        // insert screen.
        Intent insert = shadowOf(Robolectric.buildActivity(ContactActivity.class, contact).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("N", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        List<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // DATA entry 0 is not checked. Entries 1 to 3 carry phone, company and note in that order.
        assertEquals("138 C R", data.get(1).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) + " "
                + data.get(2).getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY) + " "
                + data.get(3).getAsString(ContactsContract.CommonDataKinds.Note.NOTE));
    }

    /**
     * Geocoder shadow that ignores the coordinates and returns one fixed address, so the callback
     * content is known.
     */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("湖北省");
            address.setLocality("武汉市");
            address.setSubLocality("洪山区");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void getLocationSendsAddressAfterPermission() {
        // No location permission yet, so the call only opens the permission screen.
        bridge.getLocation();
        assertEquals("me.weyye.hipermission.PermissionActivity", next(html));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setTime(1);
        // With the permission and a last known GPS fix in place, the address callback is read
        // right after the call returns.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        bridge.getLocation();
        assertEquals(JSON.parseObject("{\"country\":\"中国\",\"province\":\"湖北省\",\"city\":\"武汉市\",\"district\":\"洪山区\"}"),
                arg(lastJs(html), "locationCallback"));

        // Gives the first page a distinct last script. After a second page asks for location, the
        // first page must still show that script, so the callback reaches only the calling page.
        html.callJS("left()");
        HtmlActivity other = open("http://127.0.0.1:18080/app/page/b.html").get();
        ((AppJSFunctionImpl) shadowOf(web(other)).getJavascriptInterface("Android")).getLocation();
        assertEquals("湖北省", arg(lastJs(other), "locationCallback").getString("province"));
        assertEquals("javascript:left()", lastJs(html));
    }

    /**
     * Runs one auth round: it sets the answer, builds RealActivity from the page's intent and
     * waits until it finishes. It then hands that activity's result code and data back to the page
     * as the activity result and returns the alipayRealCallback argument.
     */
    private JSONObject auth(Intent intent, Map<String, String> answer) throws Exception {
        AuthTask.setAnswer(answer);
        RealActivity real = Robolectric.buildActivity(RealActivity.class, intent).setup().get();
        TestServer.await(real::isFinishing);
        shadowOf(html).receiveResult(intent, shadowOf(real).getResultCode(), shadowOf(real).getResultIntent());
        return arg(lastJs(html), "alipayRealCallback");
    }

    @Test
    public void alipayRealAnswersPageWithAuthOutcome() throws Exception {
        bridge.alipayReal("{\"authInfo\":\"I\"}");
        Intent intent = shadowOf(html).getNextStartedActivityForResult().intent;
        assertEquals("I", intent.getStringExtra("authInfo"));
        // Status 9000 with result_code=200 in the result query gives errno 0, with auth_code and
        // result_code copied out.
        assertEquals(JSON.parseObject("{\"errno\":0,\"errmsg\":\"\",\"auth_code\":\"A1\",\"result_code\":\"200\"}"),
                auth(intent, Map.of("resultStatus", "9000", "result", "success=true&result_code=200&auth_code=A1")));
        // Without result_code, the same status gives errno 2.
        assertEquals(2, auth(intent, Map.of("resultStatus", "9000", "result", "success=true&auth_code=A1")).getIntValue("errno"));
        assertEquals(4000, auth(intent, null).getIntValue("errno"));
        // A cancelled result with no data also gives errno 4000.
        shadowOf(html).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(4000, arg(lastJs(html), "alipayRealCallback").getIntValue("errno"));
    }

    /**
     * The last script is captured before the call, so the wait ends only when a new callback has
     * been evaluated.
     */
    private JSONObject pay() throws Exception {
        String before = lastJs(html);
        bridge.alipay("{\"orderInfo\":\"O\"}");
        TestServer.await(() -> !lastJs(html).equals(before));
        return arg(lastJs(html), "alipayCallback");
    }

    @Test
    public void alipayBringsCodeAndMessage() throws Exception {
        PayTask.setAnswer(Map.of("resultStatus", "9000", "result",
                "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\"T1\"}}"));
        // The nested alipay_trade_app_pay_response is flattened: its code becomes result_code
        // beside the numeric status 9000, and msg and out_trade_no are copied over.
        assertEquals(JSON.parseObject("{\"code\":9000,\"result_code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\"T1\"}"), pay());
        PayTask.setAnswer(null);
        // A null answer gives 6001 with a cancel message and no result_code.
        assertEquals(JSON.parseObject("{\"code\":6001,\"msg\":\"支付已取消\"}"), pay());
    }
}
