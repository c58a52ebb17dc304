/*
 * Application subclass that holds process-wide static state. It stores the application context in
 * onCreate and tracks the most recently created or resumed Activity through lifecycle callbacks.
 * Other utilities read these statics, so getContext returns null until onCreate has run.
 * backToFirstActivity uses the stored context to relaunch the launcher entry in a fresh task.
 */
package com.rennoren.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 框架的Application：保存服务器地址、包名和当前Activity
 */
public class BaseApplication extends Application {

    /**
     * Nothing in this class assigns serverUrl. Api concatenates it and NetUtil opens it, so it
     * must be set before either is used.
     */
    public static String serverUrl;
    public static String versionUrl;
    public static String packageName;
    public static Activity currentActivity;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clear only when the destroyed activity is still the tracked one; otherwise a
                // newer, already resumed activity would be dropped.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 清空任务栈并重新打开启动页
     */
    public static void backToFirstActivity() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required when starting from an application context. CLEAR_TASK removes every
        // activity in the existing task, so the launcher screen is the only one left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
