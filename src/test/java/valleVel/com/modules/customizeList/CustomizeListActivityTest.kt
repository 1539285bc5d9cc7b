/*
 * Drives the Customize screen under Robolectric, either opened directly with a list in its intent
 * or reached from the main screen's menu, and checks the list it edits, the row selection and the
 * list stored under the currently opened list name. The top-level helpers walk the view tree to
 * read snackbar and custom toast text, and the import tests use them too. Each helper that changes
 * the UI calls TestSupport.idle() afterwards, so posted work has run before anything is asserted.
 * setUp calls TestSupport.restartProcess() and turns on movement notifications before every test.
 */
package valleVel.com.modules.customizeList

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager

/**
 * Flattens a view tree depth-first, each parent before its children, so a filter over the result
 * also finds views nested deep inside the window, such as the snackbar's text.
 */
internal fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/**
 * Takes the last snackbar text view in tree order when more than one is attached, and returns null
 * when no snackbar is shown.
 */
internal fun snackText(a: Activity): String? =
    views(a.window.decorView).filter { it.id == R.id.snackbar_text }.map { (it as TextView).text.toString() }.lastOrNull()

/**
 * Reads the message from the latest toast's custom layout; the double-bang fails the test if that
 * toast has no view at all.
 */
internal fun toastText(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtMessage).text.toString()

/**
 * Puts the items into the extra the screen reads its list from, copied into an ArrayList because
 * putStringArrayListExtra takes only that type.
 */
internal fun openCustomize(items: List<String>): CustomizeListActivity = openCustomize(
    Intent(TestSupport.app, CustomizeListActivity::class.java).putStringArrayListExtra(Constants.EXTRA_ITEMSLIST, ArrayList(items))
)

/**
 * setup() creates, starts and resumes the activity, and the idle afterwards lets work it posted
 * while starting run first.
 */
internal fun openCustomize(intent: Intent): CustomizeListActivity =
    Robolectric.buildActivity(CustomizeListActivity::class.java, intent).setup().get().also { TestSupport.idle() }

/**
 * Only rows the RecyclerView has laid out have a view holder, so a position without one fails here
 * with a null pointer.
 */
internal fun CustomizeListActivity.rowView(i: Int): View =
    findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView

@RunWith(RobolectricTestRunner::class)
class CustomizeListActivityTest {
    @Before
    fun setUp() {
        TestSupport.restartProcess()
        Preferences.showMovementNotifications = true
    }

    private fun CustomizeListActivity.row(i: Int) = rowView(i).findViewById<TextView>(R.id.txtItemName).text.toString()
    private fun tap(view: View) = view.performClick().also { TestSupport.idle() }
    private fun CustomizeListActivity.tap(id: Int) = tap(window.decorView.findViewById<View>(id))
    /**
     * Sets the new-item field and sends IME Done, the way the keyboard submits an entry, then
     * idles so the list or snackbar update has happened.
     */
    private fun CustomizeListActivity.type(text: String) {
        findViewById<EditText>(R.id.editNewItem).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        TestSupport.idle()
    }

    /** Customize opened from the main screen's menu, [edit]ed, left with Up; the rows the main screen then shows. */
    private fun customizeFromMain(edit: CustomizeListActivity.() -> Unit): List<Any?> {
        val main = TestSupport.launchMain().get()
        // The Customize screen is built from the intent main actually started, so it edits the
        // list main handed over.
        shadowOf(main).clickMenuItem(R.id.menuCustomizeList)
        val started = shadowOf(main).nextStartedActivityForResult
        val screen = openCustomize(started.intent).apply(edit)
        // Pressing Up is what finishes the screen and sets its result.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
        // Robolectric does not pass results between activities on its own, so the result code and
        // intent are handed back to main by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        TestSupport.idle()
        val rows = main.findViewById<ListView>(R.id.listView_items_fragment)
        // Main's adapter items are returned as they are, so callers compare them with lists of
        // strings.
        return (0 until rows.adapter.count).map { rows.adapter.getItem(it) }
    }

