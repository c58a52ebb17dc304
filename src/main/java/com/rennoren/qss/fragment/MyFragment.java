/*
 * One tab of the main screen: a web-view fragment whose index picks the app page it loads, with a
 * spinner shown on page start and hidden at full progress. Each page start arms a 5-second Timer.
 * If the Timer fires while progress is under 100, a message to mHandler reloads the page, up to
 * three reloads in total. Pages call back through JSFunctionImpl to hide the spinner, or to set
 * badges and switch tabs on MainActivity, which these calls assume is the host activity.
 */
package com.rennoren.qss.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.util.MessageUtil;
import com.rennoren.framework.webview.BaseWebViewFragment;
import com.rennoren.framework.webview.JSFunctionInterface;
import com.rennoren.qss.MyApplication;
import com.rennoren.qss.R;
import com.rennoren.qss.activity.HtmlActivity;
import com.rennoren.qss.activity.MainActivity;
import com.rennoren.qss.webview.AppJSFunctionImpl;
import com.tencent.smtt.sdk.WebView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Timer;
import java.util.TimerTask;

public class MyFragment extends BaseWebViewFragment {

    private static final int MSG_PAGE_TIMEOUT = 1002;// 页面超时
    private static final long TIME_OUT = 5 * 1000;// 5秒超时

    private AVLoadingIndicatorView loadingView;

    private View rootView;

    private int index;

    private Timer mTimer;

    private int retryCount = 0;
    /**
     * Created with the looper of the thread that builds the fragment, normally the main thread, so
     * the timeout posted from the Timer's thread is handled, and the page reloaded, back on that
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_TIMEOUT:
                    // Reloads only if the page is still below 100% after TIME_OUT (5 s), at most
                    // three times; the third reload also shows the toast.
                    if (x5WebView != null && x5WebView.getProgress() < 100 && retryCount < 3) {// 网页超时处理
                        retryCount++;
                        if(retryCount>=3){
                            MessageUtil.toast("网络超时,重新加载中...");
                        }
                        x5WebView.reload();
                    }
                    break;
            }
        }
    };

    public MyFragment(int index){
        this.index = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused each time the view is created again;
        // onDestroyView detaches it from its old parent so it can be returned here.
        if(rootView == null){
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        if(loadingView == null){

            loadingView = rootView.findViewById(R.id.loadingView);

            loadingView.setIndicator("BallClipRotateMultipleIndicator");
            loadingView.setIndicatorColor(getResources().getColor(R.color.mainColor));
        }

        return rootView;
    }

    @Override
    public String getWebViewUrl() {
        // Indexes 0 to 3 map to the index, mall, topic and task pages; any other value, including
        // 4 or a negative one, gets the my page.
        if(index==0){
            return MyApplication.appUrl + "/app/page/index/index.html";
        }
        else if(index==1){
            return MyApplication.appUrl + "/app/page/mall/mall.html";
        }
        else if(index==2){
            return MyApplication.appUrl + "/app/page/topic/topic.html";
        }

        else if(index==3){
            return MyApplication.appUrl + "/app/page/task/task.html";
        }

        else{
            return MyApplication.appUrl + "/app/page/my/my.html";
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view,url,favicon);
        if(loadingView!=null) {
            loadingView.show();
        }

        // Each page start arms a one-shot timer for TIME_OUT, after cancelling the one an earlier
        // start armed. The task cancels its own Timer after posting, and onPageFinished cancels it
        // earlier if the page completes in time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                // 发送一个5秒超时的消息
                Message msg = new Message();
                msg.what = MSG_PAGE_TIMEOUT;
                mHandler.sendMessage(msg);
                mTimer.cancel();
                mTimer.purge();
            }
        };
        mTimer.schedule(tt, TIME_OUT);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress){
        super.onProgressChanged(view,newProgress);
        // The spinner is hidden only at 100, so a page that stalls below that keeps spinning until
        // the timeout reload or a hideLoading call from the page.
        if(newProgress==100){
            if(loadingView!=null) {
                loadingView.hide();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view,url);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public JSFunctionInterface getJSFunciton() {
        return new JSFunctionImpl(getActivity());
    }

    @Override
    public boolean isOpenNewPage(WebView view, String url) {
        // Any url containing "tel:" anywhere goes to openTel and is not loaded.
        if(url.indexOf("tel:") != -1){
            openTel(url);
            return true;
        }

        // A url different from the current htmlUrl opens in a new HtmlActivity, leaving this tab
        // on its page; the same url is loaded in place and false is returned.
        if(!url.equals(htmlUrl)){
            Intent intent = new Intent(getActivity(), HtmlActivity.class);
            intent.putExtra("htmlUrl",url);
            startActivity(intent);
            return true;
        }
        else{
            view.loadUrl(url);
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching rootView from its parent lets the kept view be attached again in the next
        // onCreateView, instead of failing because it already has a parent.
        if(rootView!=null){
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    class JSFunctionImpl extends AppJSFunctionImpl{

        public JSFunctionImpl(Activity activity) {
            super(activity, MyFragment.this.x5WebView);
        }

        @JavascriptInterface
        public void hideLoading(){
            if(loadingView!=null){
                loadingView.hide();
            }
        }

        @JavascriptInterface
        public void setBadge(String paramsJson){
            // Expects JSON such as {"num":3,"index":"1"}; a missing num reads as 0.
            JSONObject params = JSONObject.parseObject(paramsJson);
            final int num = params.getIntValue("num");
            final String indexText = params.getString("index");

            // Bridge methods run off the UI thread, so the badge change is posted to it. Without
            // an index the badge goes on this fragment's own tab: {"num":3} sent from tab 2 calls
            // setBadge(2, 3).
            MyFragment.this.getActivity().runOnUiThread(()->{
                if(indexText==null) {
                    ((MainActivity) MyFragment.this.getActivity()).setBadge(MyFragment.this.index, num);
                }
                else{
                    ((MainActivity) MyFragment.this.getActivity()).setBadge(Integer.parseInt(indexText), num);
                }
            });
        }

        @JavascriptInterface
        public void changeTab(String paramsJson){
            JSONObject params = JSONObject.parseObject(paramsJson);
            // A missing index reads as 0, so changeTab without one switches to tab 0.
            final int index = params.getIntValue("index");
            final String param = params.getString("param");

            MyFragment.this.getActivity().runOnUiThread(()->{
                ((MainActivity) MyFragment.this.getActivity()).changeTab(index, param);
            });
        }
    }
}
