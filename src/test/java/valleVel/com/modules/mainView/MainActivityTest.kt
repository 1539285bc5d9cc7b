/*
 * Runs the main screen's scenarios under Robolectric: packing and unpacking items, restoring and
 * discarding packed items, switching, adding, copying, renaming, deleting and importing lists,
 * sharing by mail and the pro purchase paths. MainScreen keeps the controller of the open activity
 * so close() can take it through pause, stop and destroy. restart() closes it, resets process
 * state and opens a new one, which most tests use to show that a change was stored. Its helpers
 * read the list name, item count and the two ListViews, tap rows, and confirm the latest dialog,
 * optionally typing into its first text field.
 */
package valleVel.com.modules.mainView

import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import valleVel.com.FakeStore
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.modules.customizeList.CustomizeListActivity
import valleVel.com.modules.importList.ImportActivity
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager

internal object MainScreen {
    /**
     * Null when no activity is open; close() uses it to tear the screen down.
     */
    var controller: ActivityController<MainActivity>? = null
    val defaults get() = TestSupport.app.resources.getStringArray(R.array.default_travel_entries).toList()

    fun open(): MainActivity = TestSupport.launchMain().also { controller = it }.get()
    /**
     * Closing comes first, so the old activity is destroyed before state is reset and the new one
     * is built.
     */
    fun restart(): MainActivity { close(); TestSupport.restartProcess(); return open() }
    fun close() { controller?.pause()?.stop()?.destroy(); controller = null }

    fun MainActivity.menu(id: Int) { shadowOf(this).clickMenuItem(id); TestSupport.idle() }
    fun MainActivity.name() = findViewById<TextView>(R.id.txtListName)!!.text.toString()
    fun MainActivity.count() = findViewById<TextView>(R.id.txtItemCount)!!.text.toString()
    fun MainActivity.items(): ListView = findViewById(R.id.listView_items_fragment)!!
    /**
     * The packed items' list uses the platform list id.
     */
    fun MainActivity.done(): ListView = findViewById(android.R.id.list)!!
    fun ListView.rows() = (0 until adapter.count).map { adapter.getItem(it) as String }
    fun ListView.tap(position: Int) { shadowOf(this).performItemClick(position); TestSupport.idle() }

    /**
     * Prefers the text in the custom toast layout; falls back to the plain toast text when the
     * latest toast has no such view, and returns null when there is no toast.
     */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    fun answer(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        // Fills the first EditText found depth-first, which for the name dialogs is the name
        // field.
        if (text != null) field(dialog.window!!.decorView)!!.setText(text)
        // Dialogs come either from appcompat or from the framework; both are handled.
        val button = (dialog as? AlertDialog)?.getButton(BUTTON_POSITIVE) ?: (dialog as android.app.AlertDialog).getButton(BUTTON_POSITIVE)
        button.performClick()
        TestSupport.idle()
    }

