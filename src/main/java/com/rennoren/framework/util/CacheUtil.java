/*
 * Stores string values in one private SharedPreferences file named "data", opened each time from
 * BaseApplication's context. Named helpers wrap setString, getString and remove for fixed keys;
 * writes use commit, so each write is persisted before it returns, and a missing key reads as
 * null.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennoren.framework.BaseApplication;

import java.util.Map;
import java.util.Set;

/**
 * 缓存工具类
 */
public class CacheUtil {

    /**
     * These strings are the stored key names; renaming one leaves values saved under the old name
     * unreachable.
     */
    public static final String HTML_VERSION = "html_version";
    public static final String DEVICE_SN = "app_device_sn";
    public static final String TOKEN = "token";
    public static final String SESSIONID = "sid";


    /**
     * 获取版本号
     * @return
     */
    public static String getHtmlVersion() {
        return getString(HTML_VERSION);
    }

    /**
     * 保存版本号
     * @param version
     */
    public static void saveHtmlVersion(String version) {
        setString(HTML_VERSION, version);
    }

    public static String getDeviceSN() {
        return getString(DEVICE_SN);
    }

    public static void saveDeviceSN(String sn) {
        setString(DEVICE_SN, sn);
    }

    public static void saveToken(String token) {
        setString(TOKEN, token);
    }

    public static String getToken() {
        return getString(TOKEN);
    }

    public static void saveSessionid(String sessionid) {
        setString(SESSIONID, sessionid);
    }

    public static void removeSessionid() {
        remove(SESSIONID);
    }

    public static String getSessionid() {
        return getString(SESSIONID);
    }

    /**
     * Uses the literal key "nextPageData" rather than a constant, so it must be spelled the same
     * in all three methods.
     */
    public static void saveNextPageData(String nextPageData) {
        setString("nextPageData",nextPageData);
    }

    public static String getNextPageData() {
        return getString("nextPageData");
    }

    public static void removeNextPageData() {
        remove("nextPageData");
    }

    /**
     * 存储键值对
     * @param key
     * @param value
     */
    public static void setString(String key, String value) {
        Context context = BaseApplication.getContext();
        //创建一个SharedPreferences.Editor接口对象,将要存的数据存到context中
        SharedPreferences.Editor editor = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit blocks the calling thread until written; its boolean result is ignored.
        editor.commit();
    }

    /**
     * getString()方法的第一个参数是key，第二个参数是默认值，即表示找不到key所对应的值时返回的默认值。
     * @param key
     * @return
     */
    public static String getString(String key) {
        Context context = BaseApplication.getContext();
        //将key对应的数据取出，默认为null
        return context.getSharedPreferences("data",Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /**
     * 删除键值对
     * @param key
     */
    public static void remove(String key) {
        Context context = BaseApplication.getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        // Removing a key that is not present changes nothing.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清空前缀
     * @param prefix
     */
    public static void clearByPrefix(String prefix) {
        Context context = BaseApplication.getContext();
        SharedPreferences dataPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = context.getSharedPreferences("data",Context.MODE_PRIVATE).edit();
        // Keys come from the getAll map, and editor removals only apply at commit, so they do not
        // change the set being iterated.
        Set<String> keys = dataPreferences.getAll().keySet();
        for (String key : keys) {
            // An empty prefix matches every key; "user_" would remove "user_id" but keep "token".
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * 遍历所有存在缓存中的数据
     */
    public static void printAll() {
        Context context = BaseApplication.getContext();
        //拿pref对象去存取数据
        SharedPreferences pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        Map<String, Object> all = (Map<String, Object>) pref.getAll();
        Set<String> keys = all.keySet();
        for (String key : keys) {
            Object value = all.get(key);
        }
    }

}
