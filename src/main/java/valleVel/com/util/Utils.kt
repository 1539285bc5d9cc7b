/*
 * Gathers helper functions used across the app: theme lookup, info and changelog dialogs, sharing
 * a checklist by email, loading banner and interstitial ads, saving settings, restarting the app
 * and showing Snackbar messages. Apart from two read-only style arrays, the object keeps no state
 * of its own. Settings and pro status are read from static fields on MainActivity, Preferences and
 * MainPreferencesFragment. As a result, saveRegistrySettings stores whatever those fields hold at
 * the moment it is called.
 */
package valleVel.com.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar

import valleVel.com.R
import valleVel.com.modules.mainView.MainActivity
import valleVel.com.modules.preferences.MainPreferencesFragment
import valleVel.com.modules.preferences.Preferences

import net.gartavo.sharedLib.Logger

/**
 * A class which holds some helper methods which can be used across everywhere
 */

object Utils {
    val styleIds: IntArray
        get() = StyleIds

    val styleNames: Array<String?>
        get() = StyleNames

    /**
     * StyleIds and StyleNames are parallel arrays: index 4 pairs Checklist_Theme_Dark_black with
     * "Dark Black". A new theme must be added to both arrays at the same position.
     */
    private val StyleIds = intArrayOf(
        R.style.Checklist_Theme_Light_blue,
        R.style.Checklist_Theme_Light,
        R.style.Checklist_Theme_Light_orange,
        R.style.Checklist_Theme_Light_pink,
        R.style.Checklist_Theme_Dark_black
    )
    private val StyleNames = arrayOf<String?>(
        "Light Blue",
        "Light Green",
        "Light Orange",
        "Light Pink",
        "Dark Black"
    )

    /**
     * Builds the body from a header string, the list and a closing string. The email is sent to an
     * empty address, so the mail app opens with no recipient filled in.
     */
    fun shareCurrentlyOpenedList(
        context: Context,
        itemListToShare: ArrayList<String?>
    ) {
        val builder = StringBuilder()
        for (s in itemListToShare) {
            // Each item is followed by a newline, so ["Socks", "Hat"] becomes "Socks\nHat\n". A
            // null entry is appended as the text "null".
            builder.append(s).append("\n")
        }

        sendEmail(
            context,
            arrayOf(""),
            context.getString(R.string.msgSharedTravelChecklist),
            context.getString(R.string.msgSharedTravelChecklistMessage)
                    + builder
                    + context.getString(R.string.msgEnjoyYourTrip) + "\n\n"
        )
    }

    fun getSelectedTheme(context: Context): Int {
        // This reads a separate preferences file from the one saveRegistrySettings writes to.
        val preference: SharedPreferences =
            context.getSharedPreferences("PREFS_THEME", Context.MODE_PRIVATE)
        // If no theme has been stored yet, the light blue style id is returned.
        return preference.getInt(Constants.STORE_APP_THEME, R.style.Checklist_Theme_Light_blue)
    }

