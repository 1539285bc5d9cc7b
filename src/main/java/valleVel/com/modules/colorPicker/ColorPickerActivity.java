/*
 * Lets the user choose a custom font color or list selection color, show the current value, and
 * then apply or reset it. onCreate reads the usage type from the launching intent and preloads the
 * ColorPicker with either the stored custom color or the theme's attribute color. The apply
 * button, wired in onStart, stores the picked color and sets the custom flag in Preferences, saves
 * settings and finishes. The reset menu entry clears the flag instead. mType is the shared state
 * that decides which preference pair each path touches; for an unknown type nothing is loaded or
 * stored, but settings are still saved and the activity still closes.
 */
package valleVel.com.modules.colorPicker;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import valleVel.com.R;
import valleVel.com.modules.preferences.MainPreferencesFragment;
import valleVel.com.modules.preferences.Preferences;
import valleVel.com.util.ThemeUtil;
import valleVel.com.util.TravelChecklistBaseActivity;
import valleVel.com.util.tracking.TrackingHelper;

import net.gartavo.sharedLib.Utils;

/**
 * Color Picker
 */
public class ColorPickerActivity extends TravelChecklistBaseActivity {

    /** Menu */
    private static final int MENU_RESET_COLOR = 0;

    /** Color Picker Object */
    private ColorPicker mColorPicker;
    /** Button Apply */
    private Button mBtnApply;

    /** Type of Usage: 0 = font color, 1 = selection color */
    private int mType;
    /** Return value on error */
    private static final int ERROR = -1;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Custom View
        mColorPicker = new ColorPicker(this);
        LinearLayout linearLayout = findViewById(R.id.background);
        // Put ColorPicker on Layout
        linearLayout.addView(mColorPicker);

        // Get Button
        mBtnApply = findViewById(R.id.btnApply);

        // Set context type
        mType = ERROR;
        try {
            // getExtras() returns null when the intent carries no extras; the catch turns that, or
            // any other failure, into ERROR, so the switch below matches no case and the picker
            // keeps its initial color.
            mType = getIntent().getExtras().getInt(MainPreferencesFragment.COLOR_CHANGE_TYPE);
        } catch (Exception e) {
            mType = ERROR;
        }

        // -------------------------------------------------------------
        // Based on load mode
        // -------------------------------------------------------------
        switch (mType) {
            case MainPreferencesFragment.FONT_COLOR:
                // Load actual Color
                if (Preferences.isCustomFontColor()) {
                    // The stored color is used only while its custom flag is set; otherwise the
                    // picker is seeded from the theme attribute, so a stale stored value is never
                    // shown.
                    mColorPicker.setColor(Preferences.getCustomFontColor());
                } else {
                    // Set Default
                    getThemeDefaultColor(R.attr.MainTextColor);
                }
                break;
            case MainPreferencesFragment.SELECTION_COLOR:
                // Load actual Color
                if (Preferences.isCustomSelectionColor()) {
                    mColorPicker.setColor(Preferences.getCustomSelectionColor());
                } else {
                    // Set Default
                    getThemeDefaultColor(R.attr.ListSelectedColor);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached here rather than in onCreate, so each restart of the activity
        // replaces the previous listener instead of adding another.
        TrackingHelper.trackScreenStarted(this, this.getClass().getSimpleName());

        // Save button click
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save color and use it
                if (mType == MainPreferencesFragment.FONT_COLOR) {
                    // The color value and its enabling flag go through two overloads of the same
                    // setter; both are needed because the loading code checks the flag before
                    // reading the color.
                    Preferences.setCustomFontColor(mColorPicker.getColor());
                    Preferences.setCustomFontColor(true);
                } else {
                    if (mType == MainPreferencesFragment.SELECTION_COLOR) {
                        // Reached only for the selection type; any other mType skips storing but
                        // still shows the toast, saves settings and finishes.
                        Preferences.setCustomSelectionColor(mColorPicker.getColor());
                        Preferences.setCustomSelectionColor(true);
                    }
                }

                // Small hint
                Utils.showCustomToast(
                        ColorPickerActivity.this,
                        R.layout.custom_toast_travel,
                        ColorPickerActivity.this.getString(R.string.msgNewFontColorSet),
                        Toast.LENGTH_SHORT);

                // Save Data
                valleVel.com.util.Utils.INSTANCE.saveRegistrySettings(ColorPickerActivity.this);

                // Exit activity
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Add Menu Entries
        menu.add(0, MENU_RESET_COLOR, 0, R.string.ctrlResetColor);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The superclass result is ignored; the switch alone decides what this method returns.
        super.onOptionsItemSelected(item);

        // Action
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Reset only clears the custom flag, and the old color stays stored; it is ignored
            // until the flag is set again. The theme color shown in the picker is not stored,
            // because the activity finishes right after.
            case MENU_RESET_COLOR:

                // Load Default color
                if (mType == MainPreferencesFragment.FONT_COLOR) {
                    // Disable custom color
                    Preferences.setCustomFontColor(false);
                    // Set Default
                    getThemeDefaultColor(R.attr.MainTextColor);
                } else {
                    if (mType == MainPreferencesFragment.SELECTION_COLOR) {
                        // Disable custom color
                        Preferences.setCustomSelectionColor(false);
                        // Set default
                        getThemeDefaultColor(R.attr.ListSelectedColor);
                    }
                }

                // Save Data
                valleVel.com.util.Utils.INSTANCE.saveRegistrySettings(this);

                // Exit Activity
                finish();
                return true;
            default:
                // Unhandled items report false even if the superclass call above handled them.
                return false;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Private helper
    // --------------------------------------------------------------------------------------------

    /**
     * Load Default Theme Color
     * @param attr Attribute
     */
    private void getThemeDefaultColor(final int attr) {
        // Set default
        mColorPicker.setColor(ThemeUtil.getColorFromAttribute(getApplicationContext(), attr));
    }
}
