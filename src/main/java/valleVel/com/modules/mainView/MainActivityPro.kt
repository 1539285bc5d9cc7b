/*
 * Declares a MainActivity subtype with no members or overrides of its own.
 */
package valleVel.com.modules.mainView

class MainActivityPro : MainActivity()
