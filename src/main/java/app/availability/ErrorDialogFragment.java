/*
 * Wraps an existing Dialog in a DialogFragment so the fragment framework handles its display.
 * newInstance clears the dialog's own cancel and dismiss listeners and stores an optional cancel
 * listener, which onCancel forwards. When the fragment has no dialog, onCreateDialog builds an
 * empty AlertDialog once and reuses it.
 */
package app.availability;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import internal.Checks;

public class ErrorDialogFragment extends DialogFragment {
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog dialog;
    private Dialog fallbackDialog;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // The dialog's own listeners are cleared, so cancel events reach the caller only through
        // the listener stored here.
        Dialog d = (Dialog) Checks.requireNonNullWithMessage(dialog, "Cannot display null dialog");
        d.setOnCancelListener(null);
        d.setOnDismissListener(null);
        dialogFragment.dialog = d;
        // A null listener leaves the field unset, and onCancel then does nothing.
        if (cancelListener != null) {
            dialogFragment.cancelListener = cancelListener;
        }
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = this.dialog;
        if (d == null) {
            W1(false);
            // Created on the first call without a dialog and returned on later calls.
            if (this.fallbackDialog == null) {
                this.fallbackDialog = new AlertDialog.Builder((Context) Checks.requireNonNull(y())).create();
            }
            d = this.fallbackDialog;
        }
        return d;
    }

    @Override
    public void Y1(FragmentManager manager, String tag) {
        super.Y1(manager, tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Copied to a local before the null check.
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null){
            onCancelListener.onCancel(dialog);
        }
    }
}
