package core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevo.permissions.PermissionCheckActivity;

/**
 * Explains why the permissions are needed before they are asked for. Continue asks for the
 * runtime permissions, Cancel closes the permission screen without saving.
 */
public class RationaleDialog extends AlertDialog {

    public RationaleDialog(final PermissionCheckActivity activity) {
        super(activity);
        StringResources strings = StringResources.getInstance();
        setMessage(strings.permissionExplanation);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, strings.continueLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.requestRuntimePermissions();
            }
        });
        setButton(BUTTON_NEGATIVE, strings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finishWithoutSaving();
            }
        });
    }
}
