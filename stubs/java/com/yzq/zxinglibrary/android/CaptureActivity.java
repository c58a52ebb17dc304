// Stand-in for the com.yzq.zxinglibrary scanner library (not served; the camera is a device):
// the scanner screen takes its "zxingConfig" extra and, with no camera to scan with here, ends at
// once without a result (RESULT_CANCELED). A scan answers RESULT_OK with "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

import com.yzq.zxinglibrary.bean.ZxingConfig;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        setResult(RESULT_CANCELED);
        finish();
    }
}
