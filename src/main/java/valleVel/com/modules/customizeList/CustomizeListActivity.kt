/*
 * Lets the user edit a list of strings. The user can add items, select rows, move the selected
 * rows by one, ten or thirty places or to either end, drag rows, rename, sort and delete. The
 * strings live in customizeList and the selection in checkedItems, which holds row positions
 * rather than strings. Most edits change customizeList in place, adjust or clear checkedItems so
 * selections still point at the intended strings, then call listAdapter.update to rebind the rows
 * and saveChangesInList to persist. RecyclerViewAdapter and ViewHolder are inner classes that read
 * both lists directly, and a row click starts or updates an ActionMode offering delete and edit.
 * On Up or Back the edited list is handed back to the caller as the activity result.
 */
package valleVel.com.modules.customizeList

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.thesurix.gesturerecycler.GestureAdapter
import com.thesurix.gesturerecycler.GestureManager
import com.thesurix.gesturerecycler.GestureViewHolder

import valleVel.com.R
import valleVel.com.dialogs.RenameItemDialogFragment
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.Constants
import valleVel.com.util.LoadSaveManager
import valleVel.com.util.ThemeUtil
import valleVel.com.util.TravelChecklistBaseActivity
import valleVel.com.util.Utils
import valleVel.com.util.tracking.TrackingHelper

import java.util.Locale

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.Utils as SharedLibUtils
import net.gartavo.sharedLib.extensions.containsIgnoreCase

/**
 * Implements RenameItemCallback so the rename dialog opened from showEditItemDialog reports the
 * new name back through renameItemPerformed.
 */
class CustomizeListActivity : TravelChecklistBaseActivity(), RenameItemDialogFragment.RenameItemCallback {

    /**
     * Assigned in onCreate before the interstitial check, because that check reads and writes a
     * counter through it.
     */
    private lateinit var loadSaveManager: LoadSaveManager
    /**
     * Non-null while the row-selection action bar is open. A row click starts it only when this is
     * null, and onDestroyActionMode sets it back to null.
     */
    internal var actionMode: ActionMode? = null
    /**
     * Set in onCreateActionMode, which runs before onPrepareActionMode reads it.
     */
    internal lateinit var menuItemEdit: MenuItem

    /**
     * The initializer bypasses the custom setter. Only the assignments in onCreate go through it,
     * handing the new list to listAdapter.setData before storing it. Later code mutates the list
     * in place, which does not trigger the setter, so each edit has to call listAdapter.update
     * itself.
     */
    var customizeList = ArrayList<String>()
        private set(value) {
            listAdapter.setData(value)
            field = value
        }
    /**
     * Holds positions into customizeList in the order rows were clicked, not sorted, so the move
     * and delete handlers sort a copy first. Any change in row order must remap or clear these
     * positions, or they will highlight the wrong strings.
     */
    var checkedItems = ArrayList<Int>()
    /**
     * Built at construction time. It reads customizeList and checkedItems of this activity on
     * every bind and count.
     */
    internal val listAdapter = RecyclerViewAdapter()

    // Options menu
    private lateinit var menuSort: MenuItem
    /**
     * Both items are looked up in onCreateOptionsMenu and then toggled in onPrepareOptionsMenu,
     * which the framework calls afterwards.
     */
    private lateinit var menuDeleteAll: MenuItem

