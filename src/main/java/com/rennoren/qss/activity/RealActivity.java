/*
 * Runs an authorization request on a background thread with the authInfo string from the launching
 * intent. It turns the SDK's result map into a JSON object of errno, errmsg, auth_code and
 * result_code, returns it as the "result" extra with RESULT_OK, and closes. The activity sets no
 * layout of its own.
 */
package com.rennoren.qss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.rennoren.framework.util.UrlUtil;

import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RealActivity extends SwipeBackActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String authInfo = intent.getStringExtra("authInfo");
		
	    Runnable authRunnable = () -> {
	        // 调用授权接口，获取授权结果
	        AuthTask authTask = new AuthTask(RealActivity.this);
	        Map<String, String> result = authTask.authV2(authInfo, true);
	        // errno 0 means success; 1 means a null result map; 2 means status 9000 but auth_code
	        // is missing or result_code is not "200"; any other status is passed on as its own
	        // number.
	        int errno = 0;
	        String errmsg = "";
	        String auth_code = "";
	        String result_code = "";

	        if(result == null){
	        	errno = 1;
	        	errmsg = "实名认证授权失败";
	        }
	        else{
	        	// 解析result，获取resultStatus状态
	        	// resultStatus为“9000”则代表授权成功
		        String resultStatus = result.get("resultStatus");

		        if (TextUtils.equals(resultStatus, "9000")) {
		        	String resultStr = result.get("result");
		        	auth_code = UrlUtil.getParam(resultStr, "auth_code");
		        	result_code = UrlUtil.getParam(resultStr, "result_code");
		        	
		        	if(auth_code!=null && "200".equals(result_code)){
		        		errno = 0;
		        	}
		        	else{
		        		errno = 2;
		        		errmsg = "获取实名认证授权信息失败";
		        	}
		        } else {
		        	// The status text is parsed as-is, so a status of "4000" gives errno 4000 with
		        	// an empty errmsg.
		        	errno = Integer.parseInt(resultStatus);
		        }
	        }
	        
	        Intent backIntent = new Intent();
	        
	        JSONObject resultInfo = new JSONObject();
	        resultInfo.put("errno", errno);
	        resultInfo.put("errmsg", errmsg);
	        resultInfo.put("auth_code", auth_code);
	        resultInfo.put("result_code", result_code);
	        
	        backIntent.putExtra("result", resultInfo);
	        
	        // RESULT_OK is set in every branch, so the caller must check errno to tell success
	        // from failure.
	        setResult(RESULT_OK,backIntent);
	        finish();
	    };

	    // 在子线程中调用授权接口
	    Thread authThread = new Thread(authRunnable);
	    authThread.start();
		
	}

}