    /** One drag step or move through the Customize screen's ItemTouchHelper, as a long-press drag reports it. */
    private fun CustomizeListActivity.drag(from: Int, to: Int) {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        // ItemTouchHelper adds itself as an item decoration when attached, so it is found there;
        // single() fails if none or more than one is attached.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is private inside ItemTouchHelper, so it is read by reflection and depends
        // on that field's name.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val holder = rv.findViewHolderForAdapterPosition(from)!!
        // Movement flags keep the drag directions shifted left by 16 bits (two groups of eight
        // direction bits), so this checks both that a long press starts a drag and that this row
        // may be dragged down.
        assertTrue(callback.isLongPressDragEnabled && callback.getMovementFlags(rv, holder) and (ItemTouchHelper.DOWN shl 16) != 0)
        // Calls onMove as the helper does for each drag step; it must return true, meaning the
        // move was accepted. A call over several rows stands for a fast drag made in one go.
        assertTrue(callback.onMove(rv, holder, rv.findViewHolderForAdapterPosition(to)!!))
        TestSupport.idle()
    }

    /**
     * Presses the positive button of the newest framework AlertDialog, then idles.
     */
    private fun confirm() = tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE))
    /**
     * The stored list under the current name, or null when nothing is stored under it.
     */
    private fun stored() = Preferences.itemsLists[Preferences.currentlyOpenedListName]

    // A16: opened from the main menu, add (blanks and case-insensitive duplicates refused), result back to main
    @Test
    fun addFromMainScreenAndReturnTheList() {
        // Captured inside the lambda so its final list can be compared with main's rows after the
        // screen has finished.
        lateinit var screen: CustomizeListActivity
        val rows = customizeFromMain {
            screen = this
            // Surrounding spaces are dropped and the first letter is upper-cased, so "  hat "
            // shows as "Hat" at the top and is stored as such.
            type("  hat ")
            assertEquals("Hat", row(0))
            assertEquals("Hat", stored()!![0])
            // PASSPORT matches Passport from the default list when case is ignored, so it is
            // refused with the already-added snackbar.
            type("PASSPORT")
            assertEquals(getString(R.string.msgItemAlreadyAdded), snackText(this))
            type("   ")
            assertEquals(getString(R.string.msgPleaseEnterText), snackText(this))
            // Exactly one passport entry shows that neither the duplicate nor the blank input was
            // added.
            assertEquals(1, customizeList.count { it.equals("passport", true) })
        }
        // Main shows exactly the list the screen returned.
        assertEquals(screen.customizeList, rows)
    }

    // A16: move up/down by 1, 10 and 30, the selection following the item
    @Test
    fun moveButtonsMoveTheSelection() {
        // Forty items I00 to I39, so moves of 30 and 10 can reach past both ends.
        val screen = openCustomize((0 until 40).map { "I%02d".format(it) })
        tap(screen.rowView(0))
        // Each pair is a button and the index I00 must land on: down thirty takes 0 to 30; down
        // ten from 30 would give 40 but stops at the last index, 39; up thirty takes 39 to 9; up
        // ten from 9 would give -1 but stops at 0.
        listOf(
            R.id.btnMoveDownThirty to 30, R.id.btnMoveDownTen to 39, R.id.btnMoveUpThirty to 9,
            R.id.btnMoveUpTen to 0, R.id.btnMoveDown to 1, R.id.btnMoveUp to 0
        ).forEach { (button, at) ->
            screen.tap(button)
            assertEquals(at, screen.customizeList.indexOf("I00"))
            // The selection moves with the item, so the only checked position is I00's new index.
            assertEquals(listOf(at), screen.checkedItems)
        }
        // These neighbours fix where each move put the items I00 passed, and a set size of 40
        // shows that none was lost or doubled.
        assertEquals(listOf("I00", "I30", "I01"), screen.customizeList.take(3))
        assertEquals(listOf("I39", "I09"), screen.customizeList.takeLast(2))
        assertEquals(40, screen.customizeList.toSet().size)
        // Every move is written straight through to the stored list.
        assertEquals(screen.customizeList, stored())
    }

    // A16: the move buttons' messages at the ends and without a selection; nothing moves
    @Test
    fun moveButtonsReportTheEnds() {
        val screen = openCustomize(listOf("A", "B", "C"))
        fun check(button: Int, message: Int) {
            // Resetting first means a toast left over from an earlier step cannot satisfy the
            // check.
            ShadowToast.reset()
            screen.tap(button)
            assertEquals(screen.getString(message), toastText())
        }
        // No row is selected yet.
        check(R.id.btnMoveUp, R.string.msg_no_items_selected)
        tap(screen.rowView(2))
        // Row 2 is the last row, so even a single step down is refused, and down ten gives the
        // same message instead of moving.
        check(R.id.btnMoveDown, R.string.msg_already_at_last_position)
        check(R.id.btnMoveDownTen, R.string.msg_already_at_last_position)
        tap(screen.rowView(0))
        // Moving the first row up by one has its own message, separate from the one the
        // thirty-step button gives.
        check(R.id.btnMoveUp, R.string.msg_first_entry_already_at_first_position)
        check(R.id.btnMoveUpThirty, R.string.msg_already_at_first_position)
        // None of the refused moves changed the order.
        assertEquals(listOf("A", "B", "C"), screen.customizeList)
    }

    // A16 + issue 4: select rows, delete the selection, rename one item through RenameItemDialogFragment
    @Test
    fun deleteSelectedAndRenameOne() {
        val screen = openCustomize(listOf("A", "B", "C", "D"))
        tap(screen.rowView(1))
        tap(screen.rowView(3))
        // Both tapped positions are selected.
        assertEquals(listOf(1, 3), screen.checkedItems)
        // Issue 18.10: taps with the move buttons shown leave the list's height alone
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById<View>(R.id.recyclerViewContainer).layoutParams.height)
        // With two rows selected the edit action is not shown; the check passes whether the item
        // is missing or hidden.
        assertTrue(screen.window.decorView.findViewById<View>(R.id.menuEditItem)?.isShown != true)
        screen.tap(R.id.menuDeleteItem)
        // Rows 1 and 3, B and D, are gone from the stored list.
        assertEquals(listOf("A", "C"), stored())
        assertTrue(screen.checkedItems.isEmpty())

        // After the delete, row 1 holds C.
        tap(screen.rowView(1))
        screen.tap(R.id.menuEditItem)
        // The rename dialog is an appcompat AlertDialog whose only EditText starts with the
        // current name.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val input = views(dialog.window!!.decorView).filterIsInstance<EditText>().single()
        assertEquals("C", input.text.toString())
        input.setText("Boots")
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("Boots", screen.row(1))
        // The rename replaces the entry in place and is stored.
        assertEquals(listOf("A", "Boots"), stored())
        assertEquals(screen.getString(R.string.txtEntryChanged), toastText())
    }

    // A16: sort ignoring case, a drag step reorders once, delete all; issue 18.4: neither adds another scroll listener
    @Test
    fun sortDragAndDeleteAll() {
        // Mixed case, so a case-sensitive sort would put Apple before the lower-case names for a
        // different reason than the order asserted.
        val screen = openCustomize(listOf("pear", "Apple", "banana"))
        shadowOf(screen).clickMenuItem(R.id.menuSortList)
        // Sorting asks for confirmation first.
        confirm()
        // Case is ignored: Apple, banana, pear.
        assertEquals(listOf("Apple", "banana", "pear"), screen.customizeList)
        assertEquals("Apple", screen.row(0))

        // One step swaps the first two items; the row text shows the adapter was told as well.
        screen.drag(0, 1)
        assertEquals(listOf("banana", "Apple", "pear"), screen.customizeList)
        assertEquals("Apple", screen.row(1))

        shadowOf(screen).clickMenuItem(R.id.menuDeleteAll)
        confirm()
        // Once everything is deleted, the empty layout is visible.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(screen.getString(R.string.msg_all_entries_deleted), toastText())
        // mScrollListeners is private in RecyclerView; exactly one listener after sorting and
        // deleting all shows that neither action registered another.
        val scrollListeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }
        assertEquals(1, (scrollListeners.get(screen.findViewById(R.id.recyclerView)) as List<*>).size)
        shadowOf(screen).clickMenuItem(android.R.id.home)
        // Leaving with Up returns an empty list rather than a missing extra.
        assertEquals(emptyList<String>(), shadowOf(screen).resultIntent.getStringArrayListExtra(Constants.EXTRA_ITEMSLIST))
    }

    // A16 + issue 13: a drag, in steps or in one go, leaves the selection on the selected item, which Delete removes
    @Test
    fun dragKeepsTheSelectionOnItsItem() {
        // Seeded before main starts, so main opens with these three items.
        Preferences.itemsLists[Preferences.currentlyOpenedListName] = arrayListOf("Hat", "Map", "Tent")
        val rows = customizeFromMain {
            // Selects Map.
            tap(rowView(1))
            drag(0, 1)
            drag(1, 2)
            // Hat moved down one row and then one more, while the selection followed Map to index
            // 0.
            assertEquals(listOf(listOf("Map", "Tent", "Hat"), listOf(0)), listOf(customizeList, checkedItems))
            // Hat moves from the end to the top in one call and the rows between shift down,
            // giving Hat, Map, Tent with the selection back on index 1.
            drag(2, 0)
            assertEquals(listOf(listOf("Hat", "Map", "Tent"), listOf(1)), listOf(customizeList, checkedItems))
            // Wherever this move leaves Map, Delete removes Map, so main is left with Tent and
            // Hat.
            drag(0, 2)
            tap(R.id.menuDeleteItem)
        }
        assertEquals(listOf("Tent", "Hat"), rows)
    }

    // A21 + issue 7: a free user's ad area is hidden after the failed load; a pro user gets no ad request
    @Test
    fun adAreaHiddenForFreeUsersAndNoRequestForPro() {
        // For a free user the ad load fails under the test runner, and the area is hidden
        // afterwards.
        assertEquals(View.GONE, openCustomize(listOf("A")).findViewById<View>(R.id.adLayout).visibility)
        MainPreferencesFragment.isPro = true
        val pro = openCustomize(listOf("A"))
        assertEquals(View.GONE, pro.findViewById<View>(R.id.adLayout).visibility)
        // AdView's listener field is private; null on the pro screen means it never set one.
        val listener = AdView::class.java.getDeclaredField("adListener").apply { isAccessible = true }
        assertNull(listener.get(pro.findViewById<AdView>(R.id.ad)))
    }

    // A21: interstitials on the 24th packed item, 9th Customize opening and 14th added item; none for pro
    @Test
    fun interstitialsEveryNthActionForFreeUsersOnly() {
        // Counts the INFO log line written when an interstitial is triggered.
        val requested = { ShadowLog.getLogs().count { it.type == Log.INFO && it.msg == "showInterstitialAd triggered…" } }
        val settings = LoadSaveManager(TestSupport.app)
        val rows = TestSupport.launchMain().get().findViewById<ListView>(R.id.listView_items_fragment)
        // Packs main's first row through performItemClick, using a row view freshly built by the
        // adapter.
        val pack = { rows.performItemClick(rows.adapter.getView(0, null, rows), 0, 0L); TestSupport.idle() }
        // The counter starts at 22: the first pack makes 23 and shows nothing, and the second
        // makes 24 and shows one.
        settings.writeSetting("STORE_INTERSTITIALS_ITEMS_DISMISSED", 22)
        pack()
        assertEquals(0, requested())
        pack()
        assertEquals(1, requested())

        // The opening below is the 8th and the added item the 13th, so neither shows an ad.
        settings.writeSetting("STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED", 7)
        settings.writeSetting("STORE_INTERSTITIALS_ITEMS_ADDED", 12)
        openCustomize(listOf("A")).type("B")
        assertEquals(1, requested())
        // The 9th opening and the 14th added item each show one, bringing the total to 3.
        openCustomize(listOf("A")).type("C")
        assertEquals(3, requested())

        MainPreferencesFragment.isPro = true
        // Each counter is set one below its trigger, yet for a pro user opening, adding and
        // packing show no interstitial.
        settings.writeSetting("STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED", 8)
        settings.writeSetting("STORE_INTERSTITIALS_ITEMS_ADDED", 13)
        settings.writeSetting("STORE_INTERSTITIALS_ITEMS_DISMISSED", 23)
        openCustomize(listOf("A")).type("D")
        pack()
        assertEquals(3, requested())
    }
}