    /**
     * The order of the steps matters. The theme is set before the layout is inflated,
     * loadSaveManager exists before the interstitial counter is read, and the list is restored
     * before the move buttons, input field and adapter are wired up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applied before setContentView so the inflated views and the theme attributes read below
        // resolve against the selected theme.
        setTheme(Utils.getSelectedTheme(this))
        setContentView(R.layout.customize_list)
        setSupportActionBar(findViewById(R.id.toolbarCustomizeList))

        // Pro users get no ad request at all, and the container is collapsed so it takes no space.
        if (MainPreferencesFragment.isPro) {
            findViewById<View>(R.id.adLayout).visibility = View.GONE
        } else {
            // Create an ad request for adLayout and load the adLayout with the ad request
            Utils.requestAdForAdLayout(findViewById<AdView>(R.id.ad), object : AdListener() {
                // A failed load collapses the container instead of leaving an empty strip above
                // the list.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    findViewById<View>(R.id.adLayout).visibility = View.GONE
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<View>(R.id.adLayout).visibility = View.VISIBLE
                }
            })
            // Colors the ad strip from the current theme attribute, so this read also depends on
            // setTheme having run earlier.
            findViewById<View>(R.id.adLayout)
                .setBackgroundColor(ThemeUtil.getColorFromAttribute(this, R.attr.TabBackgroundColor))
        }
        // Created before the interstitial check below. That check is the first operand of the &&,
        // so the stored open counter is incremented on every opening, for free and pro users
        // alike.
        loadSaveManager = LoadSaveManager(this)

        // Show interstitialAd every 9th time the CustomList will be opened
        if (isInterstitialDueOnOpening() && !MainPreferencesFragment.isPro) {
            Logger.i("CustomizeList screen opened 10 times… show interstitialAd")
            Utils.showInterstitialAd(this)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_level_up_back_black_vector)

        // Restore customizeList
        val intentExtras = intent.extras
        // Picks the list source. The intent extra is used only on a fresh start. After recreation
        // the saved bundle wins, because its list may already hold edits that the original intent
        // does not have.
        when {
            // The savedInstanceState == null test stops a rotation from overwriting edited content
            // with the list the caller originally sent.
            intentExtras != null && intentExtras.containsKey(Constants.EXTRA_ITEMSLIST) && savedInstanceState == null -> {
                customizeList = intentExtras.getStringArrayList(Constants.EXTRA_ITEMSLIST)!!
            }
            // Restores both the strings and the selected positions, matching what
            // onSaveInstanceState writes.
            savedInstanceState != null && savedInstanceState
                .containsKey(Constants.EXTRA_ITEMSLIST) -> {
                customizeList = savedInstanceState
                    .getStringArrayList(Constants.EXTRA_ITEMSLIST)!!
                checkedItems = savedInstanceState.getIntegerArrayList(Constants.EXTRA_CHECKED_ITEMS)!!
            }
            else -> {
                // Reached when neither source supplies a list. finish only schedules the close, so
                // the rest of onCreate still runs and sets up the views around the empty initial
                // list.
                SharedLibUtils.showCustomToast(this, R.layout.custom_toast_error, getString(R.string.msgError), Toast.LENGTH_SHORT)
                finish()
            }
        }
        registerForContextMenu(findViewById(R.id.recyclerView))
        initializeMoveItemsButtons()
        initAddItemField()
        // Runs last, so the adapter is attached to a list that has already been restored.
        setAdapterAndRecyclerView()
    }

    /**
     * Reads the stored counter (0 if absent), writes back the count plus one, and returns true
     * when the new count is a multiple of 9. For example, a stored 8 becomes 9 and 9 % 9 == 0
     * gives true, while a stored 9 becomes 10 and gives false. Because it writes on each call, it
     * must run exactly once per opening.
     */
    @Suppress("TooComplexMethod")
    private fun isInterstitialDueOnOpening(): Boolean {
        val opened = loadSaveManager
            .readInt(Constants.STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED, 0)
        loadSaveManager.writeSetting(Constants.STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED, opened + 1)
        return (opened + 1) % 9 == 0
    }

    /**
     * Handles adding items from the input field and keeps the keyboard focus there. Adding is
     * triggered by the IME search or done action, or by a hardware Enter key-down.
     */
    private fun initAddItemField() {
        findViewById<EditText>(R.id.editNewItem).setOnEditorActionListener { textView, actionId, keyEnter ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || keyEnter.action == KeyEvent.ACTION_DOWN && keyEnter.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // Trimming means input made only of spaces ends up empty and falls into the
                // please-enter-text branch.
                val newItem = textView.text.toString().trim()
                when {
                    // The duplicate test ignores case, so "tent" is rejected when "Tent" exists.
                    // The stored text is the trimmed input with its first letter capitalized, so
                    // "socks" is saved as "Socks".
                    newItem.isNotEmpty() && !customizeList.containsIgnoreCase(newItem) -> {
                        // Add item to beginning of the list so it will be visible to the user
                        customizeList.add(0, newItem.capitalize())
                        textView.setText("")
                        // Inserting at index 0 shifts every existing position by one, so the old
                        // selection would mark the wrong rows. It is cleared instead of remapped.
                        checkedItems.clear()
                        listAdapter.update()
                        // Re-evaluates sort and delete-all visibility now that the list has grown.
                        invalidateOptionsMenu()
                        saveChangesInList()
                        // Show interstitial every 14th added item while free version
                        if (isInterstitialDueOnItemAdded() && !MainPreferencesFragment.isPro) {
                            Logger.i("15 items added as free user… show interstitialAd")
                            Utils.showInterstitialAd(this)
                        }
                        // Consumes the action only after a successful add. Every other path,
                        // including the duplicate and empty notifications, falls through to false.
                        return@setOnEditorActionListener true
                    }
                    // Reached only when the first branch failed. A case-insensitive match here
                    // means the text is a duplicate; otherwise the text was empty.
                    customizeList.containsIgnoreCase(newItem) -> Utils.showNotification(
                        findViewById<EditText>(R.id.editNewItem),
                        R.string.msgItemAlreadyAdded
                    )
                    else -> Utils.showNotification(
                        findViewById<EditText>(R.id.editNewItem),
                        R.string.msgPleaseEnterText
                    )
                }
            }
            false
        }

