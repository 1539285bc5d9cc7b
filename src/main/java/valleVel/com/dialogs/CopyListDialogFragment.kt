/*
 * Copies the items of the currently opened list under a new name typed by the user, then notifies
 * the hosting activity, which must implement ListCopiedCallback. It is built on EditDialogFragment
 * like the add dialog and rejects empty and already-used names in the same way.
 */
package valleVel.com.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast

import valleVel.com.R
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.LoadSaveManager

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils

class CopyListDialogFragment : EditDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return onCreateDialog(savedInstanceState, R.string.copyList, R.string.listName, R.string.txtOkay, true) { copyListIfPossible(txtInput) }
    }

    interface ListCopiedCallback {
        fun listCopyPerformed()
    }

    private fun copyListIfPossible(txtInput: EditText) {
        val newListName = txtInput.text.toString().trim()
        // Unlike the add dialog, the duplicate check compares the trimmed text as typed, without
        // capitalizing it, so "paris" does not collide with an existing "Paris" here.
        if (newListName.isNotBlank() && !Preferences.itemsLists.containsKey(newListName)) {
            // Needs a list stored under the currently opened name, since the cast fails on a
            // missing entry.
            val listValues = Preferences.itemsLists[Preferences.currentlyOpenedListName] as ArrayList<String>
            Logger.d(message = "Copied list, list: ${Preferences.currentlyOpenedListName}. New (copied) list name: $newListName")
            LoadSaveManager.addAndSaveListWithName(listValues, newListName)
            (activity as ListCopiedCallback).listCopyPerformed()
        } else {
            if (newListName.isEmpty()) {
                Utils.showCustomToast(activity,
                                      R.layout.custom_toast_travel,
                                      getString(R.string.msgPleaseEnterText),
                                      Toast.LENGTH_SHORT)
            } else {
                Utils.showCustomToast(activity,
                                      R.layout.custom_toast_travel,
                                      getString(R.string.msgDuplicatedListAlreadyExists),
                                      Toast.LENGTH_SHORT)
            }
        }
    }

    companion object {
        const val FRAG_TAG = "CopyListDialogFragment"

        @JvmStatic
        fun newInstance(): CopyListDialogFragment {
            return CopyListDialogFragment()
        }
    }
}
