/*
 * Calls the shared Utils helpers and their neighbours (PermissionUtil, containsIgnoreCase, Logger,
 * LoadSaveManager object storage, TypefaceSpan) from a freshly built AppCompatActivity. Results
 * are read back through Robolectric shadows: the latest toast and dialog, the queue of started
 * activities, connectivity and telephony state, the input method manager and ShadowLog. The
 * HyperLog file is read directly. FakeMediaStore is registered under the "media" authority so that
 * a media scan request arrives as a provider call. Each test first resets the app's statics
 * through TestSupport.restartProcess, so values such as ANDROID_ID and the FileProvider roots
 * match the current run.
 */
package net.gartavo.sharedLib

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.*
import android.content.pm.PackageInfo
import android.content.DialogInterface.*
import android.graphics.*
import android.net.*
import android.net.ConnectivityManager.*
import android.os.Bundle
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*
import android.text.*
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.*
import androidx.appcompat.app.*
import androidx.appcompat.widget.Toolbar
import com.hypertrack.hyperlog.HyperLog
import net.gartavo.sharedLib.extensions.containsIgnoreCase
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import valleVel.com.TestSupport
import java.io.File
import java.util.*

class FakeMediaStore : ContentProvider() {
    // One entry per call() in the form "method arg", e.g. "scan_file /path/pic.png".
    val scanned = mutableListOf<String>()
    // Returns an empty Bundle so the caller gets a non-null result.
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().also { scanned += "$method $arg" }
    override fun onCreate() = true
    // The remaining provider operations are not exercised and answer null or 0.
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private lateinit var host: AppCompatActivity

