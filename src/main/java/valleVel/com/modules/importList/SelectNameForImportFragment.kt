/*
 * Lets the user name a freshly imported list, then stores it and closes the import screen. The
 * finish button's listener reads the trimmed name and checks it against the existing lists in
 * Preferences. On success it stores the entries taken from the hosting ImportActivity, saves all
 * lists, marks the new list as opened and hands the entries back through the activity result.
 */
package valleVel.com.modules.importList

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import valleVel.com.R
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.BaseFragment
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils

class SelectNameForImportFragment : BaseFragment() {
    private lateinit var editSelectedName: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.import_select_name, container, false)
        editSelectedName = rootView.findViewById(R.id.editSelectedName)

        val finishButton: Button = rootView.findViewById(R.id.btnFinish)
        finishButton.setOnClickListener(ImportListClickListener())

        return rootView
    }

    /**
     * There are three outcomes: a non-empty name that is not yet a key creates the list, an empty
     * name asks for text, and anything else is treated as a duplicate. Because the text is trimmed
     * first, "   " counts as empty, and " Beach " is checked as "Beach".
     */
    inner class ImportListClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val listName = editSelectedName.text.toString().trim()
            if (!listName.isBlank() && !Preferences.itemsLists.containsKey(listName)) {
                // The cast requires that this fragment is hosted by ImportActivity.
                val importedEntries = (activity as ImportActivity).importedItems
                Preferences.itemsLists[listName] = importedEntries
                Preferences.doneItemsLists[listName] = arrayListOf()

                Logger.d("Adding new list after import with name: $listName, #items: ${importedEntries.size}")

                // Saving happens after both maps gain the new key, so the saved lists include it
                // with an empty done list.
                LoadSaveManager.saveUsersListsAsObjects()
                Preferences.currentlyOpenedListName = listName

                val resultIntent = Intent()
                resultIntent.putExtra(Constants.EXTRA_ITEMSLIST, importedEntries)
                activity?.setResult(Activity.RESULT_OK, resultIntent)
                activity?.finish()
            } else if (listName.isEmpty()) {
                Utils.showCustomToast(activity, R.layout.custom_toast_travel, getString(R.string.msgPleaseEnterText), Toast.LENGTH_SHORT)
            } else {
                Utils.showCustomToast(activity, R.layout.custom_toast_travel, getString(R.string.msgDuplicatedListAlreadyExists), Toast.LENGTH_SHORT)
            }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(): SelectNameForImportFragment {
            return SelectNameForImportFragment()
        }
    }

}
