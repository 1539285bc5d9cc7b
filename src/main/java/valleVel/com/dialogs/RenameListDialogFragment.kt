/*
 * Renames a whole list. A dialog prefilled with the old name accepts a new one, and
 * renameIfPossible moves the list's items and done items in Preferences to the new key, saves them
 * and notifies the hosting activity. newInstance stores the old name in the arguments, and
 * onCreateDialog reads it back together with the list's current items before building the dialog
 * with the inherited helper.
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

class RenameListDialogFragment: EditDialogFragment() {

    interface RenameCallback {
        fun renamePerformed()
    }

    companion object {
        const val FRAG_TAG = "RenameDialogFragment"
        private const val EXTRA_LIST_NAME = "EXTRA_LIST_NAME"

        /**
         * @param listName - String to be renamed
         * @return A new instance of fragment RenameListDialogFragment.
         */
        @JvmStatic
        fun newInstance(listName: String): RenameListDialogFragment {
            val fragment = RenameListDialogFragment()
            val args = Bundle()
            args.putString(EXTRA_LIST_NAME, listName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listName = requireArguments().getString(EXTRA_LIST_NAME) as String
        // The items are captured when the dialog is built, so the list stored under the new name
        // is a copy of this snapshot.
        val tempList = Preferences.itemsLists[listName] as ArrayList<String>
        val dialog = super.onCreateDialog(
            savedInstanceState, R.string.cptChooseNewName,
            R.string.hintNewName, R.string.txtRename, false
        ) {
            renameIfPossible(listName, tempList, txtInput)
        }

        txtInput.setText(listName)

        return dialog
    }

    private fun renameIfPossible(listName: String, tempList: ArrayList<String>, txtInput: EditText) {
        val newListName = txtInput.text.toString().trim()

        // Input is trimmed first, so a blank name here is also empty. Keeping the old name counts
        // as a duplicate: renaming "Beach" to "Beach " trims to an existing key and shows the
        // duplicate toast.
        if (newListName.isNotBlank() && newListName !in Preferences.itemsLists) {

            // The old key is removed before the new one is added, and a fresh ArrayList is stored
            // instead of the captured object.
            Preferences.itemsLists.remove(listName)
            Preferences.itemsLists[newListName] = ArrayList(tempList)
            // Also update the name of the currently opened list
            if (listName == Preferences.currentlyOpenedListName) {
                Preferences.currentlyOpenedListName = newListName
            }
            Logger.d(message = "Renaming list: $listName to new list name: $newListName")

            // A done-items entry must exist under the old name, or this cast fails.
            val tempDoneItemsList = Preferences.doneItemsLists[listName] as ArrayList<String>
            Preferences.doneItemsLists.remove(listName)
            Preferences.doneItemsLists[newListName] = ArrayList(tempDoneItemsList)
            Logger.d(message = "Renaming done items list")

            // Saving happens after both maps and the open-list name are updated, and the callback
            // runs only after saving.
            LoadSaveManager.saveUsersListsAsObjects()

            (activity as RenameCallback).renamePerformed()
        } else {
            if (newListName.isEmpty()){
                Utils.showCustomToast(activity, R.layout.custom_toast_travel, getString(R.string.msgPleaseEnterText), Toast.LENGTH_SHORT)
            } else {
                Utils.showCustomToast(activity, R.layout.custom_toast_travel, getString(R.string.msgDuplicatedListAlreadyExists), Toast.LENGTH_SHORT)
            }
        }
    }
}
