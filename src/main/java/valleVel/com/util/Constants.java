/*
 * Holds the string and int keys the app shares for preferences, stored values, intent extras and
 * activity results. A preference or store key is used to look up values that are already saved.
 * Changing its text therefore cuts off any data kept under the old key.
 */
package valleVel.com.util;

public final class Constants {
    //Program identifier
    public static final String MAIN_APP_PACKAGE_NAME = "valleVel.com";
    public static final String STORE_URI = "programStorage";
    public static final String PRO_PACKAGE_NAME = "travelCheckListPRO.com";

    //Run versions
    public static final String VERSION_RUN = "5.0";

    //Preferences - options
    public static final String OPT_EDIT_MODE = "edit_mode_active";
    public static final String OPT_SHOW_PACKED_NOTIFICATION = "item_packed_notification";
    public static final String OPT_SHOW_REARRANGE_NOTIFS = "item_rearrange_notifs";
    public static final String OPT_IS_CUSTOM_SELECTION_COLOR = "custom_selection_col";
    /**
     * Lookups match on the string value, not the constant name, so the value must stay exactly as
     * written here.
     */
    public static final String OPT_CUSTOM_SELECTION_COLOR = "custom_slection_col_int";
    public static final String OPT_IS_CUSTOM_FONT_COLOR = "is_custom_color";
    public static final String OPT_CUSTOM_FONT_COLOR = "custom_color";
    public static final String OPT_FONT_CHANGED = "font_size_changed";
    public static final String OPT_FONT_SIZE = "font_size";
    public static final String OPT_CURRENTLY_ACTIVE_LIST = "currently_active_list";
    public static final String OPT_CUSTOM_LIST_SAVED = "custom_list_saved";
    public static final String OPT_SHOW_INTRODUCTION = "show_introduction_screen";
    public static final String OPT_SHOW_REARRANGE_INTRODUCTION_MSG = "show_rearrange_introduction";
    public static final String OPT_SHOW_PACKED_INTRODUCTION_MSG = "show_packed_items_notif";

    //Preferences
    public static final String PREF_EXISTS_CUSTOM_LIST = "customList";
    public static final String PREF_FIRST_RUN = "firstRun";

    //Test billing keys
    public static final String TEST_BILLING_KEY_PURCHASED = "android.test.purchased";
    public static final String TEST_BILLING_KEY_UNAVAILABLE = "android.test.item_unavailable";
    public static final String TEST_BILLING_KEY_CANCELLED = "android.test.canceled";

    //Store
    public static final String STORE_APP_THEME = "APP_THEME";
    public static final String STORE_IS_COMPUTERBILD_VERSION = "STORE_IS_COMPUTERBILD_VERSION";
    public static final String STORE_BOUGHT_COMPUTERBILD_VERSION = "STORE_BOUGHT_COMPUTERBILD_VERSION";
    public static final String STORE_CUSTOM_LIST = "store_custom_list_backup";
    public static final String STORE_IS_NEW_PRO_VERSION = "STORE_IS_NEW_PRO_VERSION";
    public static final String STORE_COMPUTERBILD_DEADLINE = "STORE_COMPUTERBILD_DEADLINE";
    public static final String STORE_CUSTOM_LISTS_HASHMAP = "custom_lists_hashmap";
    public static final String STORE_DONE_ITEMS_LISTS_HASHMAP = "STORE_DONE_ITEMS_LISTS_HASHMAP";
    public static final String STORE_SHOWN_MYMORY_NOTIFICATION = "STORE_SHOWN_MYMORY_NOTIFICATION";

    //Interstitials
    public static final String STORE_INTERSTITIALS_ITEMS_ADDED = "STORE_INTERSTITIALS_ITEMS_ADDED";
    public static final String STORE_INTERSTITIALS_ITEMS_DISMISSED = "STORE_INTERSTITIALS_ITEMS_DISMISSED";
    public static final String STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED = "STORE_INTERSTITIALS_CUSTOMIZE_LIST_OPENED";

    //Intent extras
    public static final String EXTRA_ITEMSLIST = "EXTRA_ITEMLIST";
    public static final String EXTRA_CHECKED_ITEMS = "EXTRA_CHECKED_ITEMS";
    public static final String EXTRA_ROTATION = "EXTRA_ROTATION";
    public static final String EXTRA_LIST_NAME = "EXTRA_LIST_NAME";
    public static final String EXTRA_MIGRATION_DONE_ITEMS = "EXTRA_MIGRATION_DONE_ITEMS";

    //Activity results
    public static final int ACTIVITY_RESULT_UPDATE_LIST = 0;
    public static final int ACTIVITY_RESULT_UPDATE_ADAPTERS = 1;

    //Preferences - list names
    @Deprecated
    public static final String LIST_DEFAULT_ITEMS_NAME = "defaultItems";
    @Deprecated
    public static final String LIST_CUSTOM_LIST_NAME = "customList";
    @Deprecated
    public static final String LIST_DONE_ITEMS_NAME = "doneItems";
}