        // Keep focus in EditText
        findViewById<EditText>(R.id.editNewItem).setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Posting defers the request until the current focus change has finished, so it is
                // not undone by the move that took focus away.
                findViewById<EditText>(R.id.editNewItem).post {
                    findViewById<EditText>(R.id.editNewItem).requestFocus()
                }
            }
        }
        findViewById<EditText>(R.id.editNewItem).requestFocus()
    }

    /**
     * Same counting scheme as the opening counter, but with its own stored key and a period of 14.
     * A stored 13 becomes 14 and triggers; a stored 14 becomes 15 and does not.
     */
    @Suppress("TooComplexMethod")
    private fun isInterstitialDueOnItemAdded(): Boolean {
        val opened = loadSaveManager
            .readInt(Constants.STORE_INTERSTITIALS_ITEMS_ADDED, 0)

        loadSaveManager.writeSetting(Constants.STORE_INTERSTITIALS_ITEMS_ADDED, opened + 1)
        return (opened + 1) % 14 == 0
    }

    /**
     * Wires the six move buttons. Each handler iterates over a sorted copy because checkedItems is
     * edited inside the loop. For every moved row the old position is removed from checkedItems
     * and the new one appended, so the selection follows the strings.
     */
    private fun initializeMoveItemsButtons() {
        // MoveUp
        findViewById<ImageView>(R.id.btnMoveUp).setOnClickListener {
            when {
                // Ascending order makes each row swap with the row directly above it before any
                // lower row moves. With [A,B,C,D] and selection [3,1], the copy is [1,3]: B swaps
                // with A, then D swaps with C, giving [B,A,D,C] with selection [0,2].
                checkedItems.size > 0 -> {
                    // Save copy as content will change
                    val checkedItemsCopy = ArrayList(checkedItems)
                    checkedItemsCopy.sort()
                    // listClickCounts: 30,40,50,60,70,80,90 and sort it after lowest
                    val smallestItemNumber = checkedItemsCopy[0]
                    when {
                        smallestItemNumber > 0 -> {
                            // Check if lowest number is not already there than don't do anything
                            for (currentItemId in checkedItemsCopy) {
                                checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                                val tmp = customizeList[currentItemId - 1]
                                customizeList[currentItemId - 1] =
                                    customizeList[currentItemId]
                                customizeList[currentItemId] = tmp
                                if (currentItemId - 1 >= 0) {
                                    checkedItems.add(currentItemId - 1)
                                }
                            }

                            saveChangesInList()
                            listAdapter.update()
                        }
                        // The smallest selected position is 0 here, so nothing moves. The message
                        // depends on whether that top row is the only selection.
                        checkedItems.size == 1 -> // Very first item selected that cannot be moved up further
                            showCustomToastMessageWhenEnabled(R.string.msg_already_at_first_position)
                        else -> // At least one item is already at first position
                            showCustomToastMessageWhenEnabled(R.string.msg_first_entry_already_at_first_position)
                    }
                }
                else -> showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }

        // MoveUpTen
        findViewById<ImageView>(R.id.btnMoveUpTen).setOnClickListener {
            // Rows with index 10 or more swap with the row ten above. If the top selection is at 1
            // to 9, all selected rows are pulled to the top in order. A selection that includes
            // row 0 only shows a message and returns before saving.
            if (checkedItems.size > 0) {
                // Save copy as content will change
                val checkedItemsCopy = ArrayList(checkedItems)
                checkedItemsCopy.sort()
                // listClickCounts: 30,40,50,60,70,80,90 and sort it after lowest
                // Easy: Check if lowest number is not already there than don't do anything
                val smallestItemNumber = checkedItemsCopy[0]
                when {
                    smallestItemNumber == 0 -> {
                        // Short toast notification
                        showCustomToastMessageWhenEnabled(R.string.msg_already_at_first_position)
                        return@setOnClickListener
                    }
                    // This is a swap, not a shift. With selection [12,15], row 12 trades places
                    // with row 2 and row 15 with row 5, so the selection becomes [2,5] and the
                    // former rows 2 and 5 land at 12 and 15.
                    smallestItemNumber > 9 -> {
                        for (currentItemId in checkedItemsCopy) {
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[currentItemId - 10]
                            customizeList[currentItemId - 10] =
                                customizeList[currentItemId]
                            customizeList[currentItemId] = tmp
                            if (currentItemId - 10 >= 0) {
                                checkedItems.add(currentItemId - 10)
                            }
                        }
                        listAdapter.update()
                    }
                    else -> {
                        // Move selected items to first position
                        var counter = 0
                        // checkedItems must be adapted so it still refers to the
                        // correct element again.
                        for (currentItemId in checkedItemsCopy) {
                            // Each pass puts the next selected row at index counter-1 and
                            // reinserts the displaced row at counter. With [A,B,C,D] and selection
                            // [1,3], the first pass gives [B,A,C,D] and the second gives
                            // [B,D,A,C], with selection [0,1].
                            counter++
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[counter - 1]
                            customizeList[counter - 1] = customizeList[currentItemId]
                            customizeList.removeAt(currentItemId)
                            customizeList.add(counter, tmp)
                            if (counter - 1 >= 0) {
                                checkedItems.add(counter - 1)
                            }
                        }
                        showCustomToastMessageWhenEnabled(R.string.msg_moved_to_top)
                        listAdapter.update()
                    }
                }
                saveChangesInList()
            } else {
                showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }

        // MoveUpThirty
        findViewById<ImageView>(R.id.btnMoveUpThirty).setOnClickListener {
            // Same scheme as the ten-step button, with a 30-row distance. Rows at 30 or more swap
            // with the row thirty above, a top selection from 1 to 29 pulls the selected rows to
            // the top, and a selection at 0 returns with a message.
            if (checkedItems.size > 0) {
                // Save copy as content will change
                val checkedItemsCopy = ArrayList(checkedItems)
                checkedItemsCopy.sort()
                // listClickCounts: 30,40,50,60,70,80,90 and sort it after lowest
                val smallestItemNumber = checkedItemsCopy[0]
                when {
                    smallestItemNumber == 0 -> {
                        // Short toast notification
                        showCustomToastMessageWhenEnabled(R.string.msg_already_at_first_position)
                        return@setOnClickListener
                    }
                    smallestItemNumber > 29 -> {
                        for (currentItemId in checkedItemsCopy) {
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[currentItemId - 30]
                            customizeList[currentItemId - 30] =
                                customizeList[currentItemId]
                            customizeList[currentItemId] = tmp
                            if (currentItemId - 30 >= 0) {
                                checkedItems.add(currentItemId - 30)
                            }
                        }
                        listAdapter.update()
                    }
                    else -> {
                        // Move selected items to first position
                        var counter = 0
                        // checkedItems must be adapted so it still refers to the
                        // correct element again.
                        for (currentItemId in checkedItemsCopy) {
                            counter++
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[counter - 1]
                            customizeList[counter - 1] = customizeList[currentItemId]
                            customizeList.removeAt(currentItemId)
                            customizeList.add(counter, tmp)
                            if (counter - 1 >= 0) {
                                checkedItems.add(counter - 1)
                            }
                        }
                        showCustomToastMessageWhenEnabled(R.string.msg_moved_to_top)
                        listAdapter.update()
                    }
                }
                saveChangesInList()
            } else {
                showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }

        // MoveDown
        findViewById<ImageView>(R.id.btnMoveDown).setOnClickListener {
            // Descending order moves the lowest row first, so each row swaps with the one below
            // before any higher row moves. With size 5 and selection [2,3], row 3 swaps with 4,
            // then row 2 with 3, giving selection [4,3]. If the last row is selected, nothing
            // moves.
            if (checkedItems.size > 0) {
                // Save copy as content will change
                val checkedItemsCopy = ArrayList(checkedItems)
                checkedItemsCopy.sortDescending()
                val biggestItemNumber = checkedItemsCopy[0]
                if (biggestItemNumber < customizeList.size - 1) {
                    for (currentItemId in checkedItemsCopy) {
                        checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                        val tmp = customizeList[currentItemId + 1]
                        customizeList[currentItemId + 1] =
                            customizeList[currentItemId]
                        customizeList[currentItemId] = tmp
                        checkedItems.add(currentItemId + 1)
                    }
                    listAdapter.update()
                } else {
                    showCustomToastMessageWhenEnabled(R.string.msg_already_at_last_position)
                }
                saveChangesInList()
            } else {
                showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }

        // MoveDownTen
        findViewById<ImageView>(R.id.btnMoveDownTen).setOnClickListener {
            if (checkedItems.size > 0) {
                // Save copy as content will change
                val checkedItemsCopy = ArrayList(checkedItems)
                checkedItemsCopy.sortDescending()
                val biggestItemNumber = checkedItemsCopy[0]
                when {
                    // The last row is selected, so nothing can move down. The handler returns
                    // before saving.
                    biggestItemNumber == customizeList.size - 1 -> {
                        // Short toast notification
                        showCustomToastMessageWhenEnabled(R.string.msg_already_at_last_position)
                        return@setOnClickListener
                    }
                    // Swapping with the row ten below is used only while biggest < size-11. With
                    // 20 rows this allows a bottom selection up to 8; at 9 or higher the else
                    // branch moves the selection to the bottom.
                    biggestItemNumber < customizeList.size - 11 -> {
                        for (currentItemId in checkedItemsCopy) {
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[currentItemId + 10]
                            customizeList[currentItemId + 10] =
                                customizeList[currentItemId]
                            customizeList[currentItemId] = tmp
                            checkedItems.add(currentItemId + 10)
                        }
                        listAdapter.update()
                    }
                    else -> {
                        // Move selected items to last position
                        var counter = customizeList.size - 1
                        // checkedItems must be adapted so it still refers to the
                        // correct element again.
                        for (currentItemId in checkedItemsCopy) {
                            // Each pass writes the selected row at counter, removes it from its
                            // old index and reinserts the displaced row at counter-1. With
                            // [A,B,C,D] and selection [1], tmp is D and the steps give [A,B,C,B],
                            // then [A,C,B], then [A,C,D,B], with selection [3].
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[counter]
                            customizeList[counter] = customizeList[currentItemId]
                            customizeList.removeAt(currentItemId)
                            customizeList.add(counter - 1, tmp)
                            if (counter >= 0) {
                                checkedItems.add(counter)
                            }
                            counter--
                        }
                        showCustomToastMessageWhenEnabled(R.string.msg_moved_to_bottom)
                        listAdapter.update()
                    }
                }
                saveChangesInList()
            } else {
                showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }

        // MoveDownThirty
        findViewById<ImageView>(R.id.btnMoveDownThirty).setOnClickListener {
            // Same scheme as the ten-step button, with a 30-row distance and the threshold
            // size-31. A selection that includes the last row returns without saving.
            if (checkedItems.size > 0) {
                // Save copy as content will change
                val checkedItemsCopy = ArrayList(checkedItems)
                checkedItemsCopy.sortDescending()
                val biggestItemNumber = checkedItemsCopy[0]
                when {
                    biggestItemNumber == customizeList.size - 1 -> {
                        // Short toast notification
                        showCustomToastMessageWhenEnabled(R.string.msg_already_at_last_position)
                        return@setOnClickListener
                    }
                    biggestItemNumber < customizeList.size - 31 -> {
                        for (currentItemId in checkedItemsCopy) {
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[currentItemId + 30]
                            customizeList[currentItemId + 30] =
                                customizeList[currentItemId]
                            customizeList[currentItemId] = tmp
                            checkedItems.add(currentItemId + 30)
                        }
                        listAdapter.update()
                    }
                    else -> {
                        // Move selected items to last position
                        var counter = customizeList.size - 1
                        // checkedItems must be adapted so it still refers to the
                        // correct element again.
                        for (currentItemId in checkedItemsCopy) {
                            // Follows the same write, remove and reinsert steps as the ten-row
                            // bottom move, stepping counter down from the last index for each
                            // selected row.
                            checkedItems.removeAt(checkedItems.indexOf(currentItemId))
                            val tmp = customizeList[counter]
                            customizeList[counter] = customizeList[currentItemId]
                            customizeList.removeAt(currentItemId)
                            customizeList.add(counter - 1, tmp)
                            checkedItems.add(counter)
                            counter--
                        }
                        showCustomToastMessageWhenEnabled(R.string.msg_moved_to_bottom)
                        listAdapter.update()
                    }
                }
                saveChangesInList()
            } else {
                showCustomToastMessageWhenEnabled(R.string.msg_no_items_selected)
            }
        }
    }

    /**
     * The observer keeps the empty-state text in sync. update calls notifyDataSetChanged, which
     * arrives here as onChanged, so each edit rechecks whether the list is empty. The observer is
     * registered before the adapter is attached.
     */
    private fun setAdapterAndRecyclerView() {
        // Set recyclerview adapter and layout manager
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        listAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                checkEmpty()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                checkEmpty()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                checkEmpty()
            }

            fun checkEmpty() {
                findViewById<TextView>(R.id.emptyLayout).visibility =
                    if (listAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter
        // Toggles the move-button bar by scroll direction. scrollDist grows only with movement
        // that would flip the current state and resets at each toggle. The threshold is checked
        // before the current dy is added, so while visible, scrolls of dy 10, 10, 10 reach 30 and
        // the bar hides on the next event.
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollDist = 0
            private val MINIMUM = 25
            private var isVisible = true

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isVisible && scrollDist > MINIMUM) {
                    hideThingsOnScrolling()
                    scrollDist = 0
                    isVisible = false
                } else if (!isVisible && scrollDist < -MINIMUM) {
                    showThingsOnScrolling()
                    scrollDist = 0
                    isVisible = true
                }
                if (isVisible && dy > 0 || !isVisible && dy < 0) {
                    scrollDist += dy
                }
            }
        })

        // Enable Drag&Drop
        GestureManager.Builder(findViewById(R.id.recyclerView))
            .setSwipeEnabled(false)
            .setLongPressDragEnabled(true) // (optional)
            .setManualDragEnabled(true)
            .setSwipeFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            .setDragFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            .build()

        // Called during a drag. The dragged string is removed at fromPos and reinserted at toPos
        // only after the selection remap, so checkedItems is computed against the original
        // positions. Reorders are not saved here; the next edit or onPause persists them.
        listAdapter.setDataChangeListener(object : GestureAdapter.OnDataChangeListener<String> {
            override fun onItemRemoved(item: String, position: Int) {
            }

            override fun onItemReorder(item: String, fromPos: Int, toPos: Int) {
                customizeList.removeAt(fromPos)

                // Every selection follows its item: the dragged one goes to toPos, the ones in
                // between shift by one toward fromPos.
                for (i in checkedItems.indices) {
                    val pos = checkedItems[i]
                    // Worked case: dragging from 1 to 3 with selection [1,2,4] yields [3,1,4]. Row
                    // 1 follows the drag to 3, row 2 shifts up to 1, and row 4 lies outside the
                    // moved range and stays.
                    checkedItems[i] = when (pos) {
                        fromPos -> toPos
                        in fromPos + 1..toPos -> pos - 1
                        in toPos until fromPos -> pos + 1
                        else -> pos
                    }
                }
                customizeList.add(toPos, item)
            }
        })
    }

    /**
     * Slides the button bar down by its own height, out of view, and lets the list take over the
     * freed space.
     */
    private fun hideThingsOnScrolling() {
        // Change margins on listview
        findViewById<LinearLayout>(R.id.layMoveButtons)
            .animate()
            .translationY(findViewById<LinearLayout>(R.id.layMoveButtons).height.toFloat())
            .setInterpolator(AccelerateInterpolator(2f))
            .start()
        expandList()
    }

    /**
     * The reverse of hideThingsOnScrolling. It is also called on every row click, which is why
     * restoreListHeight guards against running twice.
     */
    private fun showThingsOnScrolling() {
        // Change margins on listview
        findViewById<LinearLayout>(R.id.layMoveButtons)
            .animate()
            .translationY(0f)
            .setInterpolator(DecelerateInterpolator(2f))
            .start()
        restoreListHeight()
    }

    /**
     * Adds the bar height to the container's current height and drops the ABOVE anchor so the list
     * can extend over the bar's area. A 1000-pixel container with a 150-pixel bar becomes 1150.
     */
    private fun expandList() {
        val relativeParams = findViewById<FrameLayout>(R.id.recyclerViewContainer)
            .layoutParams as RelativeLayout.LayoutParams
        relativeParams.height = findViewById<FrameLayout>(R.id.recyclerViewContainer)
            .height + findViewById<LinearLayout>(R.id.layMoveButtons).height
        relativeParams.removeRule(RelativeLayout.ABOVE)
        findViewById<FrameLayout>(R.id.recyclerViewContainer).layoutParams =
            relativeParams
    }

    /**
     * Subtracts the bar height again and re-anchors the container above the bar. It undoes exactly
     * one expandList.
     */
    private fun restoreListHeight() {
        val relativeParams = findViewById<FrameLayout>(R.id.recyclerViewContainer)
            .layoutParams as RelativeLayout.LayoutParams
        // Already above the buttons: the list was not expanded, so there is nothing to take back.
        if (relativeParams.rules[RelativeLayout.ABOVE] != 0) return
        relativeParams.height = findViewById<FrameLayout>(R.id.recyclerViewContainer)
            .height - findViewById<LinearLayout>(R.id.layMoveButtons).height
        relativeParams.addRule(RelativeLayout.ABOVE, R.id.layMoveButtons)
        findViewById<FrameLayout>(R.id.recyclerViewContainer).layoutParams =
            relativeParams
    }

    /**
     * Persists the list each time the screen leaves the foreground, which also covers drag
     * reorders that are not saved when they happen.
     */
    override fun onPause() {
        super.onPause()
        Utils.saveRegistrySettings(this)
        saveChangesInList()
    }

    /**
     * Writes the same two keys that the savedInstanceState branch in onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save state of the List
        outState.putStringArrayList(Constants.EXTRA_ITEMSLIST, customizeList)
        outState.putIntegerArrayList(Constants.EXTRA_CHECKED_ITEMS, checkedItems)
    }

    /**
     * Selected positions are stale once rows are removed, so the selection is cleared and the rows
     * are rebound.
     */
    private fun doDeleteItemFinishStuff() {
        checkedItems.clear()
        listAdapter.update()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.customize_list_options, menu)
        menuSort = menu.findItem(R.id.menuSortList)
        menuDeleteAll = menu.findItem(R.id.menuDeleteAll)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Sorting needs at least two entries and delete-all needs at least one. This runs again
     * whenever invalidateOptionsMenu is called from the add path or from update.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val listSize = customizeList.size
        menuSort.isVisible = listSize > 1
        menuDeleteAll.isVisible = customizeList.size > 0
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setActivityResult()
                finish()
            }
            R.id.menuSortList -> {
                if (customizeList.size > 1) {
                    val messageBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    messageBuilder.setTitle(getString(R.string.ctrlPleaseNote))
                    messageBuilder.setMessage(R.string.msgSortItemsWarning)
                    messageBuilder.setPositiveButton(getString(R.string.txt_yes)) { _, _ ->
                        // AscendingSort the List
                        val caseInsensitiveComparator: Comparator<Any> = CaseInsensitiveComparator()
                        customizeList.sortWith(caseInsensitiveComparator)
                        listAdapter.update()
                    }
                    messageBuilder.setNegativeButton(getString(R.string.txt_no), null)
                    messageBuilder.show()
                } else {
                    SharedLibUtils.showCustomToast(
                        this, R.layout.custom_toast_travel,
                        getString(R.string.msgJustOneEntryInList), Toast.LENGTH_SHORT
                    )
                }
                return true
            }

            // Shares deleteSelectedItems with the action-mode delete and then falls through to
            // return false.
            R.id.menuDeleteItem -> deleteSelectedItems()
            // Asks for confirmation first. On confirm, both the strings and the selection are
            // emptied; update then sees an empty list and refreshes the options menu.
            R.id.menuDeleteAll -> {
                val messageBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                messageBuilder.setTitle(getString(R.string.ctrlPleaseNote))
                messageBuilder.setMessage(R.string.msgDeleteAllEntries)
                messageBuilder.setPositiveButton(getString(R.string.txt_yes))
                { _, _ ->
                    customizeList.clear()
                    checkedItems.clear()
                    listAdapter.update()
                    SharedLibUtils.showCustomToast(
                        this, R.layout.custom_toast_travel,
                        getString(R.string.msg_all_entries_deleted), Toast.LENGTH_SHORT
                    )
                }
                messageBuilder.setNegativeButton(getString(R.string.txt_no))
                { _, _ ->
                    // Everything is fine, don't do anything
                }
                messageBuilder.show()
                return true
            }
        }
        return false
    }

    /**
     * Sets the result before the default back handling finishes the activity, so the caller
     * receives the edited list.
     */
    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }

    /**
     * Only Up and Back set a result. The list goes under the same key the caller used to send it.
     */
    private fun setActivityResult() {
        val result = Intent()
        val bundle = Bundle()
        bundle.putSerializable(Constants.EXTRA_ITEMSLIST, customizeList)
        result.putExtras(bundle)
        setResult(RESULT_OK, result)
    }

    /**
     * The position passed to the dialog is what renameItemPerformed later uses to know which entry
     * to replace.
     */
    internal fun showEditItemDialog(itemName: String, position: Int) {
        val editItem = RenameItemDialogFragment.newInstance(itemName, position)
        editItem.show(supportFragmentManager, "RenameDialogFragment")
    }

    // Callback from editItem Dialog
    override fun renameItemPerformed(newItemName: String?, itemPosition: Int) {
        Logger.v("Renaming item to: $newItemName")
        // A null name returns here, before any change, toast or save.
        customizeList[itemPosition] = newItemName ?: return
        showCustomToastMessageWhenEnabled(R.string.txtEntryChanged)
        listAdapter.update()
        saveChangesInList()
    }

    /**
     * Only shows a message when showMovementNotifications is true
     * (User can enable or disable them in the settings)
     *
     * @param messageId Resource ID of the Message to show
     */
    private fun showCustomToastMessageWhenEnabled(messageId: Int) {
        // Movement and rename toasts respect the user's setting. Error toasts elsewhere call
        // showCustomToast directly and are shown regardless.
        if (Preferences.showMovementNotifications) {
            SharedLibUtils.showCustomToast(this, R.layout.custom_toast_travel, getString(messageId), Toast.LENGTH_SHORT)
        }
    }

    override fun onStart() {
        super.onStart()
        TrackingHelper.trackScreenStarted(this, this.javaClass.simpleName)
    }

    /**
     * Removes from the highest position down, so earlier removals do not shift indices still
     * waiting. With [A,B,C,D] and selection [3,1], index 3 is removed first, then 1, leaving
     * [A,C]. Without a selection, a notification is shown instead.
     */
    internal fun deleteSelectedItems() {
        // checkedItems contains all the current IDs of items to delete
        if (checkedItems.size > 0) {
            val checkedItemsCopy = ArrayList(checkedItems)
            checkedItemsCopy.sort()
            for (i in checkedItemsCopy.indices.reversed()) {
                val currentID = checkedItemsCopy[i]
                customizeList.removeAt(currentID)
            }
            doDeleteItemFinishStuff()
            saveChangesInList()
        } else {
            Utils.showNotification(findViewById<RecyclerView>(R.id.recyclerView), R.string.msg_no_items_selected)
        }
    }

    /**
     * Persists the current list under the name of the list that is currently open.
     */
    private fun saveChangesInList() {
        LoadSaveManager.saveCurrentlyOpenedAndAllLists(
            Preferences.currentlyOpenedListName,
            customizeList, null
        )
    }

    /**
     * Compares any two objects by their lowercased toString, so it works for the String list
     * passed in onOptionsItemSelected.
     */
    class CaseInsensitiveComparator : Comparator<Any> {

        override fun compare(element1: Any, element2: Any): Int {
            val s1 = element1.toString().lowercase(Locale.getDefault())
            val s2 = element2.toString().lowercase(Locale.getDefault())
            return s1.compareTo(s2)
        }
    }

    // ViewHolder class which holds the necessary elements for a specific List Row
    inner class ViewHolder(itemView: View) : GestureViewHolder(itemView), View.OnClickListener {
        /**
         * Both views are looked up once in the init block. txtItemName is recolored on every bind.
         */
        internal var txtItemName: TextView
        internal var picIcon: ImageView
        override fun getForegroundView(): View {
            return itemView.findViewById(R.id.foreground_view)
        }

        override fun getBackgroundView(): View? {
            return itemView.findViewById(R.id.background_view_stub)
        }

        /**
         * Matches the GestureManager setup: swipe is disabled and drag is allowed for every row.
         */
        override fun canSwipe(): Boolean {
            return false
        }

        override fun canDrag(): Boolean {
            return true
        }

        // Tells the ViewHolder what to do on clicks on a list Item
        override fun onClick(v: View) {
            // No overlapping clicks possible...then the position will be -1
            if (adapterPosition == -1) return
            // Get actual state of the clicked item.
            val isSelected = isItemSelected(adapterPosition)
            // Toggles the clicked row. Deselecting the last selected row finishes the action mode,
            // whose onDestroyActionMode clears and rebinds. Otherwise invalidate reruns
            // onPrepareActionMode so the edit item's visibility follows the new count.
            if (isSelected) {
                // Already selected, so delete it from list of crossed items.
                checkedItems.removeAt(checkedItems.indexOf(adapterPosition))
                if (!checkedItems.isEmpty()) {
                    actionMode?.invalidate()
                } else {
                    actionMode?.finish()
                }
            } else {
                // Currently unselected, so add it
                checkedItems.add(adapterPosition)
                // Show ActionMode when no item was selected yet
                if (actionMode == null) {
                    // The action mode is started from the toolbar the first time a row is
                    // selected. Later selections only invalidate the mode that is already open.
                    actionMode = findViewById<Toolbar>(R.id.toolbarCustomizeList).startActionMode(
                        object : ActionMode.Callback {
                            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                                mode.menuInflater.inflate(R.menu.customize_list_actionmode, menu)
                                menuItemEdit = menu.findItem(R.id.menuEditItem)
                                return true
                            }

                            // Enable the Edit Button when only one item was selected
                            override fun onPrepareActionMode(
                                mode: ActionMode,
                                menu: Menu
                            ): Boolean {
                                // Rename is offered only with exactly one selection, since it
                                // needs a single position.
                                menuItemEdit.isVisible = checkedItems.size == 1
                                return true
                            }

                            override fun onActionItemClicked(
                                mode: ActionMode,
                                item: MenuItem
                            ): Boolean {
                                // Both actions end with mode.finish, which reaches
                                // onDestroyActionMode and clears the selection. Delete clears it
                                // first as well.
                                if (item.itemId == R.id.menuDeleteItem) {
                                    deleteSelectedItems()
                                } else if (item.itemId == R.id.menuEditItem) {
                                    // Should always be true...just to be sure, ask again
                                    if (checkedItems.size == 1) {
                                        // The selected position both fetches the current name and
                                        // travels to the dialog, which returns it with the new
                                        // name.
                                        val selectedItemID = checkedItems[0]
                                        val itemName =
                                            customizeList[selectedItemID]
                                        showEditItemDialog(itemName, selectedItemID)
                                    } else {
                                        Logger.i("Ignoring call as more than 1 item is selected…")
                                    }
                                }
                                mode.finish()
                                return true
                            }

                            // Runs on mode.finish and when the user closes the bar. Nulling
                            // actionMode lets the next row click start a fresh mode.
                            override fun onDestroyActionMode(mode: ActionMode) {
                                checkedItems.clear()
                                listAdapter.update()
                                actionMode = null
                            }
                        }
                    )
                } else {
                    actionMode?.invalidate()
                }
            }
            // Update the ViewHolder, thus also change the view
            listAdapter.notifyItemChanged(adapterPosition)
            // Brings the move buttons back on each click so they are usable right after selecting.
            // restoreListHeight's guard keeps this from shrinking an unexpanded list.
            showThingsOnScrolling()
        }

        /**
         * A linear search of checkedItems; a position counts as selected if it appears anywhere in
         * the list.
         */
        private fun isItemSelected(position: Int): Boolean =
            checkedItems.indexOf(position) != -1

        init {
            itemView.setOnClickListener(this)
            txtItemName = itemView.findViewById(R.id.txtItemName)
            txtItemName
                .setTextColor(ThemeUtil.getColorFromAttribute(this@CustomizeListActivity, R.attr.MainTextColor))
            picIcon = itemView.findViewById(R.id.symbol)
        }
    }

    // Adapter between extracted ArrayList<String> and the List
    inner class RecyclerViewAdapter : GestureAdapter<String, ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_list, parent, false)
            )

        /**
         * Selected rows use the custom selection color when enabled, otherwise the theme color.
         * Their text always uses the theme color, even if a custom font color is set. Unselected
         * rows get the custom font color when enabled and a transparent background.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val isSelected = checkedItems.contains(position)
            if (isSelected) {
                if (Preferences.isCustomSelectionColor) {
                    holder.itemView
                        .setBackgroundColor(Preferences.customSelectionColor)
                } else {
                    holder.itemView.setBackgroundColor(
                        ThemeUtil.getColorFromAttribute(this@CustomizeListActivity, R
                            .attr.ListSelectedColor)
                    )
                }
                // Change font color
                holder.txtItemName.setTextColor(
                    ThemeUtil.getColorFromAttribute(this@CustomizeListActivity, R.attr.MainTextColor)
                )
            } else {
                // Check if there is a custom font Color available
                if (Preferences.isCustomFontColor) {
                    holder.txtItemName.setTextColor(Preferences.customFontColor)
                } else {
                    // Set front color from theme
                    holder.txtItemName.setTextColor(
                        ThemeUtil.getColorFromAttribute(this@CustomizeListActivity, R.attr.MainTextColor)
                    )
                }
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }
            // Adapt font size if necessary
            if (MainPreferencesFragment.fontSizeChanged) {
                // The font size is applied only when the preferences report a change, so rows
                // otherwise keep the size from the layout.
                holder.txtItemName
                    .textSize = MainPreferencesFragment.fontSize
            }
            val currentItem = customizeList[position]
            holder.txtItemName.text = currentItem
        }

        /**
         * The count comes straight from customizeList, so in-place edits are reflected as soon as
         * notifyDataSetChanged runs.
         */
        override fun getItemCount(): Int {
            return customizeList.size
        }

        /**
         * Re-hands the same list to the gesture adapter and redraws everything. The menu is
         * refreshed only at sizes 0 and 1, where delete-all or sort visibility can change. Growing
         * from 1 to 2 is handled by the explicit invalidateOptionsMenu in the add path.
         */
        fun update() {
            setData(customizeList)
            if (customizeList.isEmpty() || customizeList.size == 1) {
                invalidateOptionsMenu()
            }
            // Call all these methods when deleting stuff
            notifyDataSetChanged()
        }
    }
}
