// Stand-in for the me.weyye.hipermission library (not served): checks a list of permissions and
// asks the system, through PermissionActivity, for the ones not yet granted.
package me.weyye.hipermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    /**
     * Calls onFinish at once when everything is granted. Otherwise it starts PermissionActivity
     * for the missing permissions, which answers on the main thread. The context must be an
     * Activity.
     */
    public void checkMutiPermission(PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(item.permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        context.startActivity(intent);
    }
}
