/*
 * Robolectric checks of two app-wide hooks. Starting MainActivity and then MainPreferenceActivity
 * each set the analytics tracker's screen name, which is read back through its "&cd" field. The
 * package-replaced broadcast both resolves to AppUpdatedReceiver and runs it, which is seen
 * through the receiver's start message in ShadowLog.
 */
package valleVel.com.util

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import valleVel.com.TestSupport
import valleVel.com.TestSupport.app
import valleVel.com.modules.preferences.MainPreferenceActivity
import valleVel.com.util.receiver.AppUpdatedReceiver

@RunWith(RobolectricTestRunner::class)
class TrackingAndReceiverTest {
    @Before
    fun setUp() = TestSupport.restartProcess()

    // A22: each screen's start names its screen on the application's analytics tracker
    @Test
    fun screenStartsSetTheTrackersScreenName() {
        TestSupport.launchMain()
        assertEquals("MainActivity", app.getDefaultTracker().get("&cd"))
        TestSupport.launch(MainPreferenceActivity::class.java)
        assertEquals("MainPreferencesFragment", app.getDefaultTracker().get("&cd"))
    }

    // A23: the package-replaced broadcast resolves to AppUpdatedReceiver and runs it
    @Test
    fun packageReplacedBroadcastRunsAppUpdatedReceiver() {
        // setPackage limits resolution to this app, so only its own receivers for the action are
        // listed.
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        val resolved = app.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }
        assertEquals(listOf(AppUpdatedReceiver::class.java.name), resolved)
        app.sendBroadcast(intent)
        TestSupport.idle()
        // The receiver's run is only visible through its log line, which appears once idle() has
        // delivered the broadcast.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Starting AppUpdatedReceiver…" })
    }
}
