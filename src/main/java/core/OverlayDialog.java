package core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevo.permissions.PermissionCheckActivity;

/**
 * Asks for the overlay permission (display over other apps), the last one left to ask for.
 * Continue opens the overlay settings screen, Cancel closes the permission screen without saving.
 */
public class OverlayDialog extends AlertDialog {

    private static final String MESSAGE = "To show caller information during a call, this app needs "
            + "permission to display over other apps. Tap Continue and allow it on the next screen.";

    public OverlayDialog(final PermissionCheckActivity activity) {
        super(activity);
        StringResources strings = StringResources.getInstance();
        setMessage(MESSAGE);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, strings.continueLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startOverlaySettings();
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
