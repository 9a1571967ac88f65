package nl.cytelio.android.evt_leveranciers_app.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Once shown, this dialog closes only when code dismisses it.
 */
public class UncancelableProgressDialog extends ProgressDialog {
    public UncancelableProgressDialog(Context context) {
        super(context);
        // Make the ProgressDialog not cancelable by the back button or touches outside of the dialog
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
}
