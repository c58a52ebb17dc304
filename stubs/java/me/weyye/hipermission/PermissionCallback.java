// Stand-in for the me.weyye.hipermission library (not served): the answers of
// HiPermission.checkMutiPermission.
package me.weyye.hipermission;

public interface PermissionCallback {

    /** Called once at the end when at least one permission was not granted. */
    void onClose();

    /** Called once at the end when every permission is granted. */
    void onFinish();

    /** A permission was denied; position is its index among the permissions asked for. */
    void onDeny(String permission, int position);

    /** A permission was granted; position is its index among the permissions asked for. */
    void onGuarantee(String permission, int position);
}
