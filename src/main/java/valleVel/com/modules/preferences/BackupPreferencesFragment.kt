package valleVel.com.modules.preferences

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import valleVel.com.R
import valleVel.com.util.LoadSaveManager

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Date

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils

class BackupPreferencesFragment : PreferenceFragmentCompat() {
    private lateinit var someContext: Context
    private lateinit var displayBackupFolder: Preference
    private lateinit var shareBackup: Preference
    private lateinit var loadSaveManager: LoadSaveManager
    private lateinit var displayLastExportDatePref: Preference
    private val shareBackupPreferenceClickListener = ShareBackupPreferenceClickListener()

    // Lifecycle Methods:
    override fun onCreatePreferences(savedInstance: Bundle?, rootKey: String?) {
        // Builds the preference tree from XML here, so onCreate can look up the category and the
        // keyed entries in it.
        setPreferencesFromResource(R.xml.preferences_backup, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load import & export UI here:
        val backupPrefCategory = preferenceScreen.findPreference<PreferenceCategory>(KEY_IMPORT_EXPORT_PREF_CATEGORY)!!

        // Must be assigned before backupDirectory is first read, because its getter reads
        // someContext.filesDir.
        someContext = backupPrefCategory.context
        loadSaveManager = LoadSaveManager(backupPrefCategory.context)

        // Set default backup directory and show it as summary:
        displayBackupFolder = preferenceScreen.findPreference<Preference>(KEY_DISPLAY_BACKUP_FOLDER)!!
        displayBackupFolder.setDefaultValue(backupDirectory)
        // Shows the resolved path in grey under the entry, for example "<filesDir>/backup/".
        displayBackupFolder.setSummary(Utils.getFormattedSettingsSpannableFromString(backupDirectory, Color.GRAY))

        // Share Backup button:
        shareBackup = preferenceScreen.findPreference<Preference>(KEY_SHARE_BACKUP)!!
        // The same listener instance is reused by DoBackupClickListener after an export, so both
        // routes run the same existence check.
        shareBackup.onPreferenceClickListener = shareBackupPreferenceClickListener

        // Control buttons:
        setImportListsSettingsButton(backupPrefCategory)
        setExportListsSettingsButton(backupPrefCategory)
        setLastExportInfoText(backupPrefCategory)

        // mkdir creates only the last path segment; that is enough here because filesDir already
        // exists. When the folder is already present it returns false, and that result is ignored.
        initBackupDirectory()
    }

    private fun initBackupDirectory() {
        Log.d(TAG, "Backup directory created…")

        // -> Create backup directory if not existing:
        val backupDirectory = File(backupDirectory)
        backupDirectory.mkdir()
    }

    /**
     * Resolves to "<filesDir>/backup/". The trailing slash lets callers append a file name by
     * plain string concatenation.
     */
    private val backupDirectory: String
        /**
         * Method to get the default export directory
         * of our app.
         *
         * Currently only internal so no external directories are being used.
         *
         * @return - the export directory path
         */
        get() {
            // app-internal files directory:
            val dataDir = someContext.filesDir

            val defaultPath =
                dataDir.absolutePath + "/" + "backup" + "/"
            val sharedPref = PreferenceManager
                .getDefaultSharedPreferences(displayBackupFolder.context)
            sharedPref.getString(KEY_DISPLAY_BACKUP_FOLDER, defaultPath)
            return defaultPath
        }


    /**
     * Method that prepares the button which shows information
     * about the last date that lists have been exported.
     *
     * @param backupPrefCategory - the category in which to setup the button
     */
    private fun setLastExportInfoText(backupPrefCategory: PreferenceCategory) {
        displayLastExportDatePref = Preference(backupPrefCategory.context)
        displayLastExportDatePref.key = KEY_DISPLAY_LAST_EXPORT_LIST_DATE
        // Disabled so it only displays text; it has no click action.
        displayLastExportDatePref.isEnabled = false
        displayLastExportDatePref.setTitle(R.string.txtLastExport)
        displayLastExportDatePref.setIcon(R.drawable.ic_settings_backup_info_last_export_52dp)
        // Falls back to txtNotSetYet until the first successful export writes the date under this
        // key.
        displayLastExportDatePref.summary = Utils.getFormattedSettingsSpannableFromString(
            loadSaveManager.readString(
                KEY_DISPLAY_LAST_EXPORT_LIST_DATE,
                getString(R.string.txtNotSetYet)
            ), Color.GRAY
        )
        backupPrefCategory.addPreference(displayLastExportDatePref)
    }


    /**
     * Method to set up the button for importing lists.
     *
     * @param backupPrefCategory - the category in which to setup the button
     */
    private fun setImportListsSettingsButton(backupPrefCategory: PreferenceCategory) {
        val importListsFromBackup = Preference(backupPrefCategory.context)
        importListsFromBackup.key = KEY_IMPORT_LISTS
        importListsFromBackup.setTitle(R.string.ctrlImportLists)
        importListsFromBackup.setSummary(R.string.ctrlImportListsSummary)
        importListsFromBackup.setIcon(R.drawable.ic_settings_backup_import_52dp)
        backupPrefCategory.addPreference(importListsFromBackup)
        importListsFromBackup.onPreferenceClickListener =
            OnPreferenceClickListener {
                importLists()
                true
            }
    }


    /**
     * Method to prepare the export button.
     *
     * @param backupPrefCategory - the category in which to setup the button
     */
    private fun setExportListsSettingsButton(backupPrefCategory: PreferenceCategory) {
        // Button that writes the lists to the backup directory:
        val writeBackup = Preference(backupPrefCategory.context)
        writeBackup.key = KEY_EXPORT_LISTS
        writeBackup.setTitle(R.string.ctrlExportLists)
        writeBackup.setSummary(R.string.ctrlExportListsSummary)
        writeBackup.setIcon(R.drawable.ic_settings_backup_export_52dp)
        backupPrefCategory.addPreference(writeBackup)
        writeBackup.onPreferenceClickListener =
            OnPreferenceClickListener {
                saveListsToStorage()
                true
            }
    }

    /**
     * Method to save the lists based on our defined filePaths as txt.file to
     * the backup directory.
     *
     * @param filePathItemsLists - the filepath for where to write the list of list-names and items
     * @param filePathDoneItems  - the filepath for where to write the list of done items
     */
    private fun saveListsToStorage(
        filePathItemsLists: String = backupDirectory + STORAGE_PATH_ITEMSLIST,
        filePathDoneItems: String = backupDirectory + STORAGE_PATH_DONE_ITEMSLIST
    ) {
        // File paths default to the backup directory plus the two fixed names. Callers may pass
        // other paths, but the directory asserted below is always the default one.
        Logger.d(TAG, "Writing lists to local backup directory…")

        // assert backup directory:
        val backupDirectory = File(backupDirectory)
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs()
        }
        val fileItemsLists = File(filePathItemsLists)
        val fileDoneItems = File(filePathDoneItems)

        // check if files exist, if not create them:
        if (checkIfFilesExistAndCreate(fileItemsLists, fileDoneItems)) return
        // Reached only when both files exist. FileWriter without append truncates them, so each
        // export replaces the previous backup completely.
        try {
            writeListToStorage(fileItemsLists, Preferences.itemsLists)
            writeListToStorage(fileDoneItems, Preferences.doneItemsLists)
            doAfterExportLists()
        } catch (e: Exception) {
            Logger.e(e, "Error on exporting.")
            Utils.showCustomToast(
                someContext, R.layout.custom_toast_error,
                getString(R.string.msgUnknownErrorOnExport), Toast.LENGTH_SHORT
            )
        }
    }


