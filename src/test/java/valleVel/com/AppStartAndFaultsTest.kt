/*
 * Checks what the app does at start from stored data: saved lists are loaded and older storage
 * layouts are migrated. It also checks the billing path that unlocks the pro version, and the
 * rename and add-list rules on the main screen. Each test writes state, then calls
 * TestSupport.restartProcess to mimic a new process rerunning the application's onCreate over the
 * stored files. FakeStore stands in for BillingClient: its queries answer inside the call with one
 * product and the given purchases, so a purchase check is finished by the time connect returns.
 * MainScreen is closed after every test.
 */
package valleVel.com

import android.app.Activity
import com.android.billingclient.api.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import valleVel.com.dialogs.RenameListDialogFragment
import valleVel.com.modules.mainView.BillingStateListener
import valleVel.com.modules.mainView.MainActivity
import valleVel.com.modules.mainView.MainScreen
import valleVel.com.modules.mainView.MainScreen.items
import valleVel.com.modules.mainView.MainScreen.menu
import valleVel.com.modules.mainView.MainScreen.name
import valleVel.com.modules.mainView.MainScreen.rows
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.LoadSaveManager

/**
 * Launches and acknowledgements are recorded for the assertions. acknowledgePurchase stores the
 * token without calling its listener.
 */
internal class FakeStore(private vararg val purchases: Purchase) : BillingClient() {
    var launched = false
    var acknowledged: String? = null
    private val pro = SkuDetails("""{"productId":"travel_checklist_get_pro_version","type":"inapp"}""")

    /**
     * Both queries call their listener before returning, with OK and fixed data.
     */
    override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = l.onSkuDetailsResponse(OK, listOf(pro))
    override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(OK, purchases.toList())
    override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) { acknowledged = p.purchaseToken }
    override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult { launched = true; return OK }
    override fun startConnection(l: BillingClientStateListener) {}
    override fun endConnection() {}
    override fun isReady() = true
    override fun getConnectionState() = 2
    override fun isFeatureSupported(f: String) = OK
    override fun queryPurchases(t: String): Purchase.PurchasesResult = TODO()
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) {}

    companion object {
        val OK: BillingResult = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        /**
         * The token is derived from the SKU, e.g. "unlock_computerbild" gives
         * "token-unlock_computerbild"; the signature is empty.
         */
        fun purchase(sku: String) = Purchase("""{"productId":"$sku","purchaseToken":"token-$sku"}""", "")
        /**
         * The fake is set on the activity before onBillingSetupFinished runs, so the listener's
         * queries reach this instance.
         */
        fun connect(a: MainActivity, vararg purchases: Purchase) =
            FakeStore(*purchases).also { a.billingClient = it; BillingStateListener(a).onBillingSetupFinished(OK) }
    }
}

@RunWith(RobolectricTestRunner::class)
class AppStartAndFaultsTest {
    @Before fun start() = TestSupport.restartProcess()
    @After fun end() = MainScreen.close()

    // A1: saved lists are loaded into Preferences on start
    @Test fun savedListsAreLoadedOnStart() {
        // Saves a list named Camping with its items and done items; the restart then has to read
        // them back into Preferences.
        LoadSaveManager.saveCurrentlyOpenedAndAllLists("Camping", arrayListOf("Tent"), arrayListOf("Map"))
        TestSupport.restartProcess()
        assertEquals(listOf("Tent"), Preferences.itemsLists["Camping"])
        assertEquals(listOf("Map"), Preferences.doneItemsLists["Camping"])
    }

    // A1 migration of a list below version 420; issue 8.2: saveList writes what loadListValues reads
    @Test fun legacyListIsMigratedItemByItem() {
        val app = TestSupport.app
        val items = arrayListOf("Tent", "Sleeping bag")
        // Writes the list under the legacy key "customList" and sets the matching setting flag. On
        // restart the items must move into the default list and "defaultItems", and the key must
        // be removed.
        LoadSaveManager(app).saveList(app, items, "customList")
        LoadSaveManager(app).writeSetting("customList", true)
        TestSupport.restartProcess()
        assertEquals(items, Preferences.itemsLists[app.getString(R.string.list_default_list)])
        assertEquals(items, LoadSaveManager.loadListValues(app, "defaultItems"))
        assertFalse(LoadSaveManager(app).containsKey("customList"))
    }

    // A1 migration of the done items kept by versions up to 421 (issue 18.3): they join the open list, saved lists stay
    @Test fun legacyDoneItemsAreMigratedBesideSavedLists() {
        val app = TestSupport.app
        // Camping is saved with no done items. The legacy "doneItems" list is then written while
        // Camping is the open list, so migration must attach those items to Camping.
        LoadSaveManager.saveCurrentlyOpenedAndAllLists("Camping", arrayListOf("Tent"), null)
        Preferences.currentlyOpenedListName = "Camping"
        LoadSaveManager(app).saveList(app, arrayListOf("Map", "Torch"), "doneItems")
        TestSupport.restartProcess()
        assertEquals(listOf("Tent"), Preferences.itemsLists["Camping"])
        assertEquals(listOf("Map", "Torch"), Preferences.doneItemsLists["Camping"])
    }

    // A20, issue 8.1: a found purchase restarts once as pro; once stored it is acknowledged, no restart
    @Test fun storedComputerbildPurchaseIsAcknowledgedWithoutRestart() {
        var a = MainScreen.open()
        // The first time the purchase is found, the activity is started again, and the started
        // component is checked to be MainActivity.
        FakeStore.connect(a, FakeStore.purchase("unlock_computerbild"))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Replaces the activity with the relaunched one, which must now be pro.
        a = MainScreen.restart()
        assertTrue(MainPreferencesFragment.isPro)
        // With pro already stored, the same purchase leads to no restart, and its token is
        // acknowledged.
        val store = FakeStore.connect(a, FakeStore.purchase("unlock_computerbild"))
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("token-unlock_computerbild", store.acknowledged)
    }

    // Issue 8.3: a copy (as CopyListDialogFragment stores it) can be renamed
    @Test fun copiedListCanBeRenamed() {
        val a = MainScreen.open()
        LoadSaveManager.addAndSaveListWithName(arrayListOf("Tent"), "Copy")
        // The dialog is idled onto the screen before MainScreen.answer types into it.
        RenameListDialogFragment.newInstance("Copy").show(a.supportFragmentManager, RenameListDialogFragment.FRAG_TAG)
        TestSupport.idle()
        MainScreen.answer("Copy 2")
        // The open list's name and rows must show the rename.
        assertEquals(listOf("Copy 2", listOf("Tent")), listOf(a.name(), a.items().rows()))
        // The renamed list must get an empty done-items entry.
        assertEquals(emptyList<String>(), Preferences.doneItemsLists["Copy 2"])
    }

    // Issue 8.4: adding "trip" beside "Trip" is refused and Trip keeps its items
    @Test fun addingNameDifferingInCaseIsRefused() {
        LoadSaveManager.saveCurrentlyOpenedAndAllLists("Trip", arrayListOf("Tent"), arrayListOf("Map"))
        val a = MainScreen.open()
        // Opens the add-list prompt through the menu, whose answer differs from the saved "Trip"
        // only in case.
        a.menu(R.id.menuAddList)
        MainScreen.answer("trip")
        assertEquals(a.getString(R.string.msgDuplicatedListAlreadyExists), MainScreen.toast())
        assertEquals(listOf("Tent"), Preferences.itemsLists["Trip"])
        assertEquals(listOf("Map"), Preferences.doneItemsLists["Trip"])
        assertTrue(a.name() != "Trip")
    }
}
