package net.gartavo.sharedLib

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * This class can be used as the default class for all dialog fragments in this project
 * it simply reduces the amount of code written
 */
abstract class AbstractDialogFragment : DialogFragment() {
    /**
     * Only forwards to the superclass; subclasses override it and build their own dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }
}
