/*
 * Exercises the import screen under Robolectric. Text pasted into one field is split into items,
 * and a dialog reports the count. The pager moves to the naming page only when that dialog is
 * confirmed, and finishing stores the named list, makes it current and returns OK. The first test
 * reaches the screen from the main menu and hands the result back by hand; the second opens the
 * screen alone and feeds it swipes and bad input.
 */
package valleVel.com.modules.importList

import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.modules.customizeList.snackText
import valleVel.com.modules.customizeList.toastText
import valleVel.com.modules.preferences.Preferences

@RunWith(RobolectricTestRunner::class)
class ImportActivityTest {
    @Before
    fun setUp() = TestSupport.restartProcess()

    /**
     * Sets a field, presses the button that submits it, then idles so any dialog, toast or page
     * change has happened.
     */
    private fun ImportActivity.enter(field: Int, button: Int, text: String) {
        findViewById<EditText>(field).setText(text)
        findViewById<View>(button).performClick()
        TestSupport.idle()
    }

    private fun ImportActivity.paste(text: String) = enter(R.id.editListToImport, R.id.btnImport, text)
    private fun ImportActivity.name(text: String) = enter(R.id.editSelectedName, R.id.btnFinish, text)

    /**
     * Reads the message before pressing, since the press dismisses the dialog; the message carries
     * the recognized count.
     */
    private fun answer(button: Int): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        dialog.getButton(button).performClick()
        TestSupport.idle()
        return message
    }

    // A13: import from the main menu, lines split into items, named list stored, made current and opened
    @Test
    fun importFromMainStoresNamedListAndOpensIt() {
        val main = TestSupport.launchMain().get()
        shadowOf(main).clickMenuItem(R.id.menuImportList)
        val started = shadowOf(main).nextStartedActivityForResult
        // Built from the intent main actually started, so its result can be fed back to main.
        val import = Robolectric.buildActivity(ImportActivity::class.java, started.intent).setup().get()
        TestSupport.idle()

        import.paste("Tent\n\n  \nSleeping bag\nTorch")
        // Of the five pasted lines, one is empty and one holds only spaces; both are dropped, so
        // the count is 3.
        assertEquals(import.getString(R.string.msgRecognizedWords) + ": 3", answer(AlertDialog.BUTTON_POSITIVE))
        // Confirming moves the pager to the naming page and changes the toolbar title.
        assertEquals(1, import.viewPager.currentItem)
        assertEquals(import.getString(R.string.selectName), import.supportActionBar!!.title)
        import.name(" Camping ")

        val expected = listOf("Tent", "Sleeping bag", "Torch")
        // The name was entered with spaces around it and is stored trimmed, together with an empty
        // done list.
        assertEquals(expected, Preferences.itemsLists["Camping"])
        assertEquals(emptyList<String>(), Preferences.doneItemsLists["Camping"])
        assertEquals("Camping", Preferences.currentlyOpenedListName)
        assertTrue(import.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(import).resultCode)

        // Results are not passed between activities automatically, so the result goes back to main
        // by hand, and main then shows the imported list.
        shadowOf(main).receiveResult(started.intent, shadowOf(import).resultCode, shadowOf(import).resultIntent)
        TestSupport.idle()
        assertEquals("Camping", main.findViewById<TextView>(R.id.txtListName).text.toString())
        val rows = main.findViewById<ListView>(R.id.listView_items_fragment)
        assertEquals(expected, (0 until rows.adapter.count).map { rows.adapter.getItem(it) })
    }

    // A13: the pager ignores swipes, empty input is refused, one line is one item, a repeated Import counts once, bad names are refused
    @Test
    fun pagerMovesOnlyByCodeAndBadInputIsRefused() {
        // Opened without an intent from main.
        val import = Robolectric.buildActivity(ImportActivity::class.java).setup().get()
        TestSupport.idle()
        val pager = import.viewPager
        val t = SystemClock.uptimeMillis()
        // A drag from 90% to 5% of the pager's width, the gesture that turns the page on a normal
        // ViewPager, sent as down, two moves and up, 20 ms apart.
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 0.1f, MotionEvent.ACTION_UP to 0.05f)
            .forEachIndexed { i, (action, x) ->
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, pager.width * x, pager.height / 2f, 0))
            }
        TestSupport.idle()
        // The page did not change.
        assertEquals(0, pager.currentItem)

        import.paste("")
        // Empty input brings up no dialog, only a snackbar, and the pager stays on page 0.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(import.getString(R.string.msgNoWordsDetected), snackText(import))
        assertEquals(0, pager.currentItem)

        import.paste("Tent")
        // The negative answer keeps the first page, so the text can be edited and imported again.
        assertEquals(import.getString(R.string.msgRecognizedWords) + ": 1", answer(AlertDialog.BUTTON_NEGATIVE))
        import.paste("Tent\nTorch")
        assertEquals(import.getString(R.string.msgRecognizedWords) + ": 2", answer(AlertDialog.BUTTON_NEGATIVE))
        assertEquals(0, pager.currentItem)
        import.paste("Tent\nTorch")
        // Importing the same two lines again reports 2, not 4, and the items held are just Tent
        // and Torch.
        assertEquals(import.getString(R.string.msgRecognizedWords) + ": 2", answer(AlertDialog.BUTTON_POSITIVE))
        assertEquals(listOf("Tent", "Torch"), import.importedItems)

        // An existing Trip list makes that name a duplicate.
        Preferences.itemsLists["Trip"] = arrayListOf("Map")
        import.name("  ")
        // A blank name is refused.
        assertEquals(import.getString(R.string.msgPleaseEnterText), toastText())
        import.name("Trip")
        assertEquals(import.getString(R.string.msgDuplicatedListAlreadyExists), toastText())
        // A duplicate name is refused, the existing list is untouched and the screen stays open.
        assertEquals(listOf("Map"), Preferences.itemsLists["Trip"])
        assertFalse(import.isFinishing)
    }
}
