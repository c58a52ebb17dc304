/*
 * Shows toasts, alert dialogs and confirm dialogs, and triggers vibration, on the current Activity
 * or a given one. Each method that shows UI runs at once when the calling thread is named "main"
 * and otherwise posts the work through runOnUiThread, so background threads can call it. Methods
 * without an Activity argument, and dialogs passed a null one, fall back to
 * BaseApplication.currentActivity and do nothing if that is also null.
 */
package com.rennoren.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Toast;

import com.rennoren.framework.BaseApplication;

public class MessageUtil {

    private static String lastMessage = "";
    private static long lastTimestamp = -1;

    /**
     * Requires BaseApplication.currentActivity to be set and the app to hold the VIBRATE
     * permission; the duration is in milliseconds.
     */
    public static void vibrate(long millisecond) {
        ((Vibrator) BaseApplication.currentActivity.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(millisecond);
    }

    public static void toast(String message) {
        final Activity activity = BaseApplication.currentActivity;
        if (activity == null) return;

        // The UI thread is recognised by its name, not by its Looper.
        if ("main".equals(Thread.currentThread().getName())) {
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Unlike the dialog methods, this one does not replace a null activity with the current one;
     * the toast is simply skipped.
     */
    public static void toast(final Activity activity, final String message) {
        if (activity == null) return;

        if ("main".equals(Thread.currentThread().getName())) {
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    public static void alert(String title, String message) {
        Activity currentActivity = BaseApplication.currentActivity;
        if (currentActivity == null) return;

        // The OK button has an empty listener; the dialog still closes when it is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is built first but shown only while the activity is not finishing, because
        // showing it on a finishing activity's window can fail.
        if (currentActivity.isFinishing()) {
            return;
        }
        if ("main".equals(Thread.currentThread().getName())) {
            builder.show();
        } else {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

    /**
     * Works like the two-argument alert, but shows on the given activity when it is not null.
     */
    public static void alert(Activity activity, String title, String message) {
        if (activity == null) {
            activity = BaseApplication.currentActivity;
            if (activity == null) return;
        }

        // A final copy is needed so the Runnable below can capture the activity, which may have
        // been replaced.
        final Activity currentActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (currentActivity.isFinishing()) {
            return;
        }
        if ("main".equals(Thread.currentThread().getName())) {
            builder.show();
        } else {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

    /**
     * With a null handler the OK button only cancels the dialog, and Cancel always cancels it. A
     * given handler receives the OK click with the button id in which.
     */
    public static void confirm(Activity activity, String title, String message, DialogInterface.OnClickListener handler) {
        if (activity == null) {
            activity = BaseApplication.currentActivity;
            if (activity == null) return;
        }

        final Activity currentActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", handler == null ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        } : handler);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        if (currentActivity.isFinishing()) {
            return;
        }
        if ("main".equals(Thread.currentThread().getName())) {
            builder.show();
        } else {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }

}
