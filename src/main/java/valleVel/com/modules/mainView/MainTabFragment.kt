/*
 * Gives the main tabs a shared base that works on item lists held by the hosting MainActivity, so
 * changes made here are seen by the activity and the other tabs. On start, it sets the list
 * selector from a custom preference color or a theme color. It handles the customize and
 * restore-all menu items. Restoring moves every done item back into the item list, then asks the
 * activity to refresh its adapters and rebuild the menu.
 */
package valleVel.com.modules.mainView

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MenuItem
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import valleVel.com.R
import valleVel.com.modules.preferences.Preferences
import valleVel.com.util.BaseFragment

import net.gartavo.sharedLib.Utils

open class MainTabFragment : BaseFragment() {

    /**
     * Subclasses must assign this before onStart runs, or the selector setup throws.
     */
    protected lateinit var viewsListView: ListView

    /**
     * The cast throws if the fragment is detached or hosted by another activity.
     */
    protected val mainActivity: MainActivity
        get() = activity as MainActivity

    protected val itemsList: ArrayList<String>
        get() = mainActivity.itemsList

    protected val doneItemsList: ArrayList<String>
        get() = mainActivity.doneItemsList

    override fun onStart() {
        super.onStart()
        if (Preferences.isCustomSelectionColor) {
            viewsListView.selector = makeSelectorFromColor(Preferences.customSelectionColor)
        } else {
            viewsListView.selector = makeSelectorFromColor(
                Utils.getColorFromTheme(
                    requireContext(), R.attr.ListSelectedColor
                ))
        }
    }

    // Pressed state shows the given color, every other state is transparent
    private fun makeSelectorFromColor(color: Int): StateListDrawable {
        val drawable = StateListDrawable()
        // Fades out over 400 ms when leaving the pressed state; alpha 90 of 255 keeps the pressed
        // color partly see-through.
        drawable.setExitFadeDuration(400)
        drawable.alpha = 90
        drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(color))
        // The empty state set matches every state, and the first match wins, so this must come
        // after the pressed entry.
        drawable.addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        return drawable
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       if (item.itemId == R.id.menuCustomizeList) {
            mainActivity.startCustomizeView()
            return true
        }
        if (item.itemId == R.id.menuRestoreAllDoneItems) {
            showRestoreAllItemsDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun updateItemCount(newCount: Int) {
        mainActivity.updateItemCount(newCount)
    }

    protected fun showRestoreAllItemsDialog() {
        if (doneItemsList.isNotEmpty()) {
            val context : Context = activity as Context
            val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            builder.apply {
                setTitle(getString(R.string.cptInfo))
                setMessage(getString(R.string.msgRestoreDoneItemsList))
                setPositiveButton(getString(R.string.txt_yes)) { _, _ ->
                    for (t in doneItemsList) {
                        itemsList.add(t)
                    }
                    doneItemsList.clear()
                    mainActivity.updateAdapters()
                    mainActivity.invalidateOptionsMenu()
                }
                setNegativeButton(getString(R.string.txt_no)) { _, _ -> }
            }
            builder.show()
        } else {
            Utils.showShortToastMessage(context, getString(R.string.msgListEmptyNothingToRestore))
        }
    }
}
