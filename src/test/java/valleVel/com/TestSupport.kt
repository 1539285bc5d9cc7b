package valleVel.com

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import valleVel.com.modules.mainView.MainActivity
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences

/**
 * What the tests share: the host's part (a device's ANDROID_ID), a process start (the statics a
 * new process begins with, then TravelChecklistApplication.onCreate reading storage), and opening
 * the launcher activity.
 */
object TestSupport {
    val app: TravelChecklistApplication
        get() = RuntimeEnvironment.getApplication() as TravelChecklistApplication

    /** Statics back to a new process's values, then the application's start over the stored files. */
    fun restartProcess() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2b1c0d9e8a7b6c")
        Preferences.itemsLists = HashMap()
        Preferences.doneItemsLists = HashMap()
        Preferences.isCustomFontColor = false
        Preferences.customFontColor = 0
        Preferences.isCustomSelectionColor = false
        Preferences.customSelectionColor = 0
        Preferences.showItemPackedNotification = false
        Preferences.showMovementNotifications = false
        Preferences.thisVersionFirstRun = false
        Preferences.nothingToRestore = true
        MainPreferencesFragment.isPro = false
        MainPreferencesFragment.fontSizeChanged = false
        MainPreferencesFragment.fontSize = 0f
        MainPreferencesFragment.editModeActive = false
        MainActivity.isFirstRun = true
        // FileProvider caches its roots per authority; each test's files dir is new.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        app.onCreate()
    }

    fun <T : Activity> launch(activityClass: Class<T>): ActivityController<T> {
        val controller = Robolectric.buildActivity(activityClass).setup()
        idle()
        return controller
    }

    fun launchMain(): ActivityController<MainActivity> = launch(MainActivity::class.java)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