    /**
     * Method that writes a specified list to a specified
     * file that will be stored in the prepared storage.
     *
     * @param file  - the file to write the list to
     * @param input - the list that should be written to the file
     * @throws IOException - thrown by a failing file writing process
     */
    @Throws(IOException::class)
    private fun writeListToStorage(file: File, input: HashMap<String, ArrayList<String>>) {
        // Format per list, e.g. key "Beach" with items "Towel" and "Hat":
        // "#######_listname=Beach", "Towel", "Hat", "########DONE_Beach", one per line.
        val writer = BufferedWriter(
            FileWriter(
                file
            )
        )
        // The writer is closed on the error path too.
        writer.use {
            // Lists are written in HashMap key order, not insertion order. The file order
            // therefore carries no meaning for the importer.
            for (key in input.keys) {
                writer.write(PREFIX_STORAGE_LISTNAME + key + "\n")
                val items = input[key]
                // A key mapped to null or to an empty list still gets a header and a terminator,
                // and imports back as an empty list.
                if (items != null) {
                    for (s in items) {
                        writer.write(s + "\n")
                        Logger.v(TAG, "Writing item: $s")
                    }
                }
                // The terminator is what makes the importer store the list. Without it the items
                // read so far are never added to the output.
                writer.write(STORAGE_PREFIX_LIST_DONE + key + "\n")
            }
            writer.flush()
        }
    }

    private fun checkIfFilesExist(fileItemsLists: File, fileDoneItems: File): Boolean {
        return fileItemsLists.exists() && fileDoneItems.exists()
    }

