package valleVel.com.modules.preferences

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import valleVel.com.R
import valleVel.com.util.TravelChecklistBaseActivity

/**
 * MainPreferenceActivity.kt
 *
 *
 * This is the bridge to navigate further
 * into the specific preferences pages.
 */
class MainPreferenceActivity : TravelChecklistBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)
        val preferenceToolbar = findViewById<Toolbar>(R.id.toolbarPreferences)
        setSupportActionBar(preferenceToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_level_up_back_black_vector)

        /** We add the MainPreferencesFragment to the activity layout.  */
        if (supportFragmentManager.findFragmentByTag(MainPreferencesFragment.TAG) == null) {
            // The fragment manager restores fragments on recreation. The tag check keeps a second
            // MainPreferencesFragment from being stacked on top.
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, MainPreferencesFragment.newInstance(), MainPreferencesFragment.TAG)
                .commit()
        }
    }

    /**
     * This method handles the upward navigation behavior.
     * @param item -> the MenuItem that has been selected
     * @return boolean -> always true
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is ignored; this method always reports the item as handled.
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            // BackupPreferencesFragment is expected on the back stack above the main page, so
            // popping returns there. On the main page, Up closes the activity.
            if (fragment is BackupPreferencesFragment) {
                supportFragmentManager.popBackStack()
            } else if (fragment is MainPreferencesFragment) {
                finish()
            }
        }
        return true
    }
}
