/*
 * Robolectric tests for the main settings screen. Each test opens MainActivity, follows its
 * settings menu item and builds MainPreferenceActivity from the started intent. Preferences are
 * found in the fragment currently filling fragmentContainer and are driven by clicks, by picking
 * rows in list dialogs and by pressing alert buttons. Effects are checked after pausing and
 * restartProcess: in Preferences and the theme SharedPreferences, and in the relaunched main
 * screen's rows and theme colours. Other checks look at dialog messages, at the share intent and
 * the log file behind its URI, and at the fragment swaps on Up.
 */
package valleVel.com.modules.preferences

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import java.io.File
import net.gartavo.sharedLib.Logger
import org.junit.Assert.assertEquals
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
import valleVel.com.R
import valleVel.com.TestSupport
import valleVel.com.TestSupport.app
import valleVel.com.TestSupport.idle
import valleVel.com.modules.mainView.MainActivity

@RunWith(RobolectricTestRunner::class)
class MainPreferenceActivityTest {
    @Before
    fun setUp() = TestSupport.restartProcess()

    /**
     * Returns the controller rather than the activity so a test can pause it before restarting;
     * idle() lets the preference fragment attach first.
     */
    private fun openSettings(): ActivityController<MainPreferenceActivity> {
        val main = TestSupport.launchMain().get()
        shadowOf(main).clickMenuItem(R.id.settings)
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MainPreferenceActivity::class.java, intent).setup().also { idle() }
    }

    private fun pref(settings: MainPreferenceActivity, key: String): Preference {
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PreferenceFragmentCompat
        return fragment.findPreference(key)!!
    }

    /**
     * Opens a list preference's dialog and clicks the row at the zero-based index. The first
     * idle() lets the dialog appear, and the second lets the choice take effect.
     */
    private fun choose(list: Preference, index: Int) {
        list.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        shadowOf(dialog.listView).performItemClick(index)
        idle()
    }

    // A17: notifications, edit mode and font size saved on pause, read back after a restart
    @Test
    fun chosenSettingsAreSavedAndInForceAfterRestart() {
        val controller = openSettings()
        val settings = controller.get()
        // One click each turns these two-state preferences on, which is what the assertions after
        // the restart expect.
        listOf("show_packed_preference", "show_movements_preference", "edit_mode_pref").forEach { pref(settings, it).performClick() }
        // Row 3 of the font size list; after the restart, the first row of the main list is
        // expected to have a text size of 18.
        choose(pref(settings, settings.getString(R.string.preference_font_size)), 3)
        // The activity is paused before the restart so the choices made above are saved.
        controller.pause()

        TestSupport.restartProcess()
        val main = TestSupport.launchMain().get()
        assertTrue(Preferences.showItemPackedNotification && Preferences.showMovementNotifications)
        assertTrue(MainPreferencesFragment.editModeActive && MainPreferencesFragment.fontSizeChanged)
        val row = main.findViewById<ListView>(R.id.listView_items_fragment).getChildAt(0) as TextView
        assertEquals(18f, row.textSize, 0.01f)
    }

    // A17: a theme choice asks to restart, resets custom colours, the restarted main screen uses it
    @Test
    fun themeChoiceRestartsIntoThatThemeWithCustomColoursReset() {
        // Custom colours are switched on first, so the later assertions show that choosing a theme
        // switches them off.
        Preferences.isCustomFontColor = true
        Preferences.customFontColor = 0xFFFF0000.toInt()
        Preferences.isCustomSelectionColor = true
        val controller = openSettings()
        // Row 4 of the theme list, which the check below expects to be stored as
        // Checklist_Theme_Dark_black under APP_THEME.
        choose(pref(controller.get(), controller.get().getString(R.string.preference_select_theme)), 4)
        // Confirming the restart prompt starts a new main screen; its intent is captured as
        // restart and used to build that screen after the restart.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val restart = shadowOf(controller.get()).nextStartedActivity
        controller.pause()

        TestSupport.restartProcess()
        val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        idle()
        // The default of 0 only applies when nothing was stored, and it would fail this check.
        assertEquals(R.style.Checklist_Theme_Dark_black,
            app.getSharedPreferences("PREFS_THEME", Context.MODE_PRIVATE).getInt("APP_THEME", 0))
        assertTrue(!Preferences.isCustomFontColor && !Preferences.isCustomSelectionColor)
        // colorPrimary is resolved from the new activity's theme, and the first row's text must
        // use the theme's text colour rather than the red custom colour set earlier.
        val primary = main.obtainStyledAttributes(intArrayOf(R.attr.colorPrimary)).getColor(0, 0)
        assertEquals(ContextCompat.getColor(main, R.color.black_primary), primary)
        val row = main.findViewById<ListView>(R.id.listView_items_fragment).getChildAt(0) as TextView
        assertEquals(ContextCompat.getColor(main, R.color.black_text), row.currentTextColor)
    }

    // A17: Show changelog opens the dialog with the lite or the pro opening text
    @Test
    fun changelogOpensWithLiteOrProText() {
        val settings = openSettings().get()
        pref(settings, "preference_showChangeLog").performClick()
        val lite = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(lite.startsWith(settings.getString(R.string.msg_changelog_lite_start)))
        // Changing this shared flag changes which opening text the next click produces, without
        // reopening settings.
        MainPreferencesFragment.isPro = true
        pref(settings, "preference_showChangeLog").performClick()
        val pro = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(pro.startsWith(settings.getString(R.string.msg_changelog_pro_start)))
    }

    // A17 + A24: Share debug logs mails HyperLog's file, through the FileProvider, holding Logger's lines
    @Test
    fun shareDebugLogsMailsTheLogFileWithLoggedLines() {
        val settings = openSettings().get()
        // Logged before sharing, so the exported file can only contain this line if Logger's
        // output reaches the shared log file.
        Logger.i("SettingsTest", "a line for the debug log")
        pref(settings, "send_debug_logs_settings").performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://valleVel.com.provider/logs/device_logs.txt", uri.toString())
        val text = File(app.filesDir, uri.path!!).readText()
        // Each exported line is written as level letter, slash, tag, colon and message, so an info
        // line from this tag reads I/SettingsTest.
        assertTrue(text.contains("I/SettingsTest: a line for the debug log"))
    }

    // A17: Backup opens its page, Up returns to the settings, then closes them
    @Test
    fun backupOpensAndUpReturnsThenCloses() {
        val settings = openSettings().get()
        pref(settings, "backup_settings").performClick()
        idle()
        // A lambda, so each check reads the container afresh after a fragment swap.
        val container = { settings.supportFragmentManager.findFragmentById(R.id.fragmentContainer) }
        assertTrue(container() is BackupPreferencesFragment)
        // The first Up pops the backup page back to the main settings. The second Up, with nothing
        // left to pop, finishes the activity.
        shadowOf(settings).clickMenuItem(android.R.id.home)
        idle()
        assertTrue(container() is MainPreferencesFragment)
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
    }
}
