/*
 * Turns pasted text into a list of non-blank lines and, once the user confirms the count, passes
 * it to ImportActivity and moves its pager to the naming page. The click listener owns the list
 * and rebuilds it on each press. It reports blank input instead of opening the dialog.
 */
package valleVel.com.modules.importList

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import valleVel.com.R
import valleVel.com.util.BaseFragment
import valleVel.com.util.Utils

/**
 * Fragment containing a text field where the user can paste some text list and which separates the text into an ArrayList with Strings.
 */
class ImportFragment : BaseFragment() {
    private lateinit var editListToImport : EditText
    private lateinit var btnImport : Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.import_fragment, container, false)

        btnImport = view.findViewById(R.id.btnImport)
        editListToImport = view.findViewById(R.id.editListToImport)
        btnImport.setOnClickListener(ImportClickListener())

        return view
    }

    /**
     * @return New instance of ImportFragment
     */
    companion object {
        @JvmStatic
        fun newInstance(): ImportFragment {
            return ImportFragment()
        }
    }

    private inner class ImportClickListener : View.OnClickListener {
        /**
         * This same object is assigned to the activity on Continue, so a later click clears and
         * refills the list the activity holds.
         */
        private val readItems : ArrayList<String> = arrayListOf()

        override fun onClick(v: View) {
            readItems.clear()
            val lineBreak = System.getProperty("line.separator") as String

            var text = editListToImport.text.toString()
            // Text without any separator is one item, or, when blank, reported as containing no
            // words.
            if (text.contains(lineBreak)){
                do {
                    // Each pass takes the text before the first separator, drops it when blank,
                    // and cuts the text just after that separator. Lines keep their own spaces.
                    // For "a\n\nb\n" it yields "a" and "b": the empty middle line is skipped, and
                    // the empty remainder fails the check below.
                    var temp = text.substring(0, text.indexOf(lineBreak))
                    if (!temp.isBlank())
                        readItems.add(temp)
                    // Remove read list item from text
                    text = text.substring(text.indexOf(lineBreak) + 1)
                } while (text.contains(lineBreak))

                if (!text.isBlank())
                    readItems.add(text)
            } else if (!text.isBlank()) {
                readItems.add(text)
            } else {
                Utils.showNotification(requireView().findViewById(R.id.editInput), R.string.msgNoWordsDetected)
                return
            }

            val alert = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            alert.setTitle(R.string.txtTip)
            // The message shows only the number of recognized lines, for example 2 for the text
            // above.
            alert.setMessage(getString(R.string.msgRecognizedWords) + ": " + readItems.size)
            alert.setPositiveButton(R.string.txtContinue) { dialog, whichButton ->
                (activity as ImportActivity).importedItems = readItems
                (activity as ImportActivity).viewPager.currentItem = 1
            }
            alert.setNegativeButton(android.R.string.cancel) { dialog, whichButton -> }
            alert.show()
        }
    }
}
