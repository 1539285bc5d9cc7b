/*
 * Adds a case-insensitive membership test to string lists, returning true at the first match.
 */
package net.gartavo.sharedLib.extensions

import java.util.ArrayList

fun ArrayList<String>.containsIgnoreCase(text: String) : Boolean {
    for (t in this)
        if (text.equals(t, true))
            return true

    return false
}
