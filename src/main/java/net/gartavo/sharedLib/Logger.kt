/*
 * Routes app log messages through one shared object at five levels: verbose, debug, info, warn and
 * error. Plain-named methods write to HyperLog, which keeps logs in storage, while the Hidden
 * variants write only to Android's logcat through Log. Every call does nothing until setLogEnabled
 * runs, which initializes HyperLog, stores the Context used to resolve string resources and sets
 * the shared flag. Overloads without a tag forward to the tagged versions with the current tag,
 * which setCustomLogTag can replace at any time.
 */
package net.gartavo.sharedLib

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.hypertrack.hyperlog.HyperLog

object Logger {
    /**
     * Set only in setLogEnabled, right after logEnabled becomes true; the resource overloads read
     * it only inside the enabled check.
     */
    private lateinit var context: Context
    /**
     * Starts false and nothing here resets it, so once enabled, logging stays on for the life of
     * the process.
     */
    private var logEnabled = false
    /**
     * Read at each call, so a tag set later through setCustomLogTag applies to every call that
     * relies on the default.
     */
    private var customLogTagOrDefault = "TravelChecklist"

   /**
    * Goes to HyperLog, so the line is kept in its stored log, unlike vHidden, which only reaches
    * logcat.
    */
   @JvmStatic
   fun v(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            HyperLog.v(logTag, message)
        }
    }

    @JvmStatic
    fun vHidden(messageResource: Int) {
        // The one-argument overloads pass the tag explicitly because a call such as v("text")
        // resolves to them rather than to the two-parameter versions. The tag default there is
        // reached only through named arguments.
        vHidden(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun vHidden(message: String) {
        vHidden(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun v(messageResource: Int) {
        v(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun v(message: String) {
        v(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun vHidden(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            Log.v(logTag, message)
        }
    }

    /**
     * The resource id is resolved with the stored Context only when logging is enabled, so an
     * unknown id throws only while logging is on.
     */
    @JvmStatic
    fun v(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            HyperLog.v(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun vHidden(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            Log.v(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun d(messageResource: Int) {
        d(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun d(message: String) {
        d(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun dHidden(messageResource: Int) {
        dHidden(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun dHidden(message: String) {
        dHidden(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun d(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            HyperLog.d(logTag, message)
        }
    }

    @JvmStatic
    fun dHidden(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            Log.d(logTag, message)
        }
    }

    @JvmStatic
    fun d(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            HyperLog.d(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun dHidden(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            Log.d(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun i(messageResource: Int) {
        i(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun i(message: String) {
        i(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun iHidden(message: String) {
        iHidden(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun i(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            HyperLog.i(logTag, message)
        }
    }

    @JvmStatic
    fun iHidden(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            Log.i(logTag, message)
        }
    }

    @JvmStatic
    fun i(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            HyperLog.i(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun w(messageResource: Int) {
        w(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun w(message: String) {
        w(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun w(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            HyperLog.w(logTag, message)
        }
    }

    @JvmStatic
    fun w(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            HyperLog.w(logTag, context.getString(messageResource))
        }
    }

    @JvmStatic
    fun e(messageResource: Int) {
        e(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun e(message: String) {
        e(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun e(exception: Throwable?, message: String) {
        e(customLogTagOrDefault, exception, message)
    }

    @JvmStatic
    fun eHidden(messageResource: Int) {
        eHidden(customLogTagOrDefault, messageResource)
    }

    @JvmStatic
    fun eHidden(message: String) {
        eHidden(customLogTagOrDefault, message)
    }

    @JvmStatic
    fun e(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            HyperLog.e(logTag, message)
        }
    }

  @JvmStatic
  fun eHidden(logTag: String = customLogTagOrDefault, message: String) {
        if (logEnabled) {
            Log.e(logTag, message)
        }
    }

   /**
    * With a throwable, HyperLog records it alongside the message. A null throwable instead writes
    * a separate marker line and then the message alone, so null cases stay visible in the log.
    */
   @JvmStatic
   fun e(
       logTag: String = customLogTagOrDefault,
       exception: Throwable?,
        message: String
    ) {
        if (logEnabled) {
            if (exception != null) {
                HyperLog.e(logTag, message, exception)
            } else {
                HyperLog.e(logTag, "PASSED EXCEPTION NULL - investigate this")
                HyperLog.e(logTag, message)
            }
        }
    }

    @JvmStatic
    fun e(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            HyperLog.e(logTag, context.getString(messageResource))
        }
    }

   @JvmStatic
   fun eHidden(logTag: String = customLogTagOrDefault, messageResource: Int) {
        if (logEnabled) {
            Log.e(logTag, context.getString(messageResource))
        }
    }

   /**
    * Must run before any message is written, because until then every method drops its input.
    * Calling it again calls HyperLog.initialize again and replaces the stored Context.
    */
   @JvmStatic
   fun setLogEnabled(context: Context){
        HyperLog.initialize(context, 2678400)
        // VERBOSE lets HyperLog keep every level, so the only filter is the logEnabled flag.
        HyperLog.setLogLevel(Log.VERBOSE)
        logEnabled = true
        this.context = context
        // The first info line after enabling holds the app version code and the device
        // manufacturer and model.
        HyperLog.i(
            customLogTagOrDefault, "AppVersionCode "
                    + Utils.getAppVersionCode(context)
                    + " and Android device " + Utils.getDeviceManufacturerAndModel()
        )
    }

    @JvmStatic
    fun setCustomLogTag(customLogTag: String) {
        // An empty tag throws a RuntimeException and leaves the previous tag in effect.
        if (!TextUtils.isEmpty(customLogTag)) {
            customLogTagOrDefault = customLogTag
        }
        else
        throw RuntimeException("You did it wrong, never set it null or empty")
    }



}
