/*
 * String helpers: an MD5 hex digest of UTF-8 text, and a lookup of a string resource by name under
 * an explicit locale that leaves the app's own configuration unchanged.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil {

    /**
     * 32位小写md5
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps negative bytes to 0–255, and %02x pads to two digits. For
                // example, byte -1 becomes "ff" and 5 becomes "05", giving 32 characters for the
                // 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按语言获取字符串资源，lang如en、zh-CN；没有该资源时返回null
     */
    public static String getLangString(Context context, String lang, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        // Copying the current configuration keeps density and the other settings, so only the
        // locale differs. createConfigurationContext leaves the original context untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // forLanguageTag expects BCP 47 tags written with hyphens, as in zh-CN.
        config.setLocale(Locale.forLanguageTag(lang));
        return context.createConfigurationContext(config).getString(id);
    }

}
