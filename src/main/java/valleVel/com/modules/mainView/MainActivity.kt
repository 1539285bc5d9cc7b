/*
 * Shows one checklist, chosen by Preferences.currentlyOpenedListName, split into items and done
 * items that two pager fragments display through the two shared ArrayAdapters. The activity owns
 * both ArrayLists and writes them through LoadSaveManager on pause, before each list dialog opens,
 * before switching lists and after a customized list comes back. onCreate runs in a fixed order:
 * theme, stored settings, adapters, loading the list, pager, then the billing connection. The list
 * dialogs and the import and preferences screens return through callbacks or onActivityResult,
 * which reload the opened list with showCurrentlyOpenedList. Billing turns a bought pro SKU into a
 * stored flag and restarts the app, so the next onCreate sees it.
 */
package valleVel.com.modules.mainView

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.google.android.material.tabs.TabLayout

import valleVel.com.R
import valleVel.com.dialogs.AddListDialogFragment
import valleVel.com.dialogs.CopyListDialogFragment
import valleVel.com.dialogs.DeleteListDialogFragment
import valleVel.com.dialogs.RenameListDialogFragment
import valleVel.com.modules.customizeList.CustomizeListActivity
import valleVel.com.modules.importList.ImportActivity
import valleVel.com.modules.preferences.MainPreferenceActivity
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager
import valleVel.com.util.ThemeUtil
import valleVel.com.util.TravelChecklistBaseActivity
import valleVel.com.util.Utils
import valleVel.com.util.events.RestoreOriginalListEvent
import valleVel.com.util.tracking.TrackingHelper

import org.greenrobot.eventbus.EventBus

import net.gartavo.sharedLib.Logger

/**
 * Launcher and main screen: the currently opened list in two tabs, items and done items, and the
 * menu managing the lists. Open, so MainActivityPro can extend it.
 */
