/*
 * Builds the app's main settings screen from an XML preference resource and wires each entry
 * either to shared static state (the Preferences object and this class's companion fields) or to
 * another screen. onCreate inflates the hierarchy, binds the lateinit fields, adds two
 * color-picker entries in code and sets the initial checkbox states. onStart then attaches the
 * change listeners, fills the font-size and theme lists, and records a screen view. onStart and
 * every listener read fields that only onCreate assigns, so that order is required. onPause saves
 * settings through Utils.saveRegistrySettings.
 */
package valleVel.com.modules.preferences

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import com.hypertrack.hyperlog.HyperLog

import valleVel.com.R
import valleVel.com.modules.colorPicker.ColorPickerActivity
import valleVel.com.util.Constants
import valleVel.com.util.Utils
import valleVel.com.util.tracking.TrackingHelper

import kotlin.jvm.JvmStatic

import net.gartavo.sharedLib.Utils.getUnmodifiedScaledPixels

class MainPreferencesFragment : PreferenceFragmentCompat() {

    /**
     * Each of these is assigned in onCreate from the inflated hierarchy; reading one before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var movementNotifications: CheckBoxPreference
    private lateinit var showPackedNotificationPreference: CheckBoxPreference
    private lateinit var editMode: CheckBoxPreference
    private lateinit var preferenceFontSize: ListPreference
    private lateinit var themePreference: ListPreference
    private lateinit var backupSettingsPreference: Preference
    private lateinit var showChangelogPreference: Preference
    private lateinit var shareDebugLogsPreference: Preference
    /**
     * Separate private preferences file "PREFS_THEME", holding the chosen style id under
     * Constants.STORE_APP_THEME.
     */
    private lateinit var themePreferences: SharedPreferences

    companion object {
        /**
         * FONT_COLOR and SELECTION_COLOR travel as the COLOR_CHANGE_TYPE extra when the two color
         * entries start ColorPickerActivity.
         */
        const val FONT_COLOR = 0
        const val SELECTION_COLOR = 1
        const val COLOR_CHANGE_TYPE = "color_change_type"

        @JvmStatic
        var isPro: Boolean = false

        /**
         * Becomes true once the user picks a size; while it is false, onStart resets the list to
         * the normal size.
         */
        var fontSizeChanged: Boolean = false

        /**
         * Last chosen size, parsed as a Float from the selected entry value string.
         */
        var fontSize: Float = 0f

        /**
         * Mirrors the edit-mode checkbox: onCreate reads it to tick the box, and the listener set
         * in onStart writes it.
         */
        var editModeActive: Boolean = false

        val TAG: String = "MainPreferencesFragment"

        fun newInstance(): Fragment {
            return MainPreferencesFragment()
        }

        /**
         * These keys must match the keys in R.xml.preferences, except KEY_CHANGE_FONT_COLOR and
         * KEY_SELECTION_COLOR, which are given to preferences created in code.
         */
        private val KEY_SHOW_MOVEMENT_NOTIFICATION = "show_movements_preference"
        private val KEY_EDIT_MODE = "edit_mode_pref"
        private val KEY_SHOW_PACKED_NOTIFICATION = "show_packed_preference"
        private val KEY_CHANGE_FONT_COLOR = "change_font_color_pref"
        private val KEY_SELECTION_COLOR = "selection_color_key"
        private val KEY_COLOR_PREF_CATEGORY = "colors_preference_category"
        private val KEY_SHARE_DEBUG_LOGS = "send_debug_logs_settings"
        private val KEY_SHOW_CHANGELOG = "preference_showChangeLog"
        private val KEY_BACKUP_PREFERENCE = "backup_settings"
    }

