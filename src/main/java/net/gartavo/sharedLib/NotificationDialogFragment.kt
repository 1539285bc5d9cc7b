package net.gartavo.sharedLib

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog

/**
 * Yes/no dialog whose button labels come from R.string.txtYes and R.string.txtNo.
 */
class NotificationDialogFragment : AbstractDialogFragment(){

    /**
     * Listeners live in the instance rather than in the arguments Bundle, so each dialog keeps its
     * own pair. After recreation (rotation or process death) they are null, and the buttons then
     * only dismiss.
     */
    private var yesClickListener: DialogInterface.OnClickListener?= null
    private var noClickListener: DialogInterface.OnClickListener?= null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val title = arguments!!.getString(TITLE)
        val message = arguments!!.getString(MESSAGE)
        val themeRessourceId = arguments!!.getInt(THEME_RES_ID)
        // A theme id of 0, the newInstance default, falls back to the context's default dialog
        // theme.
        val builder = if (themeRessourceId != 0) AlertDialog.Builder(
            context,
            themeRessourceId
        ) else AlertDialog.Builder(context)
        // A null or empty title or message is skipped, so the dialog shows no empty title or
        // message area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title)
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message)
        }
        builder.setPositiveButton(context.getString(R.string.txtYes), yesClickListener)
        builder.setNegativeButton(context.getString(R.string.txtNo), noClickListener)
        return builder.create()
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val THEME_RES_ID = "THEME_RES_ID"
        const val TAG = "NotificationDialogFragment"
        /**
         * Dialog that shows a message and lets the user chose between yes and no.
         * @param title title String
         * @param message mesage String
         * @param yesClickListener positive button button listener
         * @param noClickListener  negative button listener
         * @param themeRessource  example R.style.my_alert_dialog
         * @return NotificationDialogFragment instance
         */
       @JvmStatic
        fun newInstance(
            title: String?, message: String?,
            yesClickListener: DialogInterface.OnClickListener?,
            noClickListener: DialogInterface.OnClickListener?,
            themeRessource: Int = 0
        ): NotificationDialogFragment {
            val fragment = NotificationDialogFragment()
            fragment.yesClickListener = yesClickListener
            fragment.noClickListener = noClickListener
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            args.putInt(THEME_RES_ID, themeRessource)
            fragment.arguments = args
            return fragment
        }
    }

}