    /**
     * Returns true when a file could not be created, meaning the caller must abort. Returns false
     * when both files exist afterwards. createNewFile does not throw for an existing file; it only
     * returns false.
     */
    private fun checkIfFilesExistAndCreate(fileItemsLists: File, fileDoneItems: File): Boolean {
        if (!fileItemsLists.exists()) {
            try {
                fileItemsLists.createNewFile()
                Logger.d(TAG, "Created item list…")
                Logger.d(TAG, "@ " + fileItemsLists.absoluteFile.path)
            } catch (e: IOException) {
                Utils.showCustomToast(
                    someContext, R.layout.custom_toast_error,
                    getString(R.string.msgFileCouldntBeCreated), Toast.LENGTH_SHORT
                )
                Logger.e(e, "File couldn't be created, aborting…")
                return true
            }
        }
        if (!fileDoneItems.exists()) {
            try {
                fileDoneItems.createNewFile()
                Logger.d(TAG, "Created DONE item list…")
                Logger.d(TAG, "@ " + fileDoneItems.absoluteFile.path)
            } catch (e: IOException) {
                Utils.showCustomToast(
                    someContext, R.layout.custom_toast_error,
                    getString(R.string.msgFileCouldntBeCreated), Toast.LENGTH_SHORT
                )
                e.printStackTrace()
                return true
            }
        }
        return false
    }


    /**
     * Method that should be executed after exporting
     * the lists to show the user that lists are saved,
     * set exported logging and enable the user to immediately
     * share lists with email, etc.
     */
    private fun doAfterExportLists() {
        // Just show notification that list has been saved,
        Utils.showCustomToast(
            displayBackupFolder.context, R.layout.custom_toast_travel,
            getString(R.string.msgListsSuccessfullySaved), Toast.LENGTH_SHORT
        )

        // ... log number and path of backup-location:
        Logger.i(TAG, "Exported all lists to local backup directory. #Lists: " + Preferences.itemsLists.size)
        Logger.i(TAG, "Backup at: " + backupDirectory)

        // ... also update 'last export' date/time and show it to user in settings again:
        val lastExportDate = Utils.formatTime(Date())
        loadSaveManager.writeSetting(KEY_DISPLAY_LAST_EXPORT_LIST_DATE, lastExportDate)
        displayLastExportDatePref.summary = lastExportDate

        // ... and with directly sharing the list afterwards:
        Utils.showYesNoDialog(requireContext(), R.string.msgSaveBackup, DoBackupClickListener())
    }


