/*
 * Persists the user's checklists in the app's private directory given by
 * getDir(Constants.STORE_URI). The companion keeps two maps in Preferences, item lists and
 * done-item lists, both keyed by list name. It writes each map as one serialized Java object to
 * its own file and reads both back into Preferences on load. Callers change a list through
 * addAndSaveListWithName or saveCurrentlyOpenedAndAllLists, which copy the list into the maps and
 * then rewrite both files. The deprecated saveList and loadListValues use a plain-text format
 * instead, one item per line, in a file named after the list.
 */
package valleVel.com.util

import android.content.Context
import android.widget.Toast
import valleVel.com.R
import valleVel.com.TravelChecklistApplication
import valleVel.com.modules.preferences.Preferences
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils

/**
 * Instances carry only the deprecated saveList; the companion methods take no context and use
 * TravelChecklistApplication.appContext for the directory.
 */
class LoadSaveManager(context: Context) : net.gartavo.sharedLib.LoadSaveManager(context) {

    @Deprecated("Used for migration of old users")
    fun saveList(context: Context, listToSave: ArrayList<String>, listName: String) {
        Logger.v(message = "saveList, listname: $listName, with items: ${listToSave.size}")
        val directory = context.getDir(Constants.STORE_URI, Context.MODE_PRIVATE)
        // The list name is appended to the directory's absolute path as it stands, with no
        // separator added between them.
        val file = File(directory.absolutePath + listName)

        try {
            if (!file.exists())
                file.createNewFile()

            // FileWriter replaces any previous content. Each item is written on its own line, with
            // its common indentation trimmed, as loadListValues reads it.
            // The writer is closed on the error path too.
            BufferedWriter(FileWriter(file)).use { bufferedWriter ->
                for (itemInList in listToSave) {
                    bufferedWriter.write(itemInList.trimIndent())
                    bufferedWriter.newLine()
                }
                bufferedWriter.flush()
            }
        } catch (e: Exception) {
            // Failures are logged and shown as a toast but not rethrown, so the caller cannot tell
            // whether the file was written.
            Logger.e(exception = e, message = "Error on saveList")
            Utils.showCustomToast(context, R.layout.custom_toast_error, context.getString(R.string.msgErrorOnSaveList), Toast.LENGTH_SHORT)
        }

    }

