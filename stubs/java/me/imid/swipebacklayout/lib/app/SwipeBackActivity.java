// Stand-in for the me.imid.swipebacklayout library (not served): an AppCompatActivity that
// finishes when a swipe starts at the left edge and moves right across a third of the width.
package me.imid.swipebacklayout.lib.app;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {

    private static final int EDGE_DP = 20;

    private boolean swipeBackEnable = true;
    private boolean tracking;
    private float startX;
    private float startY;

    /**
     * Turns swipe-to-close off and on. It only sets a flag, so it may be called from onCreate.
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = swipeBackEnable
                        && ev.getX() <= EDGE_DP * getResources().getDisplayMetrics().density;
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - startX;
                float dy = ev.getY() - startY;
                if (tracking && swipeBackEnable
                        && dx > getResources().getDisplayMetrics().widthPixels / 3f
                        && dx > Math.abs(dy)) {
                    finish();
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