    /**
     * super.onCreate calls this, and it does nothing; the hierarchy is added in onCreate after
     * super returns.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflates R.xml.preferences into the screen, so every findPreference call below depends
        // on this running first.
        addPreferencesFromResource(R.xml.preferences)

        // Each !! throws if its key is missing from the XML, so renaming a key on only one side
        // crashes the screen on open.
        showPackedNotificationPreference = preferenceScreen.findPreference(KEY_SHOW_PACKED_NOTIFICATION)!!
        movementNotifications = preferenceScreen.findPreference(KEY_SHOW_MOVEMENT_NOTIFICATION)!!
        editMode = preferenceScreen.findPreference(KEY_EDIT_MODE)!!
        // These two keys come from string resources rather than constants, and must still equal
        // the XML keys.
        preferenceFontSize = preferenceScreen.findPreference(getString(R.string.preference_font_size))!!
        themePreference = preferenceScreen.findPreference(getString(R.string.preference_select_theme))!!
        backupSettingsPreference = preferenceScreen.findPreference(KEY_BACKUP_PREFERENCE)!!
        showChangelogPreference = preferenceScreen.findPreference(KEY_SHOW_CHANGELOG)!!
        shareDebugLogsPreference = preferenceScreen.findPreference(KEY_SHARE_DEBUG_LOGS)!!
        themePreferences = requireContext().getSharedPreferences("PREFS_THEME", Context.MODE_PRIVATE)

        backupSettingsPreference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener {
                // Reuses an existing backup fragment found by tag, or creates one; both branches
                // replace the container and push onto the back stack, so Back returns here.
                val backupPrefsFragment =
                    parentFragmentManager.findFragmentByTag(BackupPreferencesFragment.TAG)
                if (backupPrefsFragment == null) {
                    parentFragmentManager.beginTransaction()
                        .replace(
                            R.id.fragmentContainer,
                            BackupPreferencesFragment.newInstance(), BackupPreferencesFragment.TAG
                        )
                        .addToBackStack(null)
                        .commit()
                } else {
                    parentFragmentManager.beginTransaction()
                        .replace(
                            R.id.fragmentContainer, backupPrefsFragment,
                            BackupPreferencesFragment.TAG
                        )
                        .addToBackStack(null)
                        .commit()
                }
                // Returning true marks the click as handled.
                true
            }

        val generalPrefCategory = preferenceScreen.findPreference<PreferenceCategory>(KEY_COLOR_PREF_CATEGORY)
        // The font color entry is added before the selection color entry, so it appears first in
        // the category.
        setChangeColorPreference(generalPrefCategory!!)
        setChangeChangeSelectionColorPreference(generalPrefCategory)

        showChangelogPreference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preferences ->
                Utils.showChangeLog(preferences.context)
                true
            }

        // Emails the device log file collected by HyperLog as an attachment, with the app name in
        // the subject.
        shareDebugLogsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val initialText = ""
            val subject = getString(R.string.app_name)
            net.gartavo.sharedLib.Utils.sendEmail(
                shareDebugLogsPreference.context, "support@mail.example",
                "Logs $subject Android App",
                initialText, HyperLog.getDeviceLogsInFile(shareDebugLogsPreference.context)
            )
            true
        }

        // This only ever checks the boxes; when a flag is false, the checkbox keeps whatever state
        // the inflated XML gave it.
        if (Preferences.showItemPackedNotification) {
            showPackedNotificationPreference.isChecked = true
        }

        if (Preferences.showMovementNotifications) {
            movementNotifications.isChecked = true
        }

        if (editModeActive)
            editMode.isChecked = true
    }

    /**
     * Creates the selection-color entry at runtime and appends it to the given category; a click
     * opens ColorPickerActivity with SELECTION_COLOR as the change type.
     */
    private fun setChangeChangeSelectionColorPreference(colorPrefCategory: PreferenceCategory) {
        val selectionColorPreference = Preference(colorPrefCategory.context)
        selectionColorPreference.key = KEY_SELECTION_COLOR
        selectionColorPreference.setTitle(R.string.ctrlChangeSelectionColorTitle)
        selectionColorPreference.setSummary(R.string.ctrlChangeSelectionColorText)
        selectionColorPreference.setIcon(R.drawable.ic_settings_select_color_52dp)
        colorPrefCategory.addPreference(selectionColorPreference)

        selectionColorPreference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                val intent = Intent(preference.context, ColorPickerActivity::class.java)
                intent.putExtra(COLOR_CHANGE_TYPE, SELECTION_COLOR)
                startActivity(intent)
                true
            }
    }

    /**
     * Same as the selection-color entry, but the click passes FONT_COLOR.
     */
    private fun setChangeColorPreference(generalPrefCategory: PreferenceCategory) {
        val fontColorPreference = Preference(generalPrefCategory.context)
        fontColorPreference.key = KEY_CHANGE_FONT_COLOR
        fontColorPreference.setTitle(R.string.ctrlChangeFontColor)
        fontColorPreference.setSummary(R.string.ctrlChangeFontColorText)
        fontColorPreference.setIcon(R.drawable.ic_settings_select_color_52dp)
        generalPrefCategory.addPreference(fontColorPreference)

        fontColorPreference.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                val intent = Intent(preference.context, ColorPickerActivity::class.java)
                intent.putExtra(COLOR_CHANGE_TYPE, FONT_COLOR)
                startActivity(intent)
                true
            }
    }

    override fun onStart() {
        super.onStart()

        // Uses the preference's context for tracking and for resources, since the fields are
        // already bound at this point.
        val ctx = showPackedNotificationPreference.context
        TrackingHelper.trackScreenStarted(ctx, this.javaClass.simpleName)

        // Listeners are reassigned on every onStart; each returns true, so the checkbox stores its
        // new value, and the new Boolean is copied into the shared flag.
        showPackedNotificationPreference.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any ->
                    Preferences.showItemPackedNotification = newValue as Boolean
                    true
                }
        movementNotifications.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any ->
                    Preferences.showMovementNotifications = newValue as Boolean
                    true
                }
        editMode.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any ->
                    editModeActive = newValue as Boolean
                    true
                }
        // ListPreference stores strings, so each size is turned into text; if, for example, a
        // dimen resolves to 16.0, the entry value is "16.0", and the listener below parses it back
        // to 16.0f.
        val entries = arrayOfNulls<CharSequence>(5)
        val entryValues = arrayOfNulls<CharSequence>(5)
        val res = ctx.resources
        entries[0] = ctx.getString(R.string.fontSizeVerySmall)
        entryValues[0] = getUnmodifiedScaledPixels(res, R.dimen.font_size_very_small).toString()
        entries[1] = ctx.getString(R.string.fontSizeSmall)
        entryValues[1] = getUnmodifiedScaledPixels(res, R.dimen.font_size_small).toString()
        entries[2] = ctx.getString(R.string.fontSizeNormal)
        entryValues[2] = getUnmodifiedScaledPixels(res, R.dimen.default_text_size).toString()
        entries[3] = ctx.getString(R.string.fontSizeBig)
        entryValues[3] = getUnmodifiedScaledPixels(res, R.dimen.font_size_big).toString()
        entries[4] = ctx.getString(R.string.fontSizeBigger)
        entryValues[4] = getUnmodifiedScaledPixels(res, R.dimen.font_size_bigger).toString()

        preferenceFontSize.entries = entries
        preferenceFontSize.entryValues = entryValues
        // Until the user has picked a size, every start forces the middle "normal" entry and
        // overwrites any persisted value.
        if (!fontSizeChanged) {
            preferenceFontSize.value = entryValues[2].toString()
        }

        preferenceFontSize.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _: Preference?, newValue: Any ->
                    val newTextSize = (newValue as String).toFloat()
                    fontSizeChanged = true
                    fontSize = newTextSize
                    true
                }

        initSetThemePreference()
    }

    private fun initSetThemePreference() {
        // Entry values are plain indices "0", "1" and so on; Utils.styleNames must line up with
        // Utils.styleIds, because an index picks both the name and the id.
        val themeValues = arrayOfNulls<CharSequence>(Utils.styleIds.size)
        for (i in Utils.styleIds.indices) {
            themeValues[i] = i.toString()
        }
        themePreference.entries = Utils.styleNames
        themePreference.entryValues = themeValues

        // The stored value is a style id, not an index; 0 is also the getInt default, so with
        // nothing saved the first theme is shown as selected.
        if (themePreferences.getInt(Constants.STORE_APP_THEME, 0) == 0) {
            themePreference.value = themeValues[0].toString()
        }
        // Maps the chosen index to its style id, saves it, clears both custom color flags and asks
        // whether to restart. The theme is already saved and the listener returns true, so Cancel
        // only postpones the restart.
        themePreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
                themePreferences.edit().putInt(Constants.STORE_APP_THEME,
                        Utils.styleIds[Integer.parseInt(newValue as String)])
                        .apply()
                Preferences.isCustomSelectionColor = false
                Preferences.isCustomFontColor = false

                val onClickListener = DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            Utils.restartApp(activity)
                        }
                    }
                }

                AlertDialog.Builder(preference.context, R.style.AlertDialogTheme)
                        .setMessage(R.string.ctrlChangeThemeConfirmMessage)
                        .setPositiveButton(R.string.ctrlChangeThemeConfirmYes, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .show()
                true
            }
    }

    override fun onPause() {
        super.onPause()

        // activity is null when the fragment is detached, and then saving is skipped.
        if (activity != null)
            Utils.saveRegistrySettings(activity as Context)
    }
}
