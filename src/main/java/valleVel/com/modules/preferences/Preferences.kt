/*
 * Keeps app-wide settings as static companion-object fields, so all callers share one in-memory
 * copy. Only currentlyOpenedListName is persisted: it reads the "TravelCheckListPreferences" file
 * on each get and writes it on each set, while the other fields start from their defaults in every
 * process.
 */
package valleVel.com.modules.preferences

import android.content.Context
import valleVel.com.R
import valleVel.com.TravelChecklistApplication
import valleVel.com.util.Constants

class Preferences {
    companion object {

        @JvmStatic
        var isCustomFontColor = false
        @JvmStatic
        var customFontColor = 0

        @JvmStatic
        var isCustomSelectionColor = false
        @JvmStatic
        var customSelectionColor = 0

        @JvmStatic
        var showTravelChecklistIntroduction = false

        @JvmStatic
        var showReArrangeItemsIntroduction = false

        @JvmStatic
        var showPackedItemsIntroduction = false


        // Reading or replacing the lists keeps customListNames in sync with the list keys
        @JvmStatic
        var itemsLists = HashMap<String, ArrayList<String>>()
            get() {
                // Copies the keys into a new list, so a list added to the returned map only
                // appears in customListNames after the next read of itemsLists.
                customListNames = ArrayList(field.keys)
                return field
            }
            set(value) {
                customListNames = ArrayList(value.keys)
                field = value
            }

        @JvmStatic
        var doneItemsLists = HashMap<String, ArrayList<String>>()

        @JvmStatic
        var currentlyOpenedListName: String = ""
            get() {
                // Re-reads the stored name on every access, falling back to the default list name
                // resource when none is stored.
                field = TravelChecklistApplication.appContext.getSharedPreferences(
                    "TravelCheckListPreferences"
                    , Context.MODE_PRIVATE
                ).getString(
                    Constants.OPT_CURRENTLY_ACTIVE_LIST,
                    TravelChecklistApplication.appContext.getString(R.string.list_default_list)
                ) as String
                return field
            }
            set(value) {
                // apply() writes to disk in the background, yet the getter sees the new value at
                // once from SharedPreferences' in-memory copy.
                val editor = TravelChecklistApplication.appContext.getSharedPreferences(
                    "TravelCheckListPreferences"
                    , Context.MODE_PRIVATE
                ).edit()
                editor.putString(
                    Constants.OPT_CURRENTLY_ACTIVE_LIST,
                    value
                )
                field = value
                editor.apply()
            }

        var customListNames = ArrayList<String>()

        @JvmStatic
        var showItemPackedNotification = false

        @JvmStatic
        var showMovementNotifications = false

        @JvmStatic
        var thisVersionFirstRun = false

        @JvmStatic
        var nothingToRestore = true


    }
}
