/*
 * Asks for a new list name and, if the name is usable, creates an empty list under it, opens that
 * list, saves all lists and notifies the hosting activity. Input, layout and the OK/Enter handling
 * come from EditDialogFragment; this class only supplies the check and what happens on success.
 * The hosting activity must implement ListAddedCallback, otherwise the cast after a successful add
 * throws.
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

class AddListDialogFragment : EditDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return onCreateDialog(savedInstanceState, R.string.addList, R.string.listName, R.string.txtOkay, true) { addListIfPossible(txtInput) }
    }

    interface ListAddedCallback {
        fun addListPerformed()
    }

    private fun addListIfPossible(txtInput: EditText) {
        val newListName = txtInput.text.toString().trim()
        // The check runs on the trimmed name as it is stored (capitalized), so whitespace-only
        // input and a name differing from a list's only in its first letter are rejected here.
        if (newListName.isNotBlank() && !Preferences.itemsLists.containsKey(newListName.capitalize())) {
            // For example, input " paris " is trimmed to "paris" and stored as "Paris". If "Paris"
            // already exists, the duplicate-name toast is shown instead.
            val newListNameCapitalized = newListName.capitalize()
            // Both maps get an entry, so the new list starts with no items and no done items.
            Preferences.itemsLists[newListNameCapitalized] = ArrayList()
            Preferences.doneItemsLists[newListNameCapitalized] = ArrayList()
            Preferences.currentlyOpenedListName = newListNameCapitalized
            LoadSaveManager.saveUsersListsAsObjects()
            Logger.d(message = "Adding new list with name: $newListNameCapitalized, setting list as currentlyOpenedList.")
            (activity as ListAddedCallback).addListPerformed()
        } else {
            // Whitespace-only input trims to an empty string, so it also gets the "please enter
            // text" toast.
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
        const val FRAG_TAG = "AddListDialogFragment"

        @JvmStatic
        fun newInstance(): AddListDialogFragment {
            return AddListDialogFragment()
        }
    }
}
