/*
 * Robolectric tests of the shared utility classes. They cover the database helper in the app home
 * folder, HTML bundle updates, server time sync, app folders and folder deletion. They also cover
 * URL parsing, the XOR checksum, AES, map coordinate conversion and MD5. Each test calls the
 * static helpers directly and checks files, cached values or returned values.
 */
package com.rennoren.qss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.bean.LocationBean;
import com.rennoren.framework.util.AESNodejsUtil;
import com.rennoren.framework.util.CRCUtil;
import com.rennoren.framework.util.CacheUtil;
import com.rennoren.framework.util.IOUtil;
import com.rennoren.framework.util.MapUtil;
import com.rennoren.framework.util.UrlUtil;
import com.rennoren.framework.util.VersionUtil;
import com.rennoren.qss.activity.SplashActivity;
import com.rennoren.qss.util.ApiUtil;
import com.rennoren.qss.util.DBUtil;
import com.rennoren.qss.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void dbUtilRoundTripInAppHome() {
        DBUtil.createTable("goods", "name text, price text");
        ContentValues values = new ContentValues();
        values.put("name", "tea");
        values.put("price", "5");
        // insert returns the row id, which the id = ? filter in update later matches.
        long id = DBUtil.insert("goods", null, values);
        // The other insert form takes raw SQL with bind arguments.
        DBUtil.insert("insert into goods(name, price) values(?, ?)", new String[]{"milk", "3"});
        // The database file is pb.db inside the app home folder.
        assertTrue(new File(FileUtil.getAppHomeName(), "pb.db").exists());

        values.put("price", "6");
        assertEquals(1, DBUtil.update("goods", values, "id = ?", new String[]{"" + id}));
        JSONObject tea = DBUtil.selectOne("select * from goods where name = ?", new String[]{"tea"});
        assertEquals("6", tea.getString("price"));
        // select returns rows as a JSON array of objects keyed by column name.
        JSONArray all = DBUtil.select("select name from goods order by name", null);
        assertEquals("milk", all.getJSONObject(0).getString("name"));
        assertEquals(2, all.size());

        DBUtil.exec("delete from goods where name = ?", new String[]{"milk"});
        assertEquals(1, DBUtil.delete("goods", "name = ?", new String[]{"tea"}));
        // With no rows, select and selectOne return null rather than empty results.
        assertNull(DBUtil.select("select * from goods", null));
        assertNull(DBUtil.selectOne("select * from goods", null));
        // deleteDB returns true while the file exists and false once it is gone.
        assertTrue(DBUtil.deleteDB());
        assertFalse(DBUtil.deleteDB());
    }

    @Test
    public void checkHtmlUnpacksANewerBundleOnceAndRestarts() throws Exception {
        TestServer.start();
        File dir = Files.createTempDirectory("html").toFile();
        // checkHtml fetches a newer bundle into dir, unpacks it under current/, caches html
        // version 3 and restarts SplashActivity.
        VersionUtil.checkHtml(dir.getPath());
        TestServer.await(() -> "3".equals(CacheUtil.getHtmlVersion()));
        assertTrue(new File(dir, "current/app/page/login/login.html").exists());
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        File again = Files.createTempDirectory("html").toFile();
        // With version 3 already cached, a check in a fresh folder downloads nothing, so no 3.zip
        // appears. The sleep gives any download time to show up.
        VersionUtil.checkHtml(again.getPath());
        Thread.sleep(1000);
        assertFalse(new File(again, "3.zip").exists());
    }

    @Test
    public void pollSyncAndAppFolders() throws Exception {
        TestServer.start();
        JSONObject sync = ApiUtil.getPollSync();
        assertEquals(0, sync.getIntValue("errno"));
        // The server time must lie within one minute of the local clock.
        assertTrue(Math.abs(sync.getJSONObject("data").getLongValue("time") - System.currentTimeMillis()) < 60000);

        assertTrue(new File(FileUtil.getVideoPath()).isDirectory());
        // isInit turns true only after addInitFile succeeds.
        assertFalse(FileUtil.isInit());
        assertTrue(FileUtil.addInitFile());
        assertTrue(FileUtil.isInit());
    }

    @Test
    public void deleteEmptiesAOneFileFolder() throws Exception {
        File dir = Files.createTempDirectory("one").toFile();
        File only = new File(dir, "a.txt");
        assertTrue(only.createNewFile());
        // Only the file inside is checked; whether dir itself is removed is not asserted.
        IOUtil.delete(dir);
        assertFalse(only.exists());
    }

    @Test
    public void conversionsAndCodecs() throws Exception {
        // getParam reads one query value, and a bare flag with no = is skipped. parseUrlParam maps
        // such a key to an empty string.
        assertEquals("200", UrlUtil.getParam("a?success=true&result_code=200&auth_code=X", "result_code"));
        assertEquals("X", UrlUtil.getParam("a?flag&auth_code=X", "auth_code"));
        assertEquals("", UrlUtil.parseUrlParam("a=1&b").get("b"));
        // XOR over hex byte pairs: 0x0A ^ 0x04 = 0x0E, printed as two uppercase digits.
        assertEquals("0E", CRCUtil.getXorHexString("0A04"));
        // decrypt undoes encrypt for text with # separators and Chinese characters.
        assertEquals("1#00000003#张三", AESNodejsUtil.decrypt(AESNodejsUtil.encrypt("1#00000003#张三")));
        LocationBean gcj = MapUtil.BD2GCJ(new LocationBean(116.404, 39.915));
        // BD2GCJ moves 116.404, 39.915 to 116.397627, 39.908657. Converting back with GCJ2BD is
        // checked only to 1e-5.
        assertEquals(116.397627, gcj.getLongitude(), 1e-6);
        assertEquals(39.908657, gcj.getLatitude(), 1e-6);
        LocationBean bd = MapUtil.GCJ2BD(gcj);
        assertEquals(116.404, bd.getLongitude(), 1e-5);
        assertEquals(39.915, bd.getLatitude(), 1e-5);
        // md5 returns the digest as lowercase hex.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", com.rennoren.framework.util.StringUtil.md5("123456"));
    }
}
