/*
 * Styles an activity's system bars. One method paints the status and navigation bar colours. The
 * other sets decor-view system UI flags for drawing content under the status bar and for dark
 * status bar icons.
 */
package com.rennoren.framework.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏、导航栏样式
 */
public class StatusUtil {

    /**
     * 设置状态栏和导航栏颜色
     */
    public static void setUseStatusBarColor(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and bar-background drawing enabled, otherwise the
        // colours set below are not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
    }

    /**
     * @param isTransparent 内容是否延伸到状态栏下
     * @param isBlack 状态栏图标文字是否为深色(6.0及以上)
     */
    public static void setSystemStatus(Activity activity, boolean isTransparent, boolean isBlack) {
        // The flags replace the previous system UI visibility entirely. Passing false for both
        // clears any earlier layout-fullscreen or light-status-bar flag.
        int flags = 0;
        if (isTransparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (isBlack && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

}
