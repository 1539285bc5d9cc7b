/*
 * Shows a rate-this-app dialog with three buttons and reports the user's choice to the hosting
 * activity. newInstance puts the package name and theme id into the arguments Bundle, and
 * onCreateDialog reads them back, so both survive recreation. One click listener serves all three
 * buttons and calls the matching RateAppDialogInterface method when the activity implements it.
 */
package net.gartavo.sharedLib

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

class RateAppDialogFragment : AbstractDialogFragment() {
    /**
     * Optional callbacks the hosting activity may implement. justRated follows the positive
     * button, notYetRated the negative one and alreadyRated the neutral one.
     */
    interface RateAppDialogInterface {
        fun justRated()
        fun notYetRated()
        fun alreadyRated();
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val appPackageName = arguments!!.getString(Constants.EXTRA_NAME)
        val dialogThemeResId = arguments!!.getInt(EXTRA_STYLE_RES_ID)
        val clickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // isAdded guards against a click that arrives after the fragment is detached,
                    // when activity would be null and the cast would fail.
                    if (isAdded) {
                        Utils.openMarketWithPackageName(activity as Context, appPackageName)
                        // The market opens whether or not the activity implements the interface;
                        // only the callback depends on that.
                        if (activity is RateAppDialogInterface) {
                            (activity as RateAppDialogInterface).justRated()
                        }
                    }
                }

                DialogInterface.BUTTON_NEGATIVE -> {
                    if (isAdded && activity is RateAppDialogInterface) {
                        (activity as RateAppDialogInterface).notYetRated()
                    }
                }

                DialogInterface.BUTTON_NEUTRAL -> {
                    if (isAdded && activity is RateAppDialogInterface) {
                        (activity as RateAppDialogInterface).alreadyRated()
                    }
                }
            }
        }
        // use the Builder class for convenient dialog construction
        return AlertDialog.Builder(context!!, dialogThemeResId)
            .setMessage(R.string.pleaseRateApp)
            .setPositiveButton(R.string.rateNow, clickListener)
            .setNegativeButton(R.string.notYet, clickListener)
            .setNeutralButton(R.string.alreadyDone, clickListener)
            .create()
    }

    companion object {
        const val TAG = "RateAppDialogFragment"
        private const val EXTRA_STYLE_RES_ID = "EXTRA_STYLE_RES_ID"

        /**
         * Both values go into the arguments Bundle rather than into fields, so a recreated
         * fragment still finds them in onCreateDialog.
         */
        @JvmStatic
        fun newInstance(
            appPackageName: String,
            dialogStyleIdRes: Int
        ): RateAppDialogFragment {
            val fragment = RateAppDialogFragment()
            val args = Bundle()
            args.putString(Constants.EXTRA_NAME, appPackageName)
            args.putInt(EXTRA_STYLE_RES_ID, dialogStyleIdRes)
            fragment.arguments = args
            return fragment
        }
    }
}
