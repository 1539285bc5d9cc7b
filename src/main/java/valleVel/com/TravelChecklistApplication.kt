/*
 * Runs once per process start: it turns on logging, publishes the application as a static context,
 * runs two one-time data migrations and then loads the saved lists into shared state. The order in
 * onCreate matters. appContext must be set before the done-items migration reads through it, and
 * both migrations finish before the final load so that load sees what they wrote. An analytics
 * tracker is created on first request and kept for the life of the process.
 */
package valleVel.com

import android.app.Application
import android.content.Context
import java.io.File

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager

import net.gartavo.sharedLib.Logger

class TravelChecklistApplication : Application() {
    private var tracker: Tracker? = null

    /**
     * Synchronized so that two threads asking at the same moment still create only one tracker;
     * every later call returns the cached instance.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (tracker == null) {
            val analytics =
                GoogleAnalytics.getInstance(this)
            tracker = analytics.newTracker(R.xml.analytics)
        }
        return tracker!!
    }

    override fun onCreate() {
        super.onCreate()
        Logger.setLogEnabled(this)
        val loadSave =
            LoadSaveManager(this)
        appContext =
            this
        migrateAppVersionsBelow420VersionCode(loadSave)
        migrateDoneItemsVersion421_orLoadDoneItems(loadSave)
        LoadSaveManager.loadCustomListsAndSetAsFields()
    }

    private fun migrateAppVersionsBelow420VersionCode(loadSave: LoadSaveManager) {
        // The flag marks data from before version code 420. The old custom list is copied under
        // the default list name and into the default-items list, and then the flag is removed so
        // the copy runs only once.
        if (loadSave.readBoolean(Constants.PREF_EXISTS_CUSTOM_LIST)) {
            val listValues = LoadSaveManager.loadListValues(this, Constants.LIST_CUSTOM_LIST_NAME)
            LoadSaveManager.addAndSaveListWithName(listValues, getString(R.string.list_default_list))
            loadSave.saveList(this, listValues, Constants.LIST_DEFAULT_ITEMS_NAME)
            loadSave.removeKey(Constants.PREF_EXISTS_CUSTOM_LIST)
        }
    }

    private fun migrateDoneItemsVersion421_orLoadDoneItems(loadSave: LoadSaveManager) {
        // This applies only to users coming from version codes up to 421, which kept the done items
        // in the "doneItems" file. The flag is written last, so a failed save leaves the migration
        // to run again.
        if (File(getDir(Constants.STORE_URI, Context.MODE_PRIVATE).absolutePath + Constants.LIST_DONE_ITEMS_NAME).exists()) {
            if (!loadSave.readBoolean(Constants.EXTRA_MIGRATION_DONE_ITEMS)) {
                // The saved lists are loaded first, so the save below keeps them.
                LoadSaveManager.loadCustomListsAndSetAsFields()
                val doneItemsValues = LoadSaveManager.loadListValues(
                    appContext,
                    Constants.LIST_DONE_ITEMS_NAME
                )
                // The migrated done items are attached to whichever list is open at that moment.
                Preferences.doneItemsLists[Preferences.currentlyOpenedListName] = doneItemsValues
                LoadSaveManager.saveUsersListsAsObjects()
                Logger.i(message = "Migrated done items with version 421.")
                loadSave.writeSetting(Constants.EXTRA_MIGRATION_DONE_ITEMS, true)
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers read appContext as a static field. Because it is lateinit,
         * reading it before onCreate assigns it throws.
         */
        @JvmStatic
        lateinit var appContext: Context
    }
}
