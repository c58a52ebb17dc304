// Stand-in for the com.alipay.sdk sign-in SDK (not served): no authorization is made; authV2
// refuses (resultStatus "4000", empty result).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    private static Map<String, String> answer;

    public AuthTask(Activity activity) {
    }

    /**
     * For tests only: the answer every later authV2 gives; null restores the refusal.
     * Nothing in the app calls it.
     */
    public static void setAnswer(Map<String, String> testAnswer) {
        answer = testAnswer;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        return PayTask.answer(answer, "4000");
    }
}