    /**
     * Internal class to figure out if the user pushed
     * the "DO A BACKUP" dialog button and gives him the
     * option to share his backup files with multiple
     * apps after selecting the "DO A BACKUP" button.
     */
    inner class DoBackupClickListener : DialogInterface.OnClickListener {
        /**
         * Buttons other than positive and negative are ignored.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    Logger.i(TAG, "User selected to do a backup.")
                    shareBackupPreferenceClickListener.onPreferenceClick(shareBackup)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    Logger.i(TAG, "User selected to skip backup.")
                }
            }
        }
    }


    /**
     * Listener that lets the user share the current
     * TravelCheckList backup files as preferred.
     */
    inner class ShareBackupPreferenceClickListener :
        OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            // Assert files exist, if not, quit
            val importListAsPath = backupDirectory + STORAGE_PATH_ITEMSLIST
            val importDoneAsPath = backupDirectory + STORAGE_PATH_DONE_ITEMSLIST
            val importListAsFile = File(importListAsPath)
            val importDoneAsFile = File(importDoneAsPath)
            // Both files must exist; sharing only one of them would leave the backup unimportable.
            if (!checkIfFilesExist(importListAsFile, importDoneAsFile)) {
                Logger.e(TAG, "Aborting, as no backup yet created…")
                Utils.showShortToastMessage(context, getString(R.string.msgNoBackupCreatedYet))
                return true
            }

            // Start share intent where user can decide where to send files to:
            // Need a FileProvider to share them:
            val uriImportList = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", File(importListAsPath))
            val uriImportDone = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", File(importDoneAsPath))
            val uris = ArrayList(listOf(uriImportList, uriImportDone))
            Logger.i(TAG, "Starting share intent for backup files…")
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            // Grants the receiving app read access to the content URIs. Without it the chooser
            // target cannot open the files.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            shareIntent.type = "text/*"
            val intentChooser = Intent.createChooser(shareIntent, getString(R.string.txtShare))
            startActivity(intentChooser)
            return true
        }
    }


    /**
     * Method that reads a previously written backup based on
     * our TravelCheckList storage scheme and loads it into the
     * SharedPreferences to be used on next app start.
     */
    private fun importLists() {
        // Assert file:
        val backupDirectory = File(backupDirectory)
        // java.io.File turns an absolute child into a relative one, so "/name" still resolves
        // inside the backup folder.
        val importListAsFile = File(backupDirectory, "/$STORAGE_PATH_ITEMSLIST")
        val importDoneAsFile = File(backupDirectory, "/$STORAGE_PATH_DONE_ITEMSLIST")
        if (!checkIfFilesExist(importListAsFile, importDoneAsFile)) {
            Logger.e(TAG, "Aborting, as no backup yet created…")
            Utils.showShortToastMessage(context, getString(R.string.msgNoBackupCreatedYet))
            return
        }
        try {
            Logger.i(TAG, "Starting to read user items…")
            // Fills the shared maps in place. Lists named in the file replace entries with the
            // same key, and other existing entries are kept.
            importListFromStorage(importListAsFile, Preferences.itemsLists)
            Logger.i(TAG, "Finished reading user items…")
            Logger.i(TAG, "Starting to read DONE items…")
            importListFromStorage(importDoneAsFile, Preferences.doneItemsLists)
            Logger.i(TAG, "Finished reading DONE items…")
        } catch (e: Exception) {
            Logger.e(e, "Error in importing User's lists…")
            Utils.showCustomToast(
                someContext, R.layout.custom_toast_error,
                getString(R.string.msgError), Toast.LENGTH_SHORT
            )
            return
        }

        // Set the open list that is now loaded from the backup.
        // TODO: A fuzzy implementation of the first key of the hashMap keySet, but we don't know if actually the first opened list was before saved as first and we can't be sure that the list has a name...
        // TODO: We probably have to store somewhere in the backup-file which list was open before...
        // With no list at all, the open list stays as it is.
        Preferences.itemsLists.keys.firstOrNull()?.let { Preferences.currentlyOpenedListName = it }
        Logger.d(
            TAG, "Setting currentlyOpenedList= " +
                    Preferences.currentlyOpenedListName
        )

        // Save the read lists into SharedPreferences in Lists and ListsDone:
        LoadSaveManager.saveUsersListsAsObjects()

        // Notify the user that lists have been imported successfully:
        Utils.showCustomToast(
            displayLastExportDatePref.context, R.layout.custom_toast_travel,
            getString(R.string.msgListsImported), Toast.LENGTH_SHORT
        )
    }


    /**
     * Method that is used to import a list from
     * a previously written backup file based on
     * our TravelCheckList storage scheme.
     *
     * @param importListAsFile - the file to read the list from
     * @param output           - variable passed by reference to be filled with
     * the file's custom format list items
     */
    @Throws(IOException::class)
    private fun importListFromStorage(
        importListAsFile: File,
        output: HashMap<String, ArrayList<String>>
    ) {
        var line: String
        val inputStream = BufferedReader(
            FileReader(importListAsFile)
        )
        // Collects the item lines between a header and its terminator.
        val currentList = ArrayList<String>()
        var currentListName = ""
        // lines() reads lazily, so the reader must stay open until the loop ends.
        val iterator: Iterator<String> = inputStream.lines().iterator()
        // The reader is closed on the error path too.
        inputStream.use {
            while (iterator.hasNext()) {
                line = iterator.next()
                // ... in case it is a new user list / and not an item:
                // Evaluate if item is a USER-list:
                if (line.startsWith(PREFIX_STORAGE_LISTNAME)) {
                    currentListName = line.substring(PREFIX_STORAGE_LISTNAME.length)
                    continue
                }

                // Evaluate if item is a LIST-DONE item line
                if (line.startsWith(
                        STORAGE_PREFIX_LIST_DONE + currentListName
                    )
                ) {
                    Logger.i(TAG, "Finishing list: $currentListName")
                    // Copied because currentList is cleared and reused for the next list.
                    output[currentListName] = ArrayList(currentList)
                    currentList.clear()
                    continue
                }

                // Item List
                Logger.v(TAG, "Importing item of list: $line")

                // Add current item to current list:
                currentList.add(line)
            }
        }
        // Items after the last terminator, e.g. from a truncated file, are dropped.
        Logger.i(TAG, "Finished reading items…")
    }

    // Companion (static) fields:
    companion object {
        const val TAG = "BackupPreferencesFragment"
        private const val KEY_IMPORT_EXPORT_PREF_CATEGORY = "import_export"
        private const val KEY_DISPLAY_LAST_EXPORT_LIST_DATE = "KEY_DISPLAY_LAST_EXPORT_LIST_DATE"
        private const val KEY_DISPLAY_BACKUP_FOLDER = "display_backup_folder"
        private const val KEY_EXPORT_LISTS = "key_export_lists"
        private const val KEY_IMPORT_LISTS = "import_lists_pref"
        private const val KEY_SHARE_BACKUP = "backup_preferences_share_backup"

        // Constants needed for specifiing the txt-file:
        private const val PREFIX_STORAGE_LISTNAME = "#######_listname="
        private const val STORAGE_PREFIX_LIST_DONE = "########DONE_"
        private const val STORAGE_PATH_ITEMSLIST = "user_items_list.txt"
        private const val STORAGE_PATH_DONE_ITEMSLIST = "user_done_items_list.txt"

        fun newInstance(): BackupPreferencesFragment {
            return BackupPreferencesFragment()
        }
    }
}
