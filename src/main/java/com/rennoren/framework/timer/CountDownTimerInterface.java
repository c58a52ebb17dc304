/*
 * Callbacks for a countdown: each tick with milliseconds left, then finish.
 */
package com.rennoren.framework.timer;

public interface CountDownTimerInterface {
    void onTick(int millisUntilFinished);
    void onFinish();
}
