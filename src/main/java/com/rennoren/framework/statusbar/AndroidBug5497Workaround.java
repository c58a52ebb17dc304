/*
 * Shrinks an activity's content child when the soft keyboard appears, for full-screen layouts
 * where adjustResize has no effect. assistActivity attaches a global layout listener to the first
 * child of android.R.id.content. On each layout pass the listener compares the visible frame's
 * bottom with the last value seen. On a change it either ends the child's height at that bottom or
 * restores MATCH_PARENT.
 */
package com.rennoren.framework.statusbar;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏(内容延伸到状态栏下)时adjustResize无效，软键盘弹出后手动缩小内容高度，使输入框可见
 */
public class AndroidBug5497Workaround {

    private View content;
    private View childOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero frame bottom counts as a change.
     */
    private int usableHeightPrevious;

    /**
     * The content view must already have a child, because getChildAt(0) is dereferenced at once.
     * The instance stays alive through the listener that references it.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        childOfContent = ((ViewGroup) content).getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int rootHeight = childOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            // The keyboard is taken as shown when more than a quarter of the root height is
            // hidden. For example, root 2000 and bottom 1200 leave 800 hidden, which is more than
            // 500.
            if (rootHeight - usableHeightNow > rootHeight / 4) {
                // 键盘弹出：内容底部对齐到键盘上沿
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // Subtracts the content's top on screen so the child ends exactly at the visible
                // bottom; for example, bottom 1200 and top 80 give a height of 1120.
                params.height = usableHeightNow - location[1];
            } else {
                // 键盘收起：恢复铺满
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Stored so that later passes with an unchanged frame skip resizing; otherwise every
            // requestLayout would trigger another resize.
            usableHeightPrevious = usableHeightNow;
        }
    }

}
