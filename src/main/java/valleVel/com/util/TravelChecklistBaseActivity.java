package valleVel.com.util;

import net.gartavo.sharedLib.DefaultActivity;

/**
 * Base activity of the app, built on the shared library's DefaultActivity (an AppCompatActivity)
 */
public abstract class TravelChecklistBaseActivity extends DefaultActivity {
}
