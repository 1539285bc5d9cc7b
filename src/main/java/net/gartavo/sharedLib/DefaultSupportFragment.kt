package net.gartavo.sharedLib

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * This class can be used as the default class for all fragments in this project
 * it simply reduces the amount of code written
 */
open class DefaultSupportFragment : Fragment() {
    /**
     * Only forwards to the superclass; subclasses must still call super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
