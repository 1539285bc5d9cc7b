/*
 * Robolectric tests for the shared library's dialog fragments, shown in a DialogHost activity that
 * records each rate and time picker callback in answers, in call order. Each test resets process
 * state through TestSupport and builds a fresh host. shown() displays a fragment and returns the
 * newest dialog, and click() presses a button by its DialogInterface constant. Both idle the main
 * looper, so callbacks have run before the assertions.
 */
package net.gartavo.sharedLib

import android.app.*
import android.content.DialogInterface.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import net.gartavo.sharedLib.location.RequestLocationDialogFragment
import net.gartavo.sharedLib.timePicker.*
import net.gartavo.sharedLib.timePicker.TimePickerDialogFragment.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import valleVel.com.TestSupport
import java.util.GregorianCalendar

class DialogHost : AppCompatActivity(), RateAppDialogFragment.RateAppDialogInterface, TimePickerInterface {
    val answers = mutableListOf<Any>()
    override fun justRated() { answers += "rated" }
    override fun notYetRated() { answers += "notYet" }
    override fun alreadyRated() { answers += "already" }
    /**
     * Type and values are stored as one list, so one assertion checks both.
     */
    override fun onTimeSet(type: Int, view: TimePicker?, hourOfDay: Int, minute: Int) { answers.add(listOf(type, hourOfDay, minute)) }
    override fun onDateSet(type: Int, view: DatePicker?, year: Int, month: Int, day: Int, useTimePicker: Boolean) {
        answers.add(listOf(type, year, month, day, useTimePicker))
    }
}

@RunWith(RobolectricTestRunner::class)
class DialogFragmentsTest {
    private lateinit var host: DialogHost

    @Before
    fun setUp() {
        TestSupport.restartProcess()
        host = Robolectric.buildActivity(DialogHost::class.java).setup().get()
    }

    /**
     * Returns the newest dialog Robolectric saw, which is the one this fragment just created.
     */
    private fun shown(fragment: androidx.fragment.app.DialogFragment): Dialog {
        fragment.show(host.supportFragmentManager, "dialog")
        TestSupport.idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun click(dialog: Dialog, which: Int) {
        // Maps the constant to a view id: BUTTON_POSITIVE (-1) gives index 0, button1;
        // BUTTON_NEGATIVE (-2) gives button2; BUTTON_NEUTRAL (-3) gives button3.
        dialog.findViewById<Button>(listOf(android.R.id.button1, android.R.id.button2, android.R.id.button3)[-1 - which]).performClick()
        TestSupport.idle()
    }

    // L8: yes/no dialog shows its message and hands each answer to its listener; rate dialog opens the store and tells the host
    @Test
    fun yesNoAndRateDialogs() {
        val answers = mutableListOf<Int>()
        for (button in listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE)) {
            // The positive listener records w, the negative one records -w.
            val dialog = shown(NotificationDialogFragment.newInstance("Trip", "Delete it?", { _, w -> answers += w }, { _, w -> answers += -w }))
            assertEquals("Delete it?", dialog.findViewById<TextView>(android.R.id.message).text)
            click(dialog, button)
        }
        // Issue 17.7: each dialog keeps its own listeners; a later dialog's don't take over
        val first = NotificationDialogFragment.newInstance("Trip", "Keep it?", { _, _ -> answers += 10 }, null)
        // Created but never shown; its listener must not fire when the first dialog is clicked.
        NotificationDialogFragment.newInstance("Trip", "Other?", { _, _ -> answers += 20 }, null)
        click(shown(first), BUTTON_POSITIVE)
        // -1 from the positive button, -(-2) = 2 from the negative one, then 10 from the first of
        // the two later dialogs.
        assertEquals(listOf(BUTTON_POSITIVE, -BUTTON_NEGATIVE, 10), answers)
        for (button in listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL))
            click(shown(RateAppDialogFragment.newInstance("valleVel.com", 0)), button)
        assertEquals(listOf("rated", "notYet", "already"), host.answers)
        assertEquals("market://details?id=valleVel.com", shadowOf(host).nextStartedActivity.dataString)
        // Of the three buttons, only one started an activity, the store page.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    // L8: progress dialog cannot be cancelled; requesting-location dialog cancels to its listener, or not at all without one
    @Test
    fun progressAndRequestingLocationDialogs() {
        val progress = shown(ProgressDialogFragment.newInstance()) as ProgressDialog
        assertEquals(host.getString(R.string.pleaseWait), shadowOf(progress).message)
        assertFalse(shadowOf(progress).isCancelable)
        var cancelled = 0
        val requesting = shown(RequestLocationDialogFragment.newInstance { cancelled++ }) as ProgressDialog
        assertEquals(host.getString(R.string.msgRequestingLocation), shadowOf(requesting).message)
        // cancel() must reach the listener passed to newInstance.
        requesting.cancel()
        TestSupport.idle()
        assertEquals(1, cancelled)
        // Without a listener, the dialog cannot be cancelled.
        assertFalse(shadowOf(shown(RequestLocationDialogFragment.newInstance())).isCancelable)
    }

    // L10: the default start (9:00) and stop (18:00) times and a chosen date reach the host once each
    @Test
    fun pickedTimesAndDateReachTheHostOnce() {
        val start = TimePickerDialogFragment.newInstance(false, TYPE_START, true)
        click(shown(start), BUTTON_POSITIVE)
        // Called after the dialog has closed; it must add nothing, since answers holds exactly
        // three entries.
        start.onTimeSet(null, 10, 30)
        click(shown(TimePickerDialogFragment.newInstance(false, TYPE_STOP, true)), BUTTON_POSITIVE)
        val date = TimePickerDialogFragment.newInstance(true, TYPE_STOP)
        // The date is changed before the click, so the chosen date is the one reported; months
        // count from 0, so 4 is May.
        click((shown(date) as DatePickerDialog).apply { updateDate(2030, 4, 17) }, BUTTON_POSITIVE)
        date.onDateSet(null, 2031, 0, 1)
        assertEquals(listOf(listOf(TYPE_START, 9, 0), listOf(TYPE_STOP, 18, 0), listOf(TYPE_STOP, 2030, 4, 17, true)), host.answers)
    }

    // L10: TempTimeObject turns start and end fields into calendars and back, each kept apart
    @Test
    fun tempTimeObjectFieldsAndCalendar() {
        val times = TempTimeObject()
        // The seconds are dropped: the expected calendar has none.
        times.setValuesFromDate(GregorianCalendar(2024, 11, 31, 23, 45, 10), TYPE_START)
        times.setValuesFromDate(GregorianCalendar(2025, 0, 2, 6, 5), TYPE_STOP)
        assertEquals(GregorianCalendar(2024, 11, 31, 23, 45), times.getDateFromValues(TYPE_START))
        // Changing endHours changes only the stop calendar, not the start one.
        times.endHours = 7
        assertEquals(GregorianCalendar(2025, 0, 2, 7, 5), times.getDateFromValues(TYPE_STOP))
    }
}
