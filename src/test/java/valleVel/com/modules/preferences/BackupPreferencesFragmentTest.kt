/*
 * Robolectric tests for the backup page of the settings screen. Each test opens MainActivity,
 * follows its settings menu item into MainPreferenceActivity, then clicks the backup entry so the
 * fragment container holds the backup page. Lists are seeded by assigning Preferences.itemsLists
 * and doneItemsLists directly. Export, import and share are then driven through preference clicks
 * and the share prompt's dialog buttons. Results are checked on disk under filesDir/backup, in
 * preference summaries, toasts and started intents, and, after restartProcess, in the reloaded
 * Preferences maps.
 */
package valleVel.com.modules.preferences

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.TestSupport.app
import valleVel.com.TestSupport.idle
import valleVel.com.modules.mainView.MainActivity

@RunWith(RobolectricTestRunner::class)
class BackupPreferencesFragmentTest {
    /**
     * Set by openBackup and kept so the import test can hand the settings result back to this main
     * screen.
     */
    private lateinit var main: MainActivity
    /**
     * The intent MainActivity started for settings, reused as the request when the result is
     * delivered back.
     */
    private lateinit var settingsIntent: Intent

    @Before
    fun setUp() = TestSupport.restartProcess()

    /**
     * The settings intent must be taken from the main activity's next started activity before
     * MainPreferenceActivity is built from it. idle() lets the preference fragment attach before
     * the backup entry is looked up. Each call launches a fresh main and settings activity and
     * overwrites both fields.
     */
    private fun openBackup(): MainPreferenceActivity {
        main = TestSupport.launchMain().get()
        shadowOf(main).clickMenuItem(R.id.settings)
        settingsIntent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(MainPreferenceActivity::class.java, settingsIntent).setup().get()
        idle()
        click(settings, "backup_settings")
        return settings
    }

    /**
     * Looks the key up in whichever fragment currently fills fragmentContainer, so after the
     * backup entry is clicked, keys resolve against the backup page; a missing key fails through
     * the !! operator.
     */
    private fun pref(settings: MainPreferenceActivity, key: String): Preference =
        (settings.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PreferenceFragmentCompat).findPreference(key)!!

    private fun click(settings: MainPreferenceActivity, key: String) {
        pref(settings, key).performClick()
        // Runs posted work so the dialogs, toasts and fragment changes started by the click exist
        // before the test inspects them.
        idle()
    }

    /**
     * One list named Beach with two open items and one done item; the file contents asserted in
     * the export test follow from exactly this data.
     */
    private fun setLists() {
        Preferences.itemsLists = hashMapOf("Beach" to arrayListOf("Towel", "Hat"))
        Preferences.doneItemsLists = hashMapOf("Beach" to arrayListOf("Sunscreen"))
    }

    /**
     * which is a DialogInterface button constant; the tests press positive to go on to sharing and
     * negative to continue without sharing.
     */
    private fun answerSharePrompt(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    // A19: export writes both files in the backup format, shows and keeps the date, shares content URIs
    @Test
    fun exportWritesFilesShowsDateAndSharesThem() {
        val settings = openBackup()
        setLists()
        click(settings, "key_export_lists")
        val dir = File(app.filesDir, "backup")
        // Each list is written as a header line carrying its name, its items one per line, then a
        // closing line naming the list again, each line newline-terminated; done items go to a
        // second file in the same layout.
        assertEquals("#######_listname=Beach\nTowel\nHat\n########DONE_Beach\n", File(dir, "user_items_list.txt").readText())
        assertEquals("#######_listname=Beach\nSunscreen\n########DONE_Beach\n", File(dir, "user_done_items_list.txt").readText())
        val date = pref(settings, "KEY_DISPLAY_LAST_EXPORT_LIST_DATE").summary.toString()
        // Only checks that the summary moved off the not-set text, since the exact export time
        // cannot be predicted.
        assertNotEquals(settings.getString(R.string.txtNotSetYet), date)

        answerSharePrompt(DialogInterface.BUTTON_POSITIVE)
        // The started activity is a chooser; the ACTION_SEND_MULTIPLE intent being checked travels
        // inside its EXTRA_INTENT.
        val share = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(
            listOf("content://valleVel.com.provider/backup/user_items_list.txt", "content://valleVel.com.provider/backup/user_done_items_list.txt"),
            share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.toString() })
        // A new settings activity opened on the backup page shows the same date, so the export
        // time outlives the first fragment.
        assertEquals(date, pref(openBackup(), "KEY_DISPLAY_LAST_EXPORT_LIST_DATE").summary.toString())
    }

    // A19: import reads the backup into the lists and storage, and the main screen opens one of them
    @Test
    fun importReadsBackupIntoListsAndStorageAndOpensAList() {
        val settings = openBackup()
        setLists()
        click(settings, "key_export_lists")
        // Declining the share prompt leaves the exported files in place for the import below.
        answerSharePrompt(DialogInterface.BUTTON_NEGATIVE)
        // With both maps emptied, the later assertions can only pass if the import reloaded the
        // lists from the files.
        Preferences.itemsLists = HashMap()
        Preferences.doneItemsLists = HashMap()

        click(settings, "import_lists_pref")
        // The import toast uses a custom view, so its text is read from the txtMessage TextView
        // inside it.
        assertEquals(settings.getString(R.string.msgListsImported),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtMessage).text.toString())
        settings.finish()
        // Returning from settings with RESULT_CANCELED is still expected to make the main screen
        // show the imported Beach list.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Beach", main.findViewById<TextView>(R.id.txtListName).text.toString())
        assertEquals(listOf("Towel", "Hat"), main.itemsList)

        // After a restart, both maps must still hold the imported lists, so the import reached
        // storage as well as memory.
        TestSupport.restartProcess()
        assertEquals(listOf("Towel", "Hat"), Preferences.itemsLists["Beach"])
        assertEquals(listOf("Sunscreen"), Preferences.doneItemsLists["Beach"])
    }

    // A19: import or share before any export says that no backup exists yet; issue 18.5: a backup of no list imports
    @Test
    fun importOrShareBeforeExportSaysNoBackupYet() {
        // Nothing is seeded or exported first, so no backup exists when import and share are
        // clicked.
        val settings = openBackup()
        click(settings, "import_lists_pref")
        click(settings, "backup_preferences_share_backup")
        // Each click showed one toast, the latest being the no-backup message, and neither click
        // started an activity.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(settings.getString(R.string.msgNoBackupCreatedYet), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(settings).nextStartedActivity)

        // Exporting two empty maps still creates a backup, and importing that backup must report
        // success with the usual toast.
        Preferences.itemsLists = HashMap()
        Preferences.doneItemsLists = HashMap()
        click(settings, "key_export_lists")
        answerSharePrompt(DialogInterface.BUTTON_NEGATIVE)
        click(settings, "import_lists_pref")
        assertEquals(settings.getString(R.string.msgListsImported),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtMessage).text.toString())
    }
}