    fun showChangeLog(context: Context) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setTitle(context.getString(R.string.cpt_changelog))
        // Only the opening text depends on pro status; the changelog body is the same for both.
        if (MainPreferencesFragment.isPro) {
            builder.setMessage(
                context.getString(R.string.msg_changelog_pro_start)
                        + context.getString(R.string.msg_changelog)
            )
        } else {
            builder.setMessage(
                context.getString(R.string.msg_changelog_lite_start)
                        + context.getString(R.string.msg_changelog)
            )
        }
        // A null listener means the button only closes the dialog.
        builder.setPositiveButton(
            context.getString(R.string.txtOkay),
            null
        )
        builder.show()
    }

    fun showInfoDialog(context: Context, messageId: Int) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setTitle(context.getString(R.string.cptInfo))
        // Here messageId is a string resource id, not literal text.
        builder.setMessage(messageId)
        builder.setPositiveButton(
            context.getString(R.string.txtOkay),
            null
        )
        builder.show()
    }

    /**
     * Each call starts a new load and shows the ad as soon as it arrives. A failed load is only
     * logged, and a null activity skips the whole request.
     */
    fun showInterstitialAd(givenActivity: Activity?) {
        if (givenActivity != null) {
            Logger.i("showInterstitialAd triggered…")
            val request: AdRequest = AdRequest.Builder().build()

            InterstitialAd.load(
                givenActivity,
                givenActivity.getString(R.string.admob_adunitId),
                request,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Logger.e("Interstitial failed to load…")
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Logger.i("InterstitialAd loaded correctly, let's show it…")
                        interstitialAd.show(givenActivity)
                    }
                })
        } else {
            Logger.w("Given activity null, ignoring showInterstitial call…")
        }
    }

    /**
     * Copies in-memory settings into "TravelCheckListPreferences". apply() updates the in-memory
     * copy at once and writes to disk in the background.
     */
    fun saveRegistrySettings(context: Context) {
        val preferences: SharedPreferences =
            context.getSharedPreferences("TravelCheckListPreferences", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putBoolean(
            Constants.PREF_FIRST_RUN,
            MainActivity.isFirstRun
        )
        editor.putBoolean(
            Constants.VERSION_RUN,
            Preferences.thisVersionFirstRun
        )
        editor.putBoolean(
            Constants.OPT_SHOW_PACKED_NOTIFICATION,
            Preferences.showItemPackedNotification
        )
        editor.putBoolean(
            Constants.OPT_SHOW_REARRANGE_NOTIFS,
            Preferences.showMovementNotifications
        )
        editor.putBoolean(
            Constants.OPT_SHOW_INTRODUCTION,
            Preferences.showTravelChecklistIntroduction
        )
        editor.putBoolean(
            Constants.OPT_SHOW_PACKED_INTRODUCTION_MSG,
            Preferences.showPackedItemsIntroduction
        )
        editor.putBoolean(
            Constants.OPT_SHOW_REARRANGE_INTRODUCTION_MSG,
            Preferences.showReArrangeItemsIntroduction
        )
        editor.putBoolean(
            Constants.OPT_FONT_CHANGED,
            MainPreferencesFragment.fontSizeChanged
        )
        editor.putFloat(
            Constants.OPT_FONT_SIZE,
            MainPreferencesFragment.fontSize
        )
        editor.putBoolean(
            Constants.OPT_IS_CUSTOM_FONT_COLOR,
            Preferences.isCustomFontColor
        )
        editor.putInt(
            Constants.OPT_CUSTOM_FONT_COLOR,
            Preferences.customFontColor
        )
        editor.putBoolean(
            Constants.OPT_IS_CUSTOM_SELECTION_COLOR,
            Preferences.isCustomSelectionColor
        )
        editor.putInt(
            Constants.OPT_CUSTOM_SELECTION_COLOR,
            Preferences.customSelectionColor
        )
        editor.putBoolean(Constants.OPT_EDIT_MODE, MainPreferencesFragment.editModeActive)
        editor.apply()
    }

    fun sendEmail(
        context: Context,
        address: Array<String>,
        subject: String,
        msg: String
    ) {
        // Only address[0] is used, so an empty array throws ArrayIndexOutOfBoundsException.
        // Uri.encode percent-encodes subject and body, so "a b" becomes "a%20b" and newlines
        // survive in the URI.
        val shareLink: Intent = Intent(Intent.ACTION_VIEW)
        shareLink.setData(
            Uri.parse(
                "mailto:" + address[0]
                        + "?subject=" + Uri.encode(
                    subject
                )
                        + "&body="
                        + Uri.encode(
                    msg
                )
            )
        )
        context.startActivity(shareLink)
    }


    /**
     * Ads load only for non-pro users with a non-null view. The view is made visible before the
     * request goes out.
     */
    fun requestAdForAdLayout(
        adView: AdView?,
        @SuppressWarnings("SameParameterValue") adListener: AdListener
    ) {
        if (!MainPreferencesFragment.isPro) {
            if (adView != null) {
                adView.setAdListener(adListener)
                adView.setVisibility(View.VISIBLE)
                val request: AdRequest = AdRequest.Builder().build()
                adView.loadAd(request)
            }
        }
    }

    /**
     * Relaunches the app's launcher activity. FLAG_ACTIVITY_CLEAR_TOP removes activities above it
     * if it is already in the task. A null activity or a missing launch intent leaves everything
     * unchanged.
     */
    fun restartApp(activity: Activity?) {
        if (activity != null) {
            val i: Intent? = activity.baseContext
                .packageManager.getLaunchIntentForPackage(
                activity.baseContext.packageName
            )
            if (i != null) {
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(i)
            }
        } else {
            Logger.w("Ignoring, activity == null…")
        }
    }


    fun showNotification(view: View, messageIdToShow: Int) {
        val message = view.context.resources.getString(messageIdToShow)
        val spannableStringBuilder = SpannableStringBuilder().append(message)
        // The span covers indexes 0 to message.length, so the whole text is white whatever the
        // theme.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            message.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val snackbar = Snackbar.make(
            view,
            spannableStringBuilder,
            Snackbar.LENGTH_SHORT
        )
        snackbar.show()
    }
}
