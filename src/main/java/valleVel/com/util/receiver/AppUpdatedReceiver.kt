/*
 * A broadcast receiver that logs each broadcast it gets. It then checks whether the intent's data
 * string contains this app's package name.
 */
package valleVel.com.util.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import net.gartavo.sharedLib.Logger

/**
 * This class get called once the app was updated
 */
class AppUpdatedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.i("Starting AppUpdatedReceiver…")
        // getDataString returns null when the intent carries no data URI; that case is skipped.
        val packageName: String? = intent.getDataString()
        if (packageName != null) {
            if (packageName.contains(context.getPackageName())) {
            }
        }
    }
}
