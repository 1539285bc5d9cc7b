package net.gartavo.sharedLib

import androidx.fragment.app.Fragment

/**
 * This class can be used as the default class for all fragments in this project
 * it simply reduces the amount of code written
 */
open class DefaultFragment : Fragment() {
}