    @Before
    fun setUp() {
        TestSupport.restartProcess()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Acts on whichever dialog was shown last, so it must be called before another dialog opens.
     */
    private fun click(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    // L2: plain and custom toasts; info and yes/no dialogs hand the pressed button to the listener
    @Test
    fun toastsAndDialogs() {
        // R.string.txtTip resolves to "Tip" in the test's default resources.
        Utils.showShortToastMessage(host, R.string.txtTip)
        assertEquals("Tip", ShadowToast.getTextOfLatestToast())
        // The custom layout must contain txtMessage, where the text is expected to land.
        Utils.showCustomToast(host, R.layout.custom_toast_travel, "Custom", Toast.LENGTH_SHORT)
        assertEquals("Custom", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtMessage).text)
        val pressed = mutableListOf<Int>()
        Utils.showYesNoDialog(host, R.string.msgServiceDisabled) { _, which -> pressed += which }
        assertEquals(host.getString(R.string.msgServiceDisabled), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        // Closes the yes/no dialog with its negative button before the info dialog is shown.
        click(BUTTON_NEGATIVE)
        Utils.showInfoDialog(host, R.string.msgServiceDisabled) { _, which -> pressed += which }
        click(BUTTON_POSITIVE)
        TestSupport.idle()
        // The listener receives the DialogInterface button constants in the order they were
        // pressed.
        assertEquals(listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE), pressed)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // L3: share, e-mail (with file), store, maps, route and phone-call intents; a toast when no app takes the e-mail or store page
    @Test
    fun intents() {
        val started = shadowOf(host)
        // Sharing and e-mail go through a chooser, so the real intent sits in EXTRA_INTENT.
        // nextStartedActivity consumes the most recent start, so chosen() must follow its call
        // directly.
        fun chosen() = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        Utils.shareWithAnythingTextCompatible(host, "Trip", "Socks")
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Trip", "Socks"), chosen().run { listOf(action, type,
            getStringExtra(Intent.EXTRA_SUBJECT), getStringExtra(Intent.EXTRA_TEXT)) })
        Utils.shareImageUriViaIntent(host, Uri.parse("/sdcard/pic.png"), "a@b.de", "Pic", "Look", 7)
        val forResult = started.nextStartedActivityForResult
        assertEquals(listOf(7, Uri.parse("file:///sdcard/pic.png")), listOf(forResult.requestCode,
            forResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
        // A file in cacheDir is expected to be shared as a content Uri of the
        // valleVel.com.provider authority under "cache/". This resolves because restartProcess
        // cleared FileProvider's cached roots.
        Utils.sendEmail(host, "a@b.de", "List", "Socks", File(host.cacheDir, "list.txt").apply { writeText("Socks") })
        assertEquals(Uri.parse("content://valleVel.com.provider/cache/list.txt"), chosen().getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The next seven calls start ACTION_VIEW intents directly. Because nextStartedActivity
        // takes the most recent first, the expected list below runs in reverse call order.
        Utils.sendEmail(host, "a@b.de", "My list", "Socks & more")
        Utils.openMarketWithPackageName(host, "valleVel.com")
        Utils.showLocationInGoogleMaps(host, 13.405, 52.52)
        Utils.showLocationInGoogleMaps(host, 13.405, 52.52, 15)
        Utils.showLocationInGoogleMaps(host, "Home", 13.405, 52.52)
        Utils.showRouteInGoogleMaps(host, "Berlin", "Hamburg")
        // The number is expected to keep only "+" and the digits outside "(0)", giving
        // tel:+493012345.
        Utils.showCallIntentWithPhoneNumber(host, "+49 (0) 30/123-45")
        assertEquals(listOf("tel:+493012345", "http://maps.google.com/maps?saddr=Berlin&daddr=Hamburg", "geo:52.52,13.405?q=52.52,13.405(Home)",
            "geo:52.52,13.405?z=15", "geo:52.52,13.405", "market://details?id=valleVel.com", "mailto:a@b.de?subject=My%20list&body=Socks%20%26%20more"),
            List(7) { started.nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString })
        // From here startActivity throws when no activity resolves the intent, which makes the
        // helpers fall back to their toasts.
        shadowOf(TestSupport.app).checkActivities(true)
        Utils.sendEmail(host, "a@b.de", "List", "Socks")
        assertEquals(host.getString(R.string.errorCouldNotCreateView), ShadowToast.getTextOfLatestToast())
        Utils.openMarketWithPackageName(host, "valleVel.com")
        assertEquals(host.getString(R.string.couldNotOpenMarket), ShadowToast.getTextOfLatestToast())
    }

    // L4: time formatted and parsed back, leading zero, isToday over the whole of today only
    @Test
    fun timeFormattingAndToday() {
        // Month 0 is January. The expected text is dd.MM.yyyy (HH:mm:ss), and parsing it back must
        // give an equal Date because the calendar has no milliseconds.
        val date = GregorianCalendar(2024, 0, 5, 7, 8, 9).time
        assertEquals(listOf("05.01.2024 (07:08:09)", date, "", "07", "12"), listOf(Utils.formatTime(date),
            Utils.formatTime("05.01.2024 (07:08:09)"), Utils.formatTime(null as Date?), Utils.addLeadingZeroToTime("7"), Utils.addLeadingZeroToTime("12")))
        // Local midnight starting today. The four probes sit 500 ms either side of the start and
        // end of today, so only the middle two count as today.
        val midnight = GregorianCalendar().apply { listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { set(it, 0) } }
        val tomorrow = (midnight.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        assertEquals(listOf(false, true, true, false), listOf(midnight.timeInMillis - 500, midnight.timeInMillis + 500,
            tomorrow - 500, tomorrow + 500).map { Utils.isToday(it) })
    }

    // L5: device and network facts (Play Store installed), dp/px, display size, keyboard shown and hidden, media scan
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun deviceFacts() {
        // The version code the test expects is 437, and the device ID must equal the ANDROID_ID
        // that restartProcess writes.
        assertEquals(listOf(437, "5f2b1c0d9e8a7b6c"), listOf(Utils.getAppVersionCode(host), Utils.getSomeUniqueDeviceId(host)))
        // Reports false until a package named com.android.vending is installed on the shadowed
        // package manager.
        assertFalse(Utils.isGoogleMarketInstalled(host))
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        assertTrue(Utils.isGoogleMarketInstalled(host))
        // Each call replaces the active network and the SIM state, then reads the three checks in
        // order: Wi-Fi, any network, internet.
        fun facts(type: Int, simState: Int): List<Boolean> {
            shadowOf(host.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(host.getSystemService(TelephonyManager::class.java)).setSimState(simState)
            return listOf(Utils.hasWifiConnection(host), Utils.hasNetworkConnection(host), Utils.hasSomeKindOfInternet(host))
        }
        // On Wi-Fi, internet counts even without a SIM. On mobile it needs SIM_STATE_READY, though
        // a connected mobile network still counts as a network.
        assertEquals(listOf(true, true, true), facts(TYPE_WIFI, SIM_STATE_ABSENT))
        assertEquals(listOf(false, true, true), facts(TYPE_MOBILE, SIM_STATE_READY))
        assertEquals(listOf(false, true, false), facts(TYPE_MOBILE, SIM_STATE_ABSENT))
        // At xhdpi the density is 2, so 10 px gives 20. The w360dp-h640dp screen gives 720 by 1280
        // px, and default_text_size is expected to read as 16 without scaling.
        assertEquals(listOf(20, 16, 720, 1280), listOf(Utils.getDensityPixelsFromPixels(host, 10f),
            Utils.getUnmodifiedScaledPixels(host.resources, R.dimen.default_text_size), Utils.getDisplayWidth(host), Utils.getDisplayHeight(host)))
        // The EditText is made the content view so it is attached to the window before the
        // keyboard is requested.
        val edit = EditText(host).also { host.setContentView(it) }
        val keyboard = shadowOf(host.getSystemService(InputMethodManager::class.java))
        Utils.showSoftwareKeyboard(host, edit)
        assertTrue(keyboard.isSoftInputVisible)
        Utils.hideSoftwareKeyboard(host, edit)
        assertFalse(keyboard.isSoftInputVisible)
        // The provider is registered under the authority "media", so the scan request lands in
        // FakeMediaStore.
        val media = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val picture = File(host.filesDir, "pic.png").apply { writeText("png") }
        Utils.scanFile(host, picture.path, "image/png")
        // Loopers are idled so the scan request, if posted to one, has arrived before the check.
        idleAllLoopers()
        // The path is expected in canonical form under the method name "scan_file".
        assertEquals(listOf("scan_file ${picture.canonicalPath}"), media.scanned)
    }

    // L6: rounded corners, resize to an area, downsize from a Uri, a serializable bitmap stored and read back
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmaps() {
        val red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // A radius of 20 with these flags is expected to clear the top-left and bottom-right
        // corners to transparent (0), while the top-right corner and the centre stay red.
        val rounded = Utils.getRoundedCornerBitmap(host, red, 20, 400, 300, false, true, false, false)
        assertEquals(listOf(0, Color.RED, Color.RED, 0), listOf(rounded.getPixel(0, 0), rounded.getPixel(399, 0),
            rounded.getPixel(200, 150), rounded.getPixel(399, 299)))
        val png = File(host.cacheDir, "red.png").apply { outputStream().use { red.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // A target of 10000 px must keep 4:3 within one pixel and land at 9500 to 10000 px. For
        // example, 115 by 86 gives 9890, and 115*3/4 - 86 = 0.
        val resized = Utils.resizeImageToRequiredSize(host, png.inputStream(), 10000)
        assertTrue("${resized.width}x${resized.height}", resized.width * resized.height in 9500..10000 && resized.width * 3 / 4 - resized.height in -1..1)
        // A target above the source's 120000 px leaves the width at 400, so the image is not
        // enlarged.
        assertEquals(400, Utils.resizeImageToRequiredSize(host, png.inputStream(), 200000).width)
        // With 100 the 400 by 300 image is expected back at exactly half size.
        val downsized = Utils.downSizeImageAtUri(host, Uri.fromFile(png), 100)
        assertEquals(listOf(200, 150), listOf(downsized.width, downsized.height))
        // The bitmap goes through LoadSaveManager's object storage inside SerializeableBitmap and
        // must come back with the same size and pixels.
        LoadSaveManager.writeObject(host, "data", "pic", SerializeableBitmap(red))
        val back = (LoadSaveManager.readStoredObject(host, "data", "pic") as SerializeableBitmap).bitmap
        assertEquals(listOf(400, 300, Color.RED), listOf(back.width, back.height, back.getPixel(10, 10)))
    }

    // L7: the action bar title carries the given typeface; a font asset that is not there fails to load
    @Test
    fun actionBarTitleFont() {
        host.setSupportActionBar(Toolbar(host))
        Utils.setActionBarTitleFont(host, "Trip", host.supportActionBar, Typeface.MONOSPACE)
        val title = host.supportActionBar!!.title as Spanned
        // There must be exactly one TypefaceSpan over the title. Applying it to a fresh TextPaint
        // shows which typeface it carries.
        val paint = TextPaint().also { title.getSpans(0, title.length, TypefaceSpan::class.java).single().updateDrawState(it) }
        assertEquals("Trip", title.toString())
        assertSame(Typeface.MONOSPACE, paint.typeface)
        // A null action bar must be accepted without an exception.
        Utils.setActionBarTitleFont(host, "Trip", null as ActionBar?, Typeface.SERIF)
        assertThrows(RuntimeException::class.java) { TypefaceSpan(host, "fonts/none.ttf") }
    }

    // L12: storage permission only once granted, never for an empty name; case-insensitive contains
    @Test
    fun permissionAndContainsIgnoreCase() {
        // After restartProcess the storage permission has not been granted.
        assertFalse(PermissionUtil.hasStoragePermission(host, WRITE_EXTERNAL_STORAGE))
        shadowOf(TestSupport.app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // An empty permission name reports false even once the real permission is granted.
        assertEquals(listOf(true, false), listOf(PermissionUtil.hasStoragePermission(host, WRITE_EXTERNAL_STORAGE), PermissionUtil.hasStoragePermission(host, "")))
        val items = arrayListOf("Socks", "Passport")
        // Only whole elements match, ignoring case: "Pass" is not contained, and an empty list
        // contains nothing.
        assertEquals(listOf(true, false, false), listOf(items.containsIgnoreCase("PASSPORT"), items.containsIgnoreCase("Pass"),
            arrayListOf<String>().containsIgnoreCase("")))
    }

    // L13: plain lines reach the log store, hidden ones only Logcat; a custom tag; a null exception is marked
    @Test
    fun logging() {
        // Logger.d with a resource ID logs the resolved text, "Tip".
        Logger.i("plain line"); Logger.d(R.string.txtTip); Logger.dHidden("hidden line")
        // A null exception adds a separate marker line after the message.
        Logger.e(IllegalStateException("boom"), "with trace"); Logger.e(null, "without trace")
        Logger.setCustomLogTag("HostTag")
        try {
            Logger.w("tagged line")
            // An empty tag is refused with an exception. The finally block restores the default
            // tag because Logger's tag outlives the test.
            assertThrows(RuntimeException::class.java) { Logger.setCustomLogTag("") }
        } finally {
            Logger.setCustomLogTag("TravelChecklist")
        }
        val store = HyperLog.getDeviceLogsInFile(host).readText()
        for (line in listOf("I/TravelChecklist: plain line", "D/TravelChecklist: Tip", "W/HostTag: tagged line",
                "E/TravelChecklist: with trace\njava.lang.IllegalStateException: boom",
                "E/TravelChecklist: PASSED EXCEPTION NULL - investigate this", "E/TravelChecklist: without trace\n"))
            assertTrue(line, store.contains(line))
        assertFalse(store.contains("hidden line"))
        // Hidden lines still reach Logcat at DEBUG under the default tag, as ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("TravelChecklist").any { it.type == Log.DEBUG && it.msg == "hidden line" })
    }
}
