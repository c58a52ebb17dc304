/*
 * Saves images to the device gallery and converts between bitmaps, Base64 strings, byte arrays and
 * resources. A remote URL or a Base64 string is decoded to a Bitmap. The Bitmap overload of
 * saveFile then writes it as a JPEG under DCIM/Camera, asks the media scanner to index it and
 * reports the result with a toast. The download runs on its own thread and relies on MessageUtil
 * posting toasts to the UI thread.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.UUID;

public class ImageUtil {

    public static void donwloadImg(final Activity activity, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty URL ends the thread silently, without a toast.
                    if (TextUtils.isEmpty(filePath)) {
                        return;
                    }
                    URL uri = new URL(filePath);
                    InputStream in = uri.openStream();
                    // If the stream cannot be decoded the bitmap is null; saveFile then fails
                    // inside its try block and shows its own failure toast.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // saveFile shows the success or failure toast itself.
                    ImageUtil.saveFile(activity, bitmap);
                } catch (Exception ex) {
                    MessageUtil.toast(activity, "图片保存失败【" + ex.getMessage() + "】");
                }
            }
        }).start();
    }

    public static void saveFile(Activity activity, String fileData) {
        Bitmap bm = base64ToBitmap(fileData);
        if (bm == null) {
            MessageUtil.toast(activity, "图片保存失败【格式错误】");
            return;
        }
        saveFile(activity, bm);
    }

    public static void saveFile(Activity activity, Bitmap bitmap) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
            if (!file.exists()) file.mkdirs();

            // A random UUID name keeps each save from overwriting an earlier image.
            String filename = UUID.randomUUID().toString() + ".jpg";
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // The scan broadcast lets the gallery list the new file without waiting for a full
            // rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(f);
            intent.setData(uri);
            activity.sendBroadcast(intent);

            MessageUtil.toast(activity, "保存图片成功");
        } catch (Exception e) {
            MessageUtil.toast(activity, "保存图片失败");
        }
    }

    /**
     * Strips a jpg or png data-URI header, both 22 characters long, then decodes with NO_WRAP; any
     * other header stays in the string. Null input or undecodable data returns null instead of
     * throwing.
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            if (base64.startsWith("data:image/jpg;base64,")) {
                base64 = base64.substring(22);
            } else if (base64.startsWith("data:image/png;base64,")) {
                base64 = base64.substring(22);
            }
            byte[] base64Data = Base64.decode(base64, Base64.NO_WRAP);
            return BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Bitmap getBitmap(Context context, int resId) {
        Bitmap bm = null;
        // Above LOLLIPOP the drawable is drawn onto an ARGB_8888 bitmap of its intrinsic size,
        // which also handles vector drawables; older levels decode the resource directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(resId);
            bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bm = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bm;
    }

    /**
     * Reads a static int field by name through reflection, such as an id field of a resource
     * class, and returns -1 when the field is missing or cannot be read as an int. The argument
     * passed to getInt is ignored for a static field.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field field = c.getDeclaredField(variableName);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Compresses to PNG, which ignores the quality value. The bitmap is recycled only after
     * compressing, so the bytes are complete, but when needRecycle is true the caller's bitmap can
     * no longer be used.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
