/*
 * Shows an indeterminate progress dialog while location is requested. newInstance stores an
 * optional cancel listener, onStart lets the user cancel the dialog only when that listener
 * exists, and onCancel passes the cancel on to it.
 */
package net.gartavo.sharedLib.location

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle

import net.gartavo.sharedLib.AbstractDialogFragment
import net.gartavo.sharedLib.R

/**
 * DialogFragment used to implement Getting Location information
 */
open class RequestLocationDialogFragment : AbstractDialogFragment() {

    companion object {
        val TAG = "RequestLocationDialogFragment"

        fun newInstance(cancelListener: DialogInterface.OnCancelListener? = null): RequestLocationDialogFragment {

            // Kept in the instance, so each dialog has its own listener; after recreation it is
            // null.
            val fragment = RequestLocationDialogFragment()
            fragment.cancelListener = cancelListener

            return fragment
        }
    }

    private var cancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage(getString(R.string.msgRequestingLocation))
        progressDialog.isIndeterminate = true

        return progressDialog
    }

    override fun onStart() {
        super.onStart()

        // Touching outside never dismisses the dialog, even when the back button may cancel it.
        dialog?.setCanceledOnTouchOutside(false)

        // With no listener, the back button cannot cancel either, so the dialog stays up until
        // code dismisses it.
        if (cancelListener == null)
            dialog?.setCancelable(false)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Runs after the base handling; when the listener is null this does nothing.
        cancelListener?.onCancel(dialog)
    }
}