open class MainActivity : TravelChecklistBaseActivity(), PurchasesUpdatedListener,
    AddListDialogFragment.ListAddedCallback, CopyListDialogFragment.ListCopiedCallback,
    RenameListDialogFragment.RenameCallback, DeleteListDialogFragment.DeleteCallback {

    /**
     * Items and done items of the opened list. The fragments change these instances and the
     * adapters show them, so they are refilled, never replaced.
     */
    val itemsList = ArrayList<String>()
    val doneItemsList = ArrayList<String>()
    /**
     * Assigned in onCreate before showCurrentlyOpenedList, which calls updateAdapters on both;
     * reading either earlier throws UninitializedPropertyAccessException.
     */
    lateinit var itemsListAdapter: ArrayAdapter<String>
    lateinit var doneItemsAdapter: ArrayAdapter<String>

    lateinit var loadSaveManager: LoadSaveManager
    /**
     * Built at the end of onCreate and closed in onDestroy; getProVersion and consumePurchase use
     * it in between.
     */
    lateinit var billingClient: BillingClient
    /**
     * Filled by BillingStateListener once the store answered; stays empty without a store.
     */
    var receivedSkuDetailsList: List<SkuDetails> = emptyList()
    /**
     * Set by onPurchasesUpdated to each purchase in turn, whatever its SKU or state, so it holds
     * the last one of the latest update; consumePurchase reads it.
     */
    var localPurchase: Purchase? = null
    val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
        Logger.iHidden("Acknowledged purchase with result: $billingResult")
    }

    /**
     * Set in onCreate; setItemsListSelected moves it to the first page.
     */
    private lateinit var viewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before any view is inflated.
        setTheme(Utils.getSelectedTheme(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarMain))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        loadSaveManager = LoadSaveManager(this)
        // Runs before the adapters and the list are set up, so the first rows already use the
        // stored font size and colours.
        readRegistrySettings()
        // Only a stored purchase makes the app pro.
        MainPreferencesFragment.isPro = loadSaveManager.readBoolean(Constants.STORE_IS_NEW_PRO_VERSION) ||
                loadSaveManager.readBoolean(Constants.STORE_BOUGHT_COMPUTERBILD_VERSION)

        // The adapters exist before the fragments, which read them in onActivityCreated.
        itemsListAdapter = ListItemAdapter(itemsList)
        doneItemsAdapter = ListItemAdapter(doneItemsList)
        showCurrentlyOpenedList()
        // Cleared only after the list was shown, so the flag written by Utils.saveRegistrySettings
        // on the next pause is false.
        isFirstRun = false

        viewPager = findViewById(R.id.viewPagerMain)
        // FragmentPagerAdapter calls getItem only for a position that has no fragment in the
        // manager yet.
        viewPager.adapter = MainPagerAdapter(supportFragmentManager)
        // The tabs take their titles from MainPagerAdapter.getPageTitle.
        findViewById<TabLayout>(R.id.tabLayoutMain).setupWithViewPager(viewPager)

        // The listener sends every purchase result to onPurchasesUpdated; the billing library
        // needs enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        // The connection is asynchronous: until the store answers, receivedSkuDetailsList is empty
        // and getProVersion shows the not-available dialog.
        billingClient.startConnection(BillingStateListener(this))
    }

    override fun onStart() {
        super.onStart()
        // javaClass.simpleName reports a subclass under its own name.
        TrackingHelper.trackScreenStarted(this, javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        // Restoring and discarding all done items only change the lists, so they are saved here.
        saveOpenedList()
        // With saveOpenedList above, every pause stores both the lists and the settings.
        Utils.saveRegistrySettings(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the billing connection opened in onCreate.
        billingClient.endConnection()
    }

    /**
     * Reads back every value Utils.saveRegistrySettings writes; the current values are the
     * defaults.
     */
    private fun readRegistrySettings() {
        // Each getter below falls back to the value held in memory, so a key never stored leaves
        // that field unchanged.
        val settings = getSharedPreferences("TravelCheckListPreferences", Context.MODE_PRIVATE)
        // On the first start of a process the default is the companion's true.
        isFirstRun = settings.getBoolean(Constants.PREF_FIRST_RUN, isFirstRun)
        Preferences.thisVersionFirstRun = settings.getBoolean(Constants.VERSION_RUN, Preferences.thisVersionFirstRun)
        Preferences.showItemPackedNotification =
            settings.getBoolean(Constants.OPT_SHOW_PACKED_NOTIFICATION, Preferences.showItemPackedNotification)
        Preferences.showMovementNotifications =
            settings.getBoolean(Constants.OPT_SHOW_REARRANGE_NOTIFS, Preferences.showMovementNotifications)
        Preferences.showTravelChecklistIntroduction =
            settings.getBoolean(Constants.OPT_SHOW_INTRODUCTION, Preferences.showTravelChecklistIntroduction)
        Preferences.showPackedItemsIntroduction =
            settings.getBoolean(Constants.OPT_SHOW_PACKED_INTRODUCTION_MSG, Preferences.showPackedItemsIntroduction)
        Preferences.showReArrangeItemsIntroduction =
            settings.getBoolean(Constants.OPT_SHOW_REARRANGE_INTRODUCTION_MSG, Preferences.showReArrangeItemsIntroduction)
        MainPreferencesFragment.fontSizeChanged =
            settings.getBoolean(Constants.OPT_FONT_CHANGED, MainPreferencesFragment.fontSizeChanged)
        MainPreferencesFragment.fontSize = settings.getFloat(Constants.OPT_FONT_SIZE, MainPreferencesFragment.fontSize)
        Preferences.isCustomFontColor = settings.getBoolean(Constants.OPT_IS_CUSTOM_FONT_COLOR, Preferences.isCustomFontColor)
        Preferences.customFontColor = settings.getInt(Constants.OPT_CUSTOM_FONT_COLOR, Preferences.customFontColor)
        Preferences.isCustomSelectionColor =
            settings.getBoolean(Constants.OPT_IS_CUSTOM_SELECTION_COLOR, Preferences.isCustomSelectionColor)
        Preferences.customSelectionColor =
            settings.getInt(Constants.OPT_CUSTOM_SELECTION_COLOR, Preferences.customSelectionColor)
        MainPreferencesFragment.editModeActive =
            settings.getBoolean(Constants.OPT_EDIT_MODE, MainPreferencesFragment.editModeActive)
    }

    /**
     * Shows Preferences.currentlyOpenedListName. A list not stored yet (the first start) is
     * created from the default entries and saved, as is a missing done items entry.
     */
    private fun showCurrentlyOpenedList() {
        val listName = Preferences.currentlyOpenedListName
        // Null when no list of this name is stored yet.
        val storedItems = Preferences.itemsLists[listName]
        val storedDoneItems = Preferences.doneItemsLists[listName]
        itemsList.clear()
        doneItemsList.clear()
        // Example: on a first start with no stored list, the items are the default_travel_entries
        // array and the done items are empty; both are then saved below.
        itemsList.addAll(storedItems ?: resources.getStringArray(R.array.default_travel_entries).toList())
        doneItemsList.addAll(storedDoneItems ?: emptyList())
        // If only the done items are missing, the stored items stay and the save adds an empty
        // done list.
        if (storedItems == null || storedDoneItems == null) {
            Logger.d("Creating missing entries of list: $listName")
            saveOpenedList()
        }
        findViewById<TextView>(R.id.txtListName).text = listName
        updateAdapters()
        // Makes onPrepareOptionsMenu run again, since the number of lists may have changed.
        invalidateOptionsMenu()
    }

    private fun saveOpenedList() {
        // Stores the two lists under the current name, so it must run before
        // currentlyOpenedListName changes.
        LoadSaveManager.saveCurrentlyOpenedAndAllLists(Preferences.currentlyOpenedListName, itemsList, doneItemsList)
    }

    fun updateAdapters() {
        // The lists are changed in place, so the adapters must be told before they redraw.
        itemsListAdapter.notifyDataSetChanged()
        doneItemsAdapter.notifyDataSetChanged()
        // The count shown covers only the not yet done items.
        updateItemCount(itemsList.size)
    }

    fun updateItemCount(newCount: Int) {
        // getQuantityString picks the plural form for newCount and formats it in; 1 gives the
        // singular form, 3 the plural form with 3.
        findViewById<TextView>(R.id.txtItemCount).text = resources.getQuantityString(R.plurals.mainItemCount, newCount, newCount)
    }

    fun setItemsListSelected() {
        // Page 0 is ItemsListFragment, as MainPagerAdapter.getItem returns.
        viewPager.currentItem = 0
    }

    fun startCustomizeView() {
        val intent = Intent(this, CustomizeListActivity::class.java)
        // Passes a copy; the edited list comes back as a result and is handled under
        // REQUEST_CUSTOMIZE_LIST.
        intent.putStringArrayListExtra(Constants.EXTRA_ITEMSLIST, ArrayList(itemsList))
        startActivityForResult(intent, REQUEST_CUSTOMIZE_LIST)
    }

    fun startPreferences() {
        startActivityForResult(Intent(this, MainPreferenceActivity::class.java), REQUEST_PREFERENCES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CUSTOMIZE_LIST -> {
                // Null when the screen returned no data.
                val customizedList = data?.getStringArrayListExtra(Constants.EXTRA_ITEMSLIST)
                // Only a confirmed result with a list replaces the items; the done items stay as
                // they are.
                if (resultCode == Activity.RESULT_OK && customizedList != null) {
                    itemsList.clear()
                    itemsList.addAll(customizedList)
                    saveOpenedList()
                    updateAdapters()
                }
            }
            // The import opened its list; the preferences may have imported a backup and changed
            // fonts and colours.
            REQUEST_IMPORT -> if (resultCode == Activity.RESULT_OK) showCurrentlyOpenedList()
            // Reloads whatever the result code, which also redraws the rows with the fonts and
            // colours just read.
            REQUEST_PREFERENCES -> showCurrentlyOpenedList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main_lists, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Deleting opens a neighbouring list, so another list must exist.
        menu.findItem(R.id.menuDeleteList)?.isVisible = Preferences.itemsLists.size > 1
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Read before branching; the rename and delete dialogs get this name.
        val listName = Preferences.currentlyOpenedListName
        when (item.itemId) {
            R.id.menuSwitchList -> showSwitchListDialog()
            R.id.menuAddList -> {
                // Stores the current contents before a dialog can change which list is open.
                saveOpenedList()
                AddListDialogFragment.newInstance().show(supportFragmentManager, AddListDialogFragment.FRAG_TAG)
            }
            R.id.menuCopyList -> {
                saveOpenedList()
                CopyListDialogFragment.newInstance().show(supportFragmentManager, CopyListDialogFragment.FRAG_TAG)
            }
            R.id.menuRenameList -> {
                saveOpenedList()
                RenameListDialogFragment.newInstance(listName)
                    .show(supportFragmentManager, RenameListDialogFragment.FRAG_TAG)
            }
            R.id.menuDeleteList -> {
                saveOpenedList()
                DeleteListDialogFragment.newInstance(listName)
                    .show(supportFragmentManager, DeleteListDialogFragment.FRAG_TAG)
            }
            R.id.menuImportList -> startActivityForResult(Intent(this, ImportActivity::class.java), REQUEST_IMPORT)
            // One list, items first, then done items.
            R.id.menuShareList -> Utils.shareCurrentlyOpenedList(this, ArrayList<String?>(itemsList + doneItemsList))
            R.id.menuRestoreOriginalList -> {
                val eventBus = EventBus.getDefault()
                // postSticky hands the event to current subscribers and keeps it for later ones.
                eventBus.postSticky(RestoreOriginalListEvent())
                // A started ItemsListFragment handled it already; left sticky, it would restore
                // the list again whenever that fragment is created anew.
                if (eventBus.hasSubscriberForEvent(RestoreOriginalListEvent::class.java)) {
                    // If nobody is subscribed, the event stays and reaches the items fragment when
                    // it subscribes.
                    eventBus.removeStickyEvent(RestoreOriginalListEvent::class.java)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every id above counts as handled; any other id goes to the superclass.
        return true
    }

    private fun showSwitchListDialog() {
        // Sorted once, so the index in the click handler refers to this same array.
        val listNames = Preferences.itemsLists.keys.sorted().toTypedArray()
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.mainSwitchList)
            .setItems(listNames) { _, which ->
                saveOpenedList()
                Preferences.currentlyOpenedListName = listNames[which]
                showCurrentlyOpenedList()
                // A newly opened list always starts on the items tab.
                setItemsListSelected()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // Callbacks of the list dialogs: each has already stored the list to open
    override fun addListPerformed() {
        // Each callback reloads the list named in Preferences, which also refreshes the list count
        // and the menu.
        showCurrentlyOpenedList()
    }

    override fun listCopyPerformed() {
        showCurrentlyOpenedList()
    }

    override fun renamePerformed() {
        showCurrentlyOpenedList()
    }

    override fun deletePerformed() {
        showCurrentlyOpenedList()
    }

    /**
     * Starts the purchase of the pro version, or tells the user when the store offered none.
     */
    fun getProVersion(activity: Activity, track: Boolean) {
        if (track) {
            TrackingHelper.trackClickedGetProVersion(activity)
        }
        // Null both when the store has not answered yet and when it offered no such SKU.
        val proVersion = receivedSkuDetailsList.firstOrNull { it.sku == PRO_VERSION_SKU }
        if (proVersion != null) {
            // The outcome of the purchase arrives later in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(proVersion).build())
        } else {
            Logger.w("No SKU details for the pro version received…")
            TrackingHelper.trackFailedToSetupIAP(activity)
            Utils.showInfoDialog(activity, R.string.mainProVersionNotAvailable)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Logger.vHidden("Purchases updated with result: $billingResult")
        // Failed or cancelled results and a null list are ignored.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            return
        }
        for (purchase in purchases) {
            localPurchase = purchase
            // Only a completed purchase counts, not a pending one; the stored flag check keeps a
            // repeated update from restarting the app again.
            if (purchase.skus.contains(PRO_VERSION_SKU) &&
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                !loadSaveManager.readBoolean(Constants.STORE_IS_NEW_PRO_VERSION)) {
                Logger.vHidden("Pro version bought, restarting…")
                loadSaveManager.writeSetting(Constants.STORE_IS_NEW_PRO_VERSION, true)
                // The restart runs onCreate again, which reads the flag and sets
                // MainPreferencesFragment.isPro.
                Utils.restartApp(this)
            }
        }
    }

    /**
     * Debug menu only: consumes the last purchase, so it can be bought again.
     */
    fun consumePurchase() {
        // Copied to a local value so the null check holds for the rest of the method.
        val purchase = localPurchase
        if (purchase == null) {
            Logger.w("No purchase to consume…")
            return
        }
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // The result is only logged; localPurchase keeps the consumed purchase.
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            Logger.iHidden("Consumed purchase with result: $billingResult")
        }
    }

    /**
     * Rows with the chosen font size and font colour, like the rows of CustomizeListActivity.
     */
    private inner class ListItemAdapter(items: ArrayList<String>) :
        ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The superclass inflates or reuses the row and sets its text.
            val row = super.getView(position, convertView, parent) as TextView
            // The colour is set in both branches because a reused row would otherwise keep the
            // colour it had before.
            if (Preferences.isCustomFontColor) {
                row.setTextColor(Preferences.customFontColor)
            } else {
                row.setTextColor(ThemeUtil.getColorFromAttribute(this@MainActivity, R.attr.MainTextColor))
            }
            if (MainPreferencesFragment.fontSizeChanged) {
                // Without a changed size, rows keep the size from the layout.
                row.textSize = MainPreferencesFragment.fontSize
            }
            return row
        }
    }

    /**
     * Only the shown tab is resumed, so only its options menu appears.
     */
    private inner class MainPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Position 0 is the items tab, position 1 the done items tab.
         */
        override fun getItem(position: Int): Fragment =
            if (position == 0) ItemsListFragment.newInstance() else DoneItemsFragment.newInstance()

        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence =
            getString(if (position == 0) R.string.mainTabItems else R.string.mainTabDone)
    }

    companion object {
        /**
         * Stored by Utils.saveRegistrySettings; false after the first start.
         */
        @JvmStatic
        var isFirstRun = true

        /**
         * Compared against each SkuDetails.sku and each purchase's skus.
         */
        private const val PRO_VERSION_SKU = "travel_checklist_get_pro_version"
        /**
         * The three request codes tell the results apart in onActivityResult.
         */
        private const val REQUEST_CUSTOMIZE_LIST = 1
        private const val REQUEST_IMPORT = 2
        private const val REQUEST_PREFERENCES = 3
    }
}
