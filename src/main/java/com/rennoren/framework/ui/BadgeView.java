/*
 * Badge with bold white text on a rounded red background, laid over a target view. The constructor
 * wraps the target in a new FrameLayout that takes the target's index and layout params in its
 * parent, then adds the badge on top, starting GONE. setBadgePosition and setBadgeMargin only
 * store values. show() turns those values into FrameLayout gravity and margins, then makes the
 * badge visible.
 */
package com.rennoren.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标View上的角标，初始隐藏
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the four non-default constants, including an out-of-range one, falls
     * through to top-right in show().
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    // 边距，单位px
    private int badgeMarginH;
    private int badgeMarginV;

    /**
     * 用FrameLayout替换目标View在父布局中的位置(同一下标、同一LayoutParams)，角标叠加在其中；
     * 目标还没有父布局时角标不会显示
     */
    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        // Padding is horizontal only, 5dp on each side. Vertical padding is zero, so the height
        // follows the text.
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);
        setBadgeBackgroundColor(Color.RED);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The index is read before removal, and the container is inserted at that index with
            // the target's original params, so sibling layout is unchanged.
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            parent.addView(container, index, params);
            // The target fills the container, so the container takes the target's original size
            // and the badge gravity is relative to the target's edges.
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 圆角背景色
     */
    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dipToPixels(8));
        setBackground(background);
    }

    /**
     * 位置，取POSITION_*常量
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    /**
     * 与目标边缘的水平、垂直距离，单位px
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        // These values are read only in show(), so changing them while the badge is visible has no
        // effect until show() is called again.
        badgeMarginH = horizontal;
        badgeMarginV = vertical;
    }

    public void show() {
        // New params are built on every call, so margins from an earlier show() never carry over;
        // for example, switching from bottom-left to center drops the old margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case POSITION_CENTER:
                // No margins are set for the center position.
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(params);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dipToPixels(int dip) {
        // Scales by the display density and truncates; for example, 5dp at density 2.75 gives
        // 13.75, returned as 13px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

}
