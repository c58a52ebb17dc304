/*
 * Supplies the htmlUrl intent extra as the page URL through getWebViewUrl. After the base
 * onCreate, it sets the htmlTitle extra as the activity title when that extra is present.
 */
package com.rennoren.framework.webview;

import android.os.Bundle;

/**
 * 通用网页页面，打开intent中的htmlUrl，有htmlTitle时作为标题
 */
public class WebViewActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String title = getIntent().getStringExtra("htmlTitle");
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    public String getWebViewUrl() {
        return getIntent().getStringExtra("htmlUrl");
    }

}