    companion object {

        @JvmStatic
        fun addAndSaveListWithName(givenList: ArrayList<String>, givenListName: String) {
            Logger.v(message = "addAndSaveListWithName, list: $givenListName, with items: ${givenList.size}")
            Preferences.itemsLists[givenListName] = ArrayList(givenList)
            // A new name gets an empty done-items entry, so both maps hold the same names.
            Preferences.doneItemsLists.getOrPut(givenListName) { ArrayList() }
            // The write runs before the opened name is set, and a failed write is only logged, so
            // the name is set either way.
            saveUsersListsAsObjects()
            Preferences.currentlyOpenedListName = givenListName
            Logger.v(message = "Set currently opened list: " + Preferences.currentlyOpenedListName)
        }

        @JvmStatic
        fun saveCurrentlyOpenedAndAllLists(listName: String?, itemsList: ArrayList<String>?, doneItemsList: ArrayList<String>?) {
            if (listName != null && itemsList != null) {
                Logger.d(message = "saveCurrentlyOpenedAndAllList, with list: $listName")
                Preferences.itemsLists[listName] = ArrayList(itemsList)

                if (doneItemsList != null)
                    Preferences.doneItemsLists.put(listName, ArrayList(doneItemsList))

                saveUsersListsAsObjects()
            } else
                Logger.e(message = "Corrupted state listName=$listName & itemsList=$itemsList")
        }

        @JvmStatic
        fun saveUsersListsAsObjects() {
            Logger.d(message = "saveUsersLists")
            val directory = TravelChecklistApplication.appContext.getDir(Constants.STORE_URI, Context.MODE_PRIVATE)
            val file = File(directory.absolutePath + Constants.STORE_CUSTOM_LISTS_HASHMAP)
            val fileDone = File(directory.absolutePath + Constants.STORE_DONE_ITEMS_LISTS_HASHMAP)
            var fos: FileOutputStream? = null
            var fosDone: FileOutputStream? = null
            var oos: ObjectOutputStream? = null
            var oosDone: ObjectOutputStream? = null
            try {
                // FileOutputStream truncates each existing file when it opens, and both files are
                // opened before either map is written.
                fos = FileOutputStream(file)
                fosDone = FileOutputStream(fileDone)
                oos = ObjectOutputStream(fos)
                oosDone = ObjectOutputStream(fosDone)
                val customListsHashmap = Preferences.itemsLists
                val doneItemListsHashmap = Preferences.doneItemsLists

                oos.writeObject(customListsHashmap)
                Logger.d(message = "Writing item #lists: " + customListsHashmap.size)
                // This loop only logs. For a list ["Passport", "Charger"], content ends as
                // "Passport, Charger, ", with a trailing separator.
                for ((key, value) in customListsHashmap) {
                    var content = ""
                    for (entry in value) {
                        content += "$entry, "
                    }
                    Logger.v(message = "Writing item lists: $key with items:\n$content")
                }

                oosDone.writeObject(doneItemListsHashmap)
                Logger.d(message = "Writing #done item lists: " + doneItemListsHashmap.size)
                for ((key, value) in doneItemListsHashmap) {
                    var content = ""
                    for (entry in value) {
                        content += "$entry, "
                    }
                    Logger.v(message = "Writing done lists: $key with items:\n$content")
                }
                // Closing here flushes each object stream on success; the finally block closes
                // them again and logs any failure on close.
                oos.close()
                oosDone.close()
            } catch (e: Exception) {
                Logger.e(exception = e, message = "Error on saving User's Lists…")
            } finally {
                // Each stream is closed on its own, so one failing close leaves no other open.
                for (stream in listOf(oos, fos, fosDone, oosDone)) {
                    try {
                        stream?.close()
                    } catch (e: Exception) {
                        Logger.e(exception = e, message = "Error on saveUsersLists")
                    }
                }
            }

        }

        /**
         * Loads the stored item lists and done item lists and sets them as fields in [Preferences].
         * Empty results leave the current fields untouched.
         */
        @JvmStatic
        fun loadCustomListsAndSetAsFields() {
            Logger.d(message = "loadCustomListsAndSetAsFields")
            val directory = TravelChecklistApplication.appContext.getDir(Constants.STORE_URI, Context.MODE_PRIVATE)
            val file = File(directory.absolutePath + Constants.STORE_CUSTOM_LISTS_HASHMAP)
            val fileDone = File(directory.absolutePath + Constants.STORE_DONE_ITEMS_LISTS_HASHMAP)
            // Both maps start empty, so a missing or unreadable file is treated the same as a
            // stored empty map.
            var tempCustomList = HashMap<String, ArrayList<String>>()
            var tempDoneItemsList = HashMap<String, ArrayList<String>>()

            try {
                // The cast checks only that the object is a HashMap. Because of type erasure, the
                // key and element types are not verified at this point.
                FileInputStream(file).use { fis -> ObjectInputStream(fis).use { ois -> tempCustomList = ois.readObject() as HashMap<String, ArrayList<String>> } }
                Logger.d(message = "Loaded item #lists: " + tempCustomList.size)
                for ((key, value) in tempCustomList) {
                    Logger.d(message = "Loading list: $key")
                    var items = ""
                    for (entry in value) {
                        items += "$entry, "
                    }
                    Logger.v(message = "With items: $items")
                }
            } catch (e: Exception) {
                // Any exception lands here, not only a missing file. Each file is read in its own
                // try, so a failure on one does not stop reading the other.
                Logger.e(exception = e, message = "File doesn't exist…, couldn't load item lists…")
            }

            try {
                FileInputStream(fileDone).use { fis -> ObjectInputStream(fis).use { ois -> tempDoneItemsList = ois.readObject() as HashMap<String, ArrayList<String>> } }
                Logger.d(message = "Loaded done item #lists: " + tempDoneItemsList.size + ",")
                for ((key, value) in tempDoneItemsList) {
                    Logger.d(message = "Loading list with name: $key")
                    var items = ""
                    for (entry in value) {
                        items += "$entry, "
                    }
                    Logger.v(message = "With items: $items")
                }
            } catch (e: Exception) {
                Logger.e(exception = e, message = "File doesn't exist…, couldn't load done lists…")
            }

            // For example, if the item file is missing and the done file holds two lists, only
            // doneItemsLists is replaced and itemsLists keeps its current value.
            if (tempCustomList.size > 0) { // an empty map isn't set as field
                Preferences.itemsLists = tempCustomList
                Logger.d(message = "Set item lists as field")
            }

            if (tempDoneItemsList.size > 0) {
                Preferences.doneItemsLists = tempDoneItemsList
                Logger.d(message = "Set done item lists as field")
            }
        }

        @Deprecated("")
        @JvmStatic
        fun loadListValues(context: Context, listName: String): ArrayList<String> {
            val directory = context.getDir(Constants.STORE_URI, Context.MODE_PRIVATE)
            val items = ArrayList<String>()
            try {
                val file = File(directory.absolutePath + listName)
                if (!file.exists())
                    file.createNewFile()

                // The reader is closed on the error path too.
                BufferedReader(FileReader(file)).use { bufferedReader ->
                    var line: String?
                    do {
                        // Each line becomes one item, read as it stands. An item saved by saveList
                        // that contained a line break comes back as two items.
                        line = bufferedReader.readLine()
                        if (line != null)
                            items.add(line)
                    } while (line != null)
                }
            } catch (e: Exception) {
                Logger.e(exception = e, message = "Error on loading list values…")
                // On an error, the lines read before the failure are still returned, along with
                // the error toast.
                Utils.showCustomToast(context, R.layout.custom_toast_error, context.getString(R.string.errorOnLoadList), Toast.LENGTH_SHORT)
            }

            return items
        }
    }

}
