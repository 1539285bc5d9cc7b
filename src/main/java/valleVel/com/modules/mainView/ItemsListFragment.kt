/*
 * Shows the currently opened packing list and moves tapped items to the done list, saving both
 * after every change. It reads and edits itemsList and doneItemsList inherited from
 * MainTabFragment and the lists held by MainActivity, and relies on MainActivity for adapters,
 * navigation and billing actions. A RestoreOriginalListEvent replaces the list with the default
 * entries. It arrives through EventBus while the fragment is started, or is taken as a sticky
 * event when its activity is created. The options menu offers settings, feedback and the pro
 * upgrade, plus pro toggling and purchase consumption in debug and releaseTest builds.
 */
package valleVel.com.modules.mainView

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Toast

import valleVel.com.BuildConfig
import valleVel.com.R
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager
import valleVel.com.util.events.RestoreOriginalListEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils

class ItemsListFragment : MainTabFragment() {
    private lateinit var loadSaveManager: LoadSaveManager
    private lateinit var debugSystemDeviceUniqueId: String


    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
        loadSaveManager = LoadSaveManager(mainActivity)
        debugSystemDeviceUniqueId = Utils.getSomeUniqueDeviceId(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.items_list_fragment, container, false)
        viewsListView = rootView.findViewById(R.id.listView_items_fragment)
        viewsListView.emptyView = rootView.findViewById(R.id.empty_view_items_fragment)
        val packAgainButton = rootView.findViewById<Button>(R.id.brnPackAgain)
        packAgainButton.setOnClickListener {
            // With nothing packed there is nothing to restore, so the user is sent to the
            // customize view with a hint instead of the dialog.
            if (doneItemsList.size == 0) {
                mainActivity.startCustomizeView()
                Utils.showLongToastMessage(mainActivity, R.string.nothingToRestorePackFirst)
            } else {
                showRestoreAllItemsDialog()
            }
        }
        viewsListView.isNestedScrollingEnabled = true

        setHasOptionsMenu(true)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Takes and clears a sticky RestoreOriginalListEvent posted earlier and handles it
        // directly, since the subscriber only registers later, in onStart.
        val event: RestoreOriginalListEvent? = EventBus.getDefault().removeStickyEvent(RestoreOriginalListEvent::class.java)
        if (event != null) {
            onMessageEvent(event)
        }

        viewsListView.setOnItemClickListener(ListOnItemClickListener())
        viewsListView.adapter = mainActivity.itemsListAdapter
   }

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so non-sticky events posted while the
        // fragment is stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.main_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        menu.findItem(R.id.getPro).isVisible = !MainPreferencesFragment.isPro
        if (BuildConfig.BUILD_TYPE == "debug" || BuildConfig.BUILD_TYPE == "releaseTest") {
            menu.findItem(R.id.makeItPro).isVisible = true
            menu.findItem(R.id.consumePurchaseDebug).isVisible = true
            // This second assignment is the one that counts, so in those builds makeItPro shows
            // only for non-pro users, while consumePurchaseDebug always shows.
            menu.findItem(R.id.makeItPro).isVisible = !MainPreferencesFragment.isPro
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activity = activity ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.makeItPro -> {
                activity.let {it2 ->
                    loadSaveManager.writeSetting("STORE_IS_NEW_PRO_VERSION", true)
                    valleVel.com.util.Utils.restartApp(it2)
                }
            }
            R.id.consumePurchaseDebug -> {
                    if (this.activity != null) {
                        mainActivity.consumePurchase()
                    }
            }
            R.id.settings -> {
                mainActivity.startPreferences()
                return true
            }
            R.id.getPro -> {
                mainActivity.getProVersion(activity, true)
                return true
            }
            R.id.sendFeedback -> {
                sendEmail(arrayOf("contact@travelapp.example"), "Feedback " + getString(R.string.app_name))
                return true
            }
        }
        // Reached by makeItPro, consumePurchaseDebug and unhandled items, so the first two report
        // the result of super after acting.
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onMessageEvent(event: RestoreOriginalListEvent) {
        // Called both by EventBus and directly from onActivityCreated; the count is taken after
        // the restore.
        restoreOriginalList()
        updateItemCount(itemsList.size)
    }


    private fun restoreOriginalList() {
        // Reading resources needs an attached fragment, so restoring is skipped when the fragment
        // is not added.
        if (!isAdded) { return }
        Logger.v("restoreOriginalList triggered…")
        // Both lists are emptied in place, keeping the same list objects, and the open list is
        // then refilled from the default_travel_entries array resource.
        mainActivity.itemsList.clear()
        mainActivity.doneItemsList.clear()
        val itemsList = mainActivity.itemsList
        val defaultTravelEntries = resources.getStringArray(R.array.default_travel_entries)
        itemsList.addAll(defaultTravelEntries.toList())
        mainActivity.updateAdapters()
        mainActivity.setItemsListSelected()
        LoadSaveManager.saveCurrentlyOpenedAndAllLists(Preferences.currentlyOpenedListName, this.itemsList, doneItemsList)
    }

    private fun sendEmail(address: Array<String>, subject: String) {
        val selectorIntent = Intent(Intent.ACTION_VIEW)
        // Only the first address is used. The subject is URI-encoded, so "Feedback My App" becomes
        // Feedback%20My%20App in the mailto link.
        selectorIntent.data = Uri.parse("mailto:" + address[0] + "?subject=" + Uri.encode(subject) + "&body=")
        startActivity(selectorIntent)
    }

    private fun isInterstitialDueOnItemDismissed(): Boolean {
        // Counts every item dismissal in stored settings and returns true on each 24th one. For
        // example, a stored 23 becomes 24, is written back, and 24 % 24 == 0 gives true; a stored
        // 24 becomes 25 and gives false.
        val shownInterstitialAds =
            loadSaveManager.readInt(Constants.STORE_INTERSTITIALS_ITEMS_DISMISSED, 0)

        val incrementedInterstitialAds = shownInterstitialAds + 1
        loadSaveManager.writeSetting(Constants.STORE_INTERSTITIALS_ITEMS_DISMISSED, incrementedInterstitialAds)
        return (incrementedInterstitialAds % 24) == 0
    }


    private inner class ListOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, caller: View, position: Int, id: Long) {
            // The item is read before removal, since removeAt shifts later positions down.
            val checkedItem = itemsList[position]
            Logger.d("Item checked: '$checkedItem'")
            if (Preferences.showItemPackedNotification) {
                Utils.showCustomToast(
                    activity,
                    R.layout.custom_toast_travel,
                    checkedItem + getString(R.string.msg_item_packed),
                    Toast.LENGTH_SHORT
                )
            }
            Preferences.nothingToRestore = false
            Logger.d("Adding item to done list: $checkedItem")
            doneItemsList.add(checkedItem)

            // The counter call comes first in the condition, so dismissals are counted for pro
            // users too, even though they never see the ad.
            if (isInterstitialDueOnItemDismissed() && !MainPreferencesFragment.isPro) {
                Logger.i("25 items dismissed… show interstitialAd")
                valleVel.com.util.Utils.showInterstitialAd(activity)
            }

            itemsList.removeAt(position)

            // Saved after the removal, so the stored open list and done list agree on where the
            // item now is.
            LoadSaveManager.saveCurrentlyOpenedAndAllLists(Preferences.currentlyOpenedListName, itemsList, doneItemsList)
            mainActivity.updateAdapters()
        }
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         */
        @JvmStatic
        fun newInstance(): ItemsListFragment {
            return ItemsListFragment()
        }
    }
}
