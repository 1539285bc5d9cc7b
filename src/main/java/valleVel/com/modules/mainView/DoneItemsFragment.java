/*
 * Shows the done items in a list and lets the user move them back. onCreateView inflates the
 * layout and keeps the list view; onActivityCreated then attaches the click listener and the
 * adapter that MainActivity owns. A menu action asks for confirmation before clearing all done
 * items. Tapping an item asks whether to restore it: on yes, the item moves from the done list to
 * the items list, the data is saved and the host activity refreshes its adapters and menu.
 */
package valleVel.com.modules.mainView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import valleVel.com.R;
import valleVel.com.modules.preferences.Preferences;
import valleVel.com.util.LoadSaveManager;

import java.util.Objects;

import net.gartavo.sharedLib.Logger;
import net.gartavo.sharedLib.Utils;

public final class DoneItemsFragment extends MainTabFragment {
    private static final String TAG = "ReiseCheckliste/DoneItemsFragment";

    //Menu item
    private MenuItem menuRestoreAllDoneItems;
    /**
     * Both menu fields are set each time onCreateOptionsMenu inflates the menu, so they stay null
     * until the menu first exists.
     */
    private MenuItem menuDiscardDoneItems;

    /**
     * creates a new DoneItemsFragment
     * @return {@link DoneItemsFragment}
     */
    public static DoneItemsFragment newInstance() { return new DoneItemsFragment();}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_done_items, container, false);
        // viewsListView is an inherited field; it must be assigned here because onActivityCreated
        // uses it after this method returns.
        viewsListView = view.findViewById(android.R.id.list);
        //Set empty copy text
        viewsListView.setEmptyView(view.findViewById(android.R.id.empty));
        // Lets the list pass its scroll to a nested-scrolling parent instead of scrolling on its
        // own.
        viewsListView.setNestedScrollingEnabled(true);
        //Add the top menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewsListView.setOnItemClickListener(new DoneItemsListOnItemClickListener());
        // requireNonNull throws if the fragment is detached, and the cast fails unless the host is
        // MainActivity. The adapter comes from the activity, so its updateAdapters call also
        // refreshes this list.
        viewsListView.setAdapter(((MainActivity) Objects.requireNonNull(getActivity())).getDoneItemsAdapter());
    }

    /**
     * Asks the user whether all done items should be discarded
     */
    private void showDiscardAllItemsDialog() {
        //Check if list is empty
        if(getDoneItemsList().size() == 0){
            // On an empty list, a toast is shown and no dialog opens, so the yes branch below
            // never runs with nothing to clear.
            Utils.showShortToastMessage(getContext(), getString(R.string.msgListEmptyNothingToDelete));
            return;
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        adb.setTitle(getString(R.string.cptWarning));
        adb.setMessage(getString(R.string.msgClearDoneItemsList));
        adb.setPositiveButton(getString(R.string.txt_yes),  (dialog, arg1) -> {
            // The clear runs only when the user confirms. The adapters are refreshed first, then
            // invalidateOptionsMenu makes the system rebuild the menu and call onCreateOptionsMenu
            // again.
            getDoneItemsList().clear();
            getMainActivity().updateAdapters();
            getMainActivity().invalidateOptionsMenu();
        });
        // A no-op listener still adds the "no" button; the dialog dismisses itself when it is
        // pressed.
        adb.setNegativeButton(getString(R.string.txt_no), (dialog, arg1) -> { });
        adb.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Add Menu
        inflater.inflate(R.menu.main_menu_done_items, menu);
        //Store menu items
        menuRestoreAllDoneItems = menu.findItem(R.id.menuRestoreAllDoneItems);
        menuDiscardDoneItems = menu.findItem(R.id.menuDiscardDoneItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the discard item is handled here. Every id, this one included, still goes to the
        // superclass, and its result is returned.
        if(item.getItemId() == R.id.menuDiscardDoneItems){
            showDiscardAllItemsDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener on items, asks whether the clicked item should be restored
     */
    private final class DoneItemsListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int clickPosition, long id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DoneItemsFragment.this.getMainActivity(), R.style.AlertDialogTheme);
            builder.setTitle(getString(R.string.cpt_restore_item))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                        // clickPosition is read when "yes" is pressed, not when the item was
                        // tapped.
                        public void onClick(DialogInterface dialog, int id) {
                            // The item is read before it is removed. For example, with position 2,
                            // the entry at index 2 is appended to the end of the items list, and
                            // later done items shift down one index.
                            String itemToRestore = getDoneItemsList().get(clickPosition);
                            Logger.d("Restoring item from done lists: " + itemToRestore);
                            //Add item to items list, and remove it from done items list
                            getItemsList().add(itemToRestore);
                            // Because clickPosition is an int, this calls remove(int index), not
                            // remove(Object).
                            getDoneItemsList().remove(clickPosition);
                            //Update counter
                            updateItemCount(getDoneItemsList().size());
                            //Update restore flag
                            Preferences.setNothingToRestore(true);
                            //Save data
                            LoadSaveManager.saveCurrentlyOpenedAndAllLists(Preferences.getCurrentlyOpenedListName(), getItemsList(), getDoneItemsList());
                            //Update adapters
                            getMainActivity().updateAdapters();
                            // Refreshing the adapters and then the menu keeps both tabs and the
                            // menu in step with the saved lists.
                            getMainActivity().invalidateOptionsMenu();
                        }
                    })
                    .setNegativeButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling closes the dialog with the lists unchanged. Because
                            // setCancelable(false) is set, this button is the only way to close it
                            // without restoring.
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }
}
