// Stand-in for the me.weyye.hipermission library (not served): a screen without a layout that
// asks the system for the permissions in its extra and reports the outcome to the callback that
// HiPermission left in the static field.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class PermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;

    /** Set by HiPermission before it starts this screen, cleared once answered. */
    static PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the pending request still answers, so it is not asked again.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    /**
     * An interrupted request gives empty results and counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback cb = callback;
        callback = null;
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                cb.onGuarantee(permissions[i], i);
            } else {
                allGranted = false;
                cb.onDeny(permissions[i], i);
            }
        }
        if (allGranted) {
            cb.onFinish();
        } else {
            cb.onClose();
        }
        finish();
    }
}
