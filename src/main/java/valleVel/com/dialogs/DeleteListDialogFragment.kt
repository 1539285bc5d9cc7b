/*
 * Confirmation dialog that deletes the list named in its arguments from both the items and the
 * done-items maps. It then switches the open list to a neighbour, saves, and notifies the host,
 * which must implement DeleteCallback. Create it through newInstance, because onCreateDialog reads
 * the name from the arguments bundle that newInstance fills.
 */
package valleVel.com.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import valleVel.com.R
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager

import net.gartavo.sharedLib.AbstractDialogFragment
import net.gartavo.sharedLib.Logger

class DeleteListDialogFragment : AbstractDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val listNameForDeletion = requireArguments().getString(Constants.EXTRA_LIST_NAME) as String
        val builder = AlertDialog.Builder(activity as Context, R.style.AlertDialogTheme)
        builder.setTitle(R.string.deleteList)
        builder.setPositiveButton(R.string.txtYes) { dialog: DialogInterface?, which: Int ->
            Logger.d(message = "Deleting list: $listNameForDeletion")
            val listNames: Set<String> = Preferences.itemsLists.keys
            // Positions follow the iteration order of the keys. With keys [A, B, C], deleting B
            // opens A (index 1 to 0), and deleting A opens B (index 0 to 1). A name that is not
            // found gives -1 and opens the first list. Deleting the first list when it is the only
            // one leaves no element at index 1.
            val indexInList = listNames.indexOf(listNameForDeletion)
            // open the neighbouring list: the previous one, or the next one if the first list is deleted
            Preferences.currentlyOpenedListName = if (indexInList > 0) listNames.elementAt(indexInList - 1) else listNames.elementAt(indexInList + 1)
            // Removal happens only after the neighbour is chosen, because listNames reflects the
            // map's current keys and removing earlier would shift the indices.
            Preferences.itemsLists.remove(listNameForDeletion)
            Preferences.doneItemsLists.remove(listNameForDeletion)
            Logger.d(message = "Successfully deleted entry for itemslist and doneItems.")
            LoadSaveManager.saveUsersListsAsObjects()
            (activity as DeleteCallback).deletePerformed()
        }
        // The negative button only closes the dialog and changes nothing.
        builder.setNegativeButton(getString(android.R.string.no)) { dialogInterface: DialogInterface?, i: Int -> }
        return builder.create()
    }

    interface DeleteCallback {
        fun deletePerformed()
    }

    companion object {
        const val FRAG_TAG = "DeleteListDialogFragment"

        @JvmStatic
        fun newInstance(listName: String): DeleteListDialogFragment {
            val deleteFragment = DeleteListDialogFragment()
            val args = Bundle()
            args.putString(Constants.EXTRA_LIST_NAME, listName)
            deleteFragment.arguments = args
            return deleteFragment
        }
    }
}
