// Stand-in for the com.alipay.sdk payment SDK (not served): no payment is made; payV2 answers
// unpaid (resultStatus "6001", empty result).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer every later payV2 gives; null restores the unpaid answer.
     * Nothing in the app calls it.
     */
    public static void setAnswer(Map<String, String> testAnswer) {
        answer = testAnswer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return answer(answer, "6001");
    }

    /** The test's answer when one is set, else the given status with an empty result. */
    static Map<String, String> answer(Map<String, String> testAnswer, String resultStatus) {
        Map<String, String> result = new HashMap<>();
        if (testAnswer != null) {
            result.putAll(testAnswer);
            return result;
        }
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
