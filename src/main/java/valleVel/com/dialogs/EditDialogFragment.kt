/*
 * Base dialog for single-line text entry. It builds an AlertDialog with a title and a margined
 * EditText, and runs the subclass's callback when the positive button is pressed or the keyboard's
 * Done, Search or Enter key is used. Subclasses call the protected onCreateDialog from their own
 * override and read txtInput inside the callback. txtInput is assigned there, so onStart depends
 * on the dialog having been created first.
 */
package valleVel.com.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import valleVel.com.R

import net.gartavo.sharedLib.AbstractDialogFragment
import net.gartavo.sharedLib.Utils

open class EditDialogFragment : AbstractDialogFragment() {
    protected lateinit var txtInput: EditText

    protected fun onCreateDialog(
        savedInstanceState: Bundle?, dialogTitleResId: Int, hintStringId: Int = 0,
        positiveButtonTextId: Int, showCancelButton: Boolean, methodCallback: () -> Unit
    ): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(activity as Context, R.style.AlertDialogTheme)
        builder.setTitle(dialogTitleResId)
        // One value of 20, converted by the helper, is used for all four margins around the input.
        val margin = Utils.getDensityPixelsFromPixels(activity, 20f)
        txtInput = EditText(activity)
        val showView = RelativeLayout(activity)
        val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.bottomMargin = margin
        lp.leftMargin = margin
        lp.topMargin = margin
        lp.rightMargin = margin
        showView.addView(txtInput, lp)

        // The default of 0 means no hint is set.
        if (hintStringId != 0) {
            txtInput.hint = getString(hintStringId)
        }

        txtInput.setSingleLine()
        // A keyboard action does not go through the positive button, so the dialog is dismissed
        // here after the callback. Returning false leaves the event unconsumed.
        txtInput.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER) {
                methodCallback()
                dialog?.dismiss()
            }
            false
        }

        builder.setView(showView)
        builder.setPositiveButton(positiveButtonTextId) { _, _ ->
            methodCallback()
        }
        if (showCancelButton) {
            // When shown, the cancel button only closes the dialog.
            builder.setNegativeButton(getString(android.R.string.no)) { _, _ -> }
        }

        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // focus the input once the dialog is shown
        txtInput.requestFocus()
    }
}
