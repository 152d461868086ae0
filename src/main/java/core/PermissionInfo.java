package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the permission screen: a permission name and whether it is present (granted). The
 * overlay "permission" is the settings action Settings.ACTION_MANAGE_OVERLAY_PERMISSION; for it,
 * granted means Settings.canDrawOverlays.
 */
public class PermissionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String permission;
    private boolean present;

    public PermissionInfo() {
    }

    private PermissionInfo(String permission, boolean present) {
        this.permission = permission;
        this.present = present;
    }

    public static boolean isGranted(Context context, String permission) {
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public ArrayList<PermissionInfo> buildPermissionList(Activity activity, ArrayList<String> permissions) {
        ArrayList<PermissionInfo> list = new ArrayList<PermissionInfo>();
        for (String permission : permissions) {
            list.add(new PermissionInfo(permission, isGranted(activity, permission)));
        }
        return list;
    }

    /**
     * Returns the permissions of the list that are not granted yet, or null when there is no list.
     */
    public ArrayList<String> getNotGrantedPermissions(Activity activity, ArrayList<String> permissions) {
        if (permissions == null) {
            return null;
        }
        ArrayList<String> notGranted = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isPresent() {
        return present;
    }

    public void markGranted() {
        present = true;
    }

    /**
     * The last part of the name in words, e.g. "READ PHONE STATE" for
     * android.permission.READ_PHONE_STATE.
     */
    public String getDisplayName() {
        return permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ');
    }

    public String getStatusText(boolean present) {
        return present ? "Granted" : "Not granted";
    }

    /**
     * Opens the overlay settings screen for the overlay entry, and asks for a runtime permission
     * otherwise. The result comes back to the activity under requestCode.
     */
    public void requestPermission(Activity activity, String permission, int requestCode) {
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permission)) {
            activity.startActivityForResult(new Intent(permission,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        }
    }
}
