/*
 * Drives the colour picker from the settings screen. A preference click produces the picker
 * intent; the picker is opened with it, taps on the ColorPicker view choose a colour, and Apply
 * stores it in Preferences and finishes. A customize screen is then opened to check that list rows
 * use the colour. Reopening the picker with the same intent and clicking the menu item with ID 0
 * must turn the colour off again. Each test starts from statics reset by
 * TestSupport.restartProcess.
 */
package valleVel.com.modules.colorPicker

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.modules.customizeList.openCustomize
import valleVel.com.modules.customizeList.rowView
import valleVel.com.modules.customizeList.toastText
import valleVel.com.modules.preferences.MainPreferenceActivity
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences

@RunWith(RobolectricTestRunner::class)
class ColorPickerActivityTest {
    @Before
    fun setUp() = TestSupport.restartProcess()

    private fun pickerIntent(key: String): Intent {
        // Launches the settings activity and clicks the preference with the given key in the
        // fragment found by its tag. The picker intent is read from the started-activity queue
        // instead of being built by hand.
        val settings = TestSupport.launch(MainPreferenceActivity::class.java).get()
        val fragment = settings.supportFragmentManager.findFragmentByTag(MainPreferencesFragment.TAG) as PreferenceFragmentCompat
        fragment.findPreference<Preference>(key)!!.performClick()
        return shadowOf(settings).nextStartedActivity
    }

    private fun open(intent: Intent): ColorPickerActivity =
        Robolectric.buildActivity(ColorPickerActivity::class.java, intent).setup().get().also { TestSupport.idle() }

    private fun ColorPickerActivity.pickAndApply(hueX: Float) {
        // The ColorPicker is the first child of the background layout.
        val picker = findViewById<LinearLayout>(R.id.background).getChildAt(0) as ColorPicker
        val t = SystemClock.uptimeMillis()
        // Two taps, each a down and an up at the same timestamp, at fractions of the view size.
        // The first is at the right edge just above the bottom, the second is at hueX across the
        // top. The test expects red for 0 and cyan for 0.5.
        for ((x, y) in listOf(1f to 0.999f, hueX to 0f)) for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, picker.width * x, picker.height * y, 0))
        findViewById<View>(R.id.btnApply).performClick()
        // Idling lets the toast and the finish posted by Apply take place before the checks.
        TestSupport.idle()
    }

    private fun customizeRow(select: Boolean): View {
        val screen = openCustomize(listOf("Passport"))
        // The row is fetched again after the click and idle, so the view returned is the one shown
        // afterwards.
        if (select) screen.rowView(0).performClick().also { TestSupport.idle() }
        return screen.rowView(0)
    }

    private fun textColour(row: View) = row.findViewById<TextView>(R.id.txtItemName).currentTextColor

    // A18: font colour picked by touch, applied, shown in the lists; Reset turns it off
    @Test
    fun fontColourPickedAppliedAndReset() {
        val intent = pickerIntent("change_font_color_pref")
        val picker = open(intent)
        picker.pickAndApply(0f)
        assertTrue(Preferences.isCustomFontColor)
        assertEquals(Color.RED, Preferences.customFontColor)
        // Applying must show the confirmation toast, read through the customizeList helper.
        assertEquals(picker.getString(R.string.msgNewFontColorSet), toastText())
        assertTrue(picker.isFinishing)
        // A new customize screen must paint item text in the stored colour.
        assertEquals(Color.RED, textColour(customizeRow(select = false)))

        val reset = open(intent)
        // Menu item ID 0 is the reset. It must clear the flag and finish the picker.
        shadowOf(reset).clickMenuItem(0)
        assertFalse(Preferences.isCustomFontColor)
        assertTrue(reset.isFinishing)
        assertNotEquals(Color.RED, textColour(customizeRow(select = false)))
    }

    // A18: selection colour picked by touch, applied to selected rows; Reset turns it off
    @Test
    fun selectionColourPickedAppliedAndReset() {
        val intent = pickerIntent("selection_color_key")
        val picker = open(intent)
        picker.pickAndApply(0.5f)
        assertTrue(Preferences.isCustomSelectionColor)
        assertEquals(Color.CYAN, Preferences.customSelectionColor)
        // Picking a selection colour must leave the font-colour flag off.
        assertFalse(Preferences.isCustomFontColor)
        // A selected row's background must be a ColorDrawable of the picked colour.
        assertEquals(Color.CYAN, (customizeRow(select = true).background as ColorDrawable).color)

        shadowOf(open(intent)).clickMenuItem(0)
        assertFalse(Preferences.isCustomSelectionColor)
        assertNotEquals(Color.CYAN, (customizeRow(select = true).background as ColorDrawable).color)
    }
}
