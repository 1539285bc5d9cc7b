/*
 * Runs the location helper against Robolectric's shadowed LocationManager and checks two paths:
 * accepting a fix, and reacting when every provider is switched off. Fixes are injected with
 * simulateLocation on the host's LocationManager. Background handler threads and then the main
 * looper are drained with idleAllLoopers before anything is asserted. Results are read back from
 * the host's list, LoadSaveManager, the shadow's listener list and the dialog and activity
 * shadows. BerlinGeocoder replaces Geocoder, so the stored place name can be predicted from the
 * latitude alone.
 */
package net.gartavo.sharedLib

import android.Manifest.permission.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.location.*
import android.location.LocationManager.*
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.*
import net.gartavo.sharedLib.location.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import valleVel.com.TestSupport
import java.util.Locale

/**
 * Activity the helper reports to; it collects every fix it is told. The copy-on-write list lets a
 * fix arrive from a looper thread while the test thread reads it, with no locking.
 */
class LocationHost : AppCompatActivity(), LocationUpdateListenerInterface {
    val fixes = java.util.concurrent.CopyOnWriteArrayList<Location>()
    override fun updateLocation(location: Location) { fixes += location }
}

/**
 * Robolectric sends Geocoder.getFromLocation here because the test class lists this shadow. It
 * returns one address with two lines; for latitude 52.5 these are "Unter den Linden 52.5" and
 * "Berlin", which the test expects to be stored as "Unter den Linden 52.5, Berlin".
 */
@Implements(Geocoder::class)
class BerlinGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) =
        listOf(Address(Locale.GERMANY).apply { setAddressLine(0, "Unter den Linden $latitude"); setAddressLine(1, "Berlin") })
}

/**
 * Background loopers are idled first, so whatever they post to the main looper is then run by
 * TestSupport.idle.
 */
fun idleAllLoopers() {
    // The main looper is left to that final call, and loopers whose thread has already ended are
    // skipped.
    ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { shadowOf(it).idle() }
    TestSupport.idle()
}

@Config(shadows = [BerlinGeocoder::class])
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private lateinit var host: LocationHost
    /**
     * A getter rather than a stored value, so it always shadows the LocationManager of the host
     * built in the current setUp.
     */
    private val locations get() = shadowOf(host.getSystemService(LocationManager::class.java))

    @Before
    fun setUp() {
        // Statics are reset before permissions are granted and the activity is built, so the
        // helper starts from a fresh process state.
        TestSupport.restartProcess()
        shadowOf(TestSupport.app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        host = Robolectric.buildActivity(LocationHost::class.java).setup().get()
        // Both providers start enabled; the dialog test then turns them off one at a time.
        listOf(GPS_PROVIDER, NETWORK_PROVIDER).forEach { locations.setProviderEnabled(it, true) }
    }

    /**
     * Longitude is fixed at 13.25 and accuracy is in metres, so each fix differs only by provider,
     * latitude and accuracy.
     */
    private fun fix(provider: String, latitude: Double, accuracy: Float) = Location(provider).apply {
        this.latitude = latitude; longitude = 13.25; this.accuracy = accuracy; time = System.currentTimeMillis()
    }

    // L9: the first fix within 50 m is stored with its address and told to the host once; others are ignored;
    // issue 17.8: no request's thread outlives the fix
    @Test
    fun firstAccurateFixStoredAndTold() {
        // Threads are matched by name prefix, and the snapshot taken before the calls means only
        // threads started by this test are judged.
        val threads = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("RequestLocationHandlerThread") } }
        val before = threads()
        val helper = LocationHelper(host, true)
        helper.getApproximateLocation()
        // Asking twice must still lead to a single report, which the one-element assertion below
        // checks.
        helper.getApproximateLocation()
        // An accuracy of 50.5 m is just over the bound and is ignored.
        locations.simulateLocation(fix(GPS_PROVIDER, 1.5, 50.5f))
        // Exactly 50 m is accepted, so the bound is inclusive.
        locations.simulateLocation(fix(GPS_PROVIDER, 52.5, 50f))
        // This arrives after acceptance; though it is more accurate, at 5 m, it must not replace
        // 52.5.
        locations.simulateLocation(fix(NETWORK_PROVIDER, 48.5, 5f))
        idleAllLoopers()
        assertEquals(listOf(52.5), host.fixes.map { it.latitude })
        assertTrue(helper.hasLocation())
        with(LoadSaveManager(host)) {
            assertEquals(listOf(52.5f, 13.25f, "Unter den Linden 52.5, Berlin"),
                listOf(readFloat("STORE_USER_LATITUDE"), readFloat("STORE_USER_LONGITUDE"), readString("STORE_LOCATION_AS_NAME")))
        }
        // After acceptance the helper must have removed every listener it registered.
        assertTrue(locations.locationUpdateListeners.isEmpty())
        (threads() - before).forEach { it.join(5000) }
        assertEquals(emptyList<Thread>(), (threads() - before).filter { it.isAlive })
    }

    // L9: the settings dialog shows once both providers are off; Yes opens the location settings
    @Test
    fun providersOffShowSettingsDialog() {
        LocationHelper(host, true).getApproximateLocation()
        locations.setProviderEnabled(GPS_PROVIDER, false)
        idleAllLoopers()
        // With only GPS off, no dialog may be shown yet.
        assertNull(ShadowDialog.getLatestDialog())
        locations.setProviderEnabled(NETWORK_PROVIDER, false)
        idleAllLoopers()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(host.getString(R.string.msgLocationServiceDisabled), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button is the "Yes" whose effect is checked through the next started
        // activity.
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idleAllLoopers()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).nextStartedActivity.action)
    }
}
