/*
 * Shows a rename dialog for one item, prefilled with its current name, and passes a non-blank new
 * name plus the item's position to the hosting activity. newInstance stores both values in the
 * fragment arguments. onCreateDialog reads them back and builds the dialog through the inherited
 * helper, whose block calls renameIfPossible.
 */
package valleVel.com.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import valleVel.com.R
import net.gartavo.sharedLib.Utils

class RenameItemDialogFragment : EditDialogFragment() {
    interface RenameItemCallback {
        fun renameItemPerformed(newItemName: String?, itemPosition: Int)
    }

    companion object {
        private const val EXTRA_ITEM_NAME = "EXTRA_ITEM_NAME"
        private const val EXTRA_ITEM_POSITION = "EXTRA_ITEM_POSITION"
        /**
         * @param itemName - String to be renamed
         * @param position - Position of the item to be renamed
         * @return A new instance of fragment RenameItemDialogFragment.
         */
        @JvmStatic
        fun newInstance(itemName : String, position: Int): RenameItemDialogFragment {
            val fragment = RenameItemDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_ITEM_NAME, itemName)
            args.putInt(EXTRA_ITEM_POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val itemName = requireArguments().getString(EXTRA_ITEM_NAME)
        // getInt returns 0 when no position was stored, so instances should be created through
        // newInstance.
        val itemPosition = requireArguments().getInt(EXTRA_ITEM_POSITION)
        // The hint keeps its default value
        val dialog = onCreateDialog(
            savedInstanceState, R.string.cptEditItemDialog,
            positiveButtonTextId = R.string.txtRename, showCancelButton = true
        ) {
            renameIfPossible(itemPosition, txtInput)
        }

        txtInput.setText(itemName)

        return dialog
    }

    /**
     * The name is passed untrimmed, so " Soap " reaches the callback with its spaces. Only empty
     * or all-whitespace input is refused, with a toast and no callback. The hosting activity must
     * implement RenameItemCallback or the cast fails.
     */
    private fun renameIfPossible(itemPosition: Int, txtInput: EditText) {
        val newItemName = txtInput.text.toString()
        if (newItemName.isNotBlank()) {
            (activity as RenameItemCallback).renameItemPerformed(newItemName, itemPosition)
        } else {
            Utils.showCustomToast(activity, R.layout.custom_toast_travel, getString(R.string.msgPleaseEnterText), Toast.LENGTH_SHORT)
        }
    }
}
