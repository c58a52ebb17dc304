/*
 * Shares text, images and links to WeChat through its open SDK, and opens WeChat or its share and
 * scan screens through explicit intents. Every public method first checks that the WeChat package
 * is installed and shows a toast if it is not. The SDK handle is created and registered lazily,
 * once, with the app id from resources. Image and link sharing load bitmaps on a new thread before
 * building a WXMediaMessage for send, which chooses the timeline or chat scene.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennoren.framework.BaseApplication;
import com.rennoren.framework.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享、扫码、打开微信；AppID取自字符串资源wx_app_id
 */
public class WXUtil {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final int THUMB_SIZE = 150;

    private static IWXAPI api;

    /**
     * Synchronized because send can run on the sharing threads as well as the caller's thread, so
     * two threads cannot both create and register an API object.
     */
    private static synchronized IWXAPI getApi() {
        if (api == null) {
            Context context = BaseApplication.getContext();
            // Needs BaseApplication.onCreate to have run first, since getContext returns null
            // before that.
            String appId = context.getString(R.string.wx_app_id);
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    /**
     * 未安装微信时提示并返回false
     */
    private static boolean checkInstalled() {
        if (!SystemUtil.isInstalled(WX_PACKAGE)) {
            MessageUtil.toast("请先安装微信客户端");
            return false;
        }
        return true;
    }

    public static void shareText(int type, String text) {
        // Text sharing needs no download, so it sends on the calling thread.
        if (!checkInstalled()) return;
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(msg, type);
    }

    /**
     * content为图片地址(http开头)或base64
     */
    public static void shareImage(final int type, final String content) {
        if (!checkInstalled()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = loadBitmap(content);
                // A null bitmap from a failed download or bad base64 ends the share silently, with
                // no toast.
                if (bmp == null) return;
                WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
                send(msg, type);
            }
        }).start();
    }

    /**
     * thumb为缩略图地址，缩放到150x150
     */
    public static void shareLink(final int type, final String url, final String title, final String desc, final String thumb) {
        if (!checkInstalled()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
                msg.title = title;
                msg.description = desc;
                // A missing or unloadable thumbnail still lets the link be sent, just without
                // thumbData.
                Bitmap bmp = thumb == null ? null : loadBitmap(thumb);
                if (bmp != null) {
                    // Scaled to exactly 150x150 whatever the source aspect ratio, with filtering
                    // enabled.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
                }
                send(msg, type);
            }
        }).start();
    }

    /**
     * 通过微信的分享界面把文字发给好友
     */
    public static void shareToFriend(Activity activity, String text) {
        if (!checkInstalled()) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Targets one WeChat activity by class name, so the system share chooser is skipped.
        intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /**
     * 打开微信扫一扫
     */
    public static void scan(Activity activity) {
        if (!checkInstalled()) return;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        // NEW_TASK starts WeChat in its own task rather than on top of this app's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void open(Activity activity) {
        if (!checkInstalled()) return;
        getApi().openWXApp();
    }

    /**
     * type: 1 朋友圈，其他值为聊天
     */
    private static void send(WXMediaMessage msg, int type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tells requests apart.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only type 1 maps to the timeline; 0, 2 or any other value posts to a chat.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }

    /**
     * http开头时下载图片，否则按base64解析；失败返回null
     */
    private static Bitmap loadBitmap(String content) {
        // Any string starting with "http", https included, is downloaded; everything else is
        // decoded as base64.
        if (!content.startsWith("http")) {
            return ImageUtil.base64ToBitmap(content);
        }
        try {
            InputStream in = new URL(content).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The stream is closed only on the success path. decodeStream returns null for data it
            // cannot decode, which callers treat as failure.
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

}
