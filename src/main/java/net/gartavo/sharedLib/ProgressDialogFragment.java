/*
 * Builds the app-wide progress dialog: an indeterminate spinner with the "please wait" text that
 * the user can't dismiss.
 */
package net.gartavo.sharedLib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * ProgressDialogFragment.java
 *
 * Fragment to show app wide default ProgressDialog.
 */
public class ProgressDialogFragment extends AbstractDialogFragment {
    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        ProgressDialog dialog = new ProgressDialog(getActivity());

        // hardcoded change text/style here
        dialog.setMessage(getString(R.string.pleaseWait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Both the dialog and the fragment are marked non-cancelable, so back presses and outside
        // touches leave it open until code dismisses it.
        setCancelable(false);

        return dialog;
    }
}