    /**
     * Depth-first search that returns the first EditText, or null when the tree has none.
     */
    private fun field(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val default get() = TestSupport.app.getString(R.string.list_default_list)

    @Before fun start() = TestSupport.restartProcess()
    /**
     * Destroys any open activity, so the next test starts without it.
     */
    @After fun end() = MainScreen.close()

    // A2
    @Test fun firstStartShowsDefaultList() = with(MainScreen) {
        val a = open()
        assertEquals(default, a.name())
        assertEquals("${defaults.size} items", a.count())
        // A first start opens the default list with every default entry unpacked, and stores it
        // under the default name.
        assertEquals(defaults, a.items().rows())
        assertEquals(emptyList<String>(), a.done().rows())
        assertEquals(defaults, Preferences.itemsLists[default])
    }

    // A3
    @Test fun packItem() = with(MainScreen) {
        var a = open()
        // Turned on before the tap, since the packed toast is asserted below.
        Preferences.showItemPackedNotification = true
        // Row 0 is Passport, the first default entry.
        a.items().tap(0)
        assertEquals("Passport packed.", toast())
        assertEquals(listOf("Passport"), a.done().rows())
        assertEquals("${defaults.size - 1} items", a.count())
        // After a restart the packed state is still there, so it was stored.
        a = restart()
        assertEquals(defaults.drop(1), a.items().rows())
        assertEquals(listOf("Passport"), a.done().rows())
    }

    // A4
    @Test fun unpackItem() = with(MainScreen) {
        var a = open()
        a.items().tap(0)
        // Tapping a packed row asks for confirmation; once confirmed, the item goes back to the
        // end of the list.
        a.done().tap(0)
        answer()
        assertEquals(defaults.drop(1) + "Passport", a.items().rows())
        a = restart()
        assertEquals(defaults.drop(1) + "Passport", a.items().rows())
        assertEquals(emptyList<String>(), a.done().rows())
    }

    // A5
    @Test fun restoreAllPackedItems() = with(MainScreen) {
        var a = open()
        // With nothing packed, the pack-again button shows a toast and starts the Customize
        // screen.
        a.findViewById<View>(R.id.brnPackAgain)!!.performClick()
        assertEquals(a.getString(R.string.nothingToRestorePackFirst), toast())
        assertEquals(CustomizeListActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.menu(R.id.menuRestoreAllDoneItems)
        assertEquals(a.getString(R.string.msgListEmptyNothingToRestore), toast())
        a.items().tap(0)
        // Once an item is packed, the button asks for confirmation and answer() confirms it.
        a.findViewById<View>(R.id.brnPackAgain)!!.performClick()
        answer()
        a = restart()
        assertEquals(defaults.drop(1) + "Passport", a.items().rows())
        assertEquals(emptyList<String>(), a.done().rows())
    }

    // A6
    @Test fun discardAllPackedItems() = with(MainScreen) {
        var a = open()
        // Switches the pager to its second page before using the discard menu.
        a.findViewById<ViewPager>(R.id.viewPagerMain)!!.currentItem = 1
        TestSupport.idle()
        a.menu(R.id.menuDiscardDoneItems)
        // Nothing is packed yet, so nothing can be discarded.
        assertEquals(a.getString(R.string.msgListEmptyNothingToDelete), toast())
        a.items().tap(0)
        a.menu(R.id.menuDiscardDoneItems)
        answer()
        assertEquals(emptyList<String>(), a.done().rows())
        a = restart()
        assertEquals(emptyList<String>(), a.done().rows())
        assertEquals(defaults.drop(1), a.items().rows())
    }

    // A7
    @Test fun restoreOriginalList() = with(MainScreen) {
        var a = open()
        a.items().tap(0)
        // Both taps hit row 0, so the first two default entries are packed.
        a.items().tap(0)
        a.menu(R.id.menuRestoreOriginalList)
        // Restoring the original list brings back every default entry and empties the packed list.
        assertEquals(defaults, a.items().rows())
        a = restart()
        assertEquals(defaults, a.items().rows())
        assertEquals(emptyList<String>(), a.done().rows())
    }

    // A8
    @Test fun switchListPersists() = with(MainScreen) {
        // A second stored list, so the switch dialog has something to offer.
        LoadSaveManager.saveCurrentlyOpenedAndAllLists("Beach", arrayListOf("Towel"), arrayListOf())
        var a = open()
        a.menu(R.id.menuSwitchList)
        // Picks the dialog's first entry, which the assertions show is Beach.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        TestSupport.idle()
        // A single item is counted as "1 item".
        assertEquals(listOf("Beach", listOf("Towel"), "1 item"), listOf(a.name(), a.items().rows(), a.count()))
        a = restart()
        assertEquals(listOf("Beach", listOf("Towel")), listOf(a.name(), a.items().rows()))
    }

    // A9 (duplicates: AppStartAndFaultsTest)
    @Test fun addList() = with(MainScreen) {
        var a = open()
        a.menu(R.id.menuAddList)
        // A blank name is refused.
        answer("  ")
        assertEquals(a.getString(R.string.msgPleaseEnterText), toast())
        a.menu(R.id.menuAddList)
        // Entered in lower case, stored capitalized; the new list is empty and the default list is
        // kept.
        answer("beach")
        assertEquals(listOf("Beach", "0 items"), listOf(a.name(), a.count()))
        a = restart()
        assertEquals(listOf("Beach", emptyList<String>()), listOf(a.name(), a.items().rows()))
        assertEquals(defaults, Preferences.itemsLists[default])
    }

    // A10
    @Test fun copyList() = with(MainScreen) {
        var a = open()
        a.items().tap(0)
        // The copy takes only the unpacked items, and the copy is opened.
        a.menu(R.id.menuCopyList)
        answer("Copy")
        assertEquals(listOf("Copy", defaults.drop(1)), listOf(a.name(), a.items().rows()))
        a = restart()
        assertEquals(listOf("Copy", defaults.drop(1)), listOf(a.name(), a.items().rows()))
    }

    // A11
    @Test fun renameList() = with(MainScreen) {
        var a = open()
        a.menu(R.id.menuRenameList)
        answer("Trip")
        assertEquals("Trip", a.name())
        a = restart()
        assertEquals(listOf("Trip", defaults), listOf(a.name(), a.items().rows()))
        // Renaming replaces the key, so the old name is gone.
        assertEquals(setOf("Trip"), Preferences.itemsLists.keys)
    }

    // A12
    @Test fun deleteListOpensNeighbour() = with(MainScreen) {
        var a = open()
        val toolbarMenu = a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarMain)!!.menu
        // Delete is hidden while only one list exists.
        assertFalse(toolbarMenu.findItem(R.id.menuDeleteList).isVisible)
        LoadSaveManager.saveCurrentlyOpenedAndAllLists("Beach", arrayListOf("Towel"), arrayListOf())
        // After a second list is saved, deleting the current one opens Beach.
        a.menu(R.id.menuDeleteList)
        answer()
        assertEquals(listOf("Beach", listOf("Towel")), listOf(a.name(), a.items().rows()))
        a = restart()
        assertEquals("Beach", a.name())
        assertEquals(setOf("Beach"), Preferences.itemsLists.keys)
    }

    // A13
    @Test fun importedListOpens() = with(MainScreen) {
        var a = open()
        a.menu(R.id.menuImportList)
        val request = shadowOf(a).nextStartedActivityForResult
        val imp = Robolectric.buildActivity(ImportActivity::class.java, request.intent).setup().get()
        TestSupport.idle()
        imp.findViewById<EditText>(R.id.editListToImport)!!.setText("Tent\nMap")
        imp.findViewById<View>(R.id.btnImport)!!.performClick()
        answer()
        imp.findViewById<EditText>(R.id.editSelectedName)!!.setText("Camping")
        imp.findViewById<View>(R.id.btnFinish)!!.performClick()
        // The result is handed back to main by hand.
        shadowOf(a).receiveResult(request.intent, shadowOf(imp).resultCode, shadowOf(imp).resultIntent)
        TestSupport.idle()
        assertEquals(listOf("Camping", listOf("Tent", "Map")), listOf(a.name(), a.items().rows()))
        a = restart()
        assertEquals(listOf("Camping", listOf("Tent", "Map")), listOf(a.name(), a.items().rows()))
    }

    // A14
    @Test fun shareListByMail() = with(MainScreen) {
        val a = open()
        a.items().tap(0)
        a.menu(R.id.menuShareList)
        val mail = shadowOf(a).nextStartedActivity
        assertTrue(mail.dataString!!.startsWith("mailto:"))
        // The decoded mail body holds the unpacked rows followed by the packed Passport, joined by
        // newlines.
        assertTrue(Uri.decode(mail.dataString).contains((defaults.drop(1) + "Passport").joinToString("\n")))
    }

    // A15
    @Test fun sendFeedback() = with(MainScreen) {
        val a = open()
        a.menu(R.id.sendFeedback)
        val mail = shadowOf(a).nextStartedActivity
        // The whole decoded mailto, with subject and an empty body.
        assertEquals("mailto:contact@travelapp.example?subject=Feedback Travel Checklist&body=", Uri.decode(mail.dataString))
    }

    // A20: no store, the user is told and it stays free; a stored purchase makes the next start pro
    @Test fun getProWithoutStore() = with(MainScreen) {
        // Lets verbose lines from this tag reach ShadowLog, where tracked() looks for the events.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE)
        var a = open()
        a.menu(R.id.getPro)
        // With no store available, a dialog says the pro version cannot be bought.
        assertEquals(a.getString(R.string.mainProVersionNotAvailable),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertTrue(tracked("click get pro version") && tracked("not able to setup IAP"))
        a = restart()
        assertFalse(MainPreferencesFragment.isPro)
        // Once this flag is stored, the next start is pro.
        LoadSaveManager(a).writeSetting(Constants.STORE_IS_NEW_PRO_VERSION, true)
        restart()
        assertTrue(MainPreferencesFragment.isPro)
    }

    // A20: the faked store offers the pro version and answers paid: flag stored, restart, pro
    @Test fun getProFromFakedStore() = with(MainScreen) {
        var a = open()
        val store = FakeStore.connect(a)
        a.menu(R.id.getPro)
        // Shows that the purchase flow was launched on the fake store.
        assertTrue(store.launched)
        // Sends the store's callback by hand: status OK with one purchase of the pro product id.
        a.onPurchasesUpdated(FakeStore.OK, mutableListOf(FakeStore.purchase("travel_checklist_get_pro_version")))
        // A successful purchase makes main start itself again.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        restart()
        assertTrue(MainPreferencesFragment.isPro)
    }

    /**
     * Polls ShadowLog up to 100 times, 100 ms apart (about ten seconds), for a line containing
     * "el=<label>,"; returns false if none appears.
     */
    private fun tracked(label: String): Boolean {
        repeat(100) {
            if (ShadowLog.getLogs().any { "el=$label," in it.msg }) return true
            Thread.sleep(100)
        }
        return false
    }
}
