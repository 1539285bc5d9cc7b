/*
 * Marker event class with no fields, requesting the free-user custom-list loading dialog.
 */
package valleVel.com.util.events

class ShowLoadFreeUserCustomListDialogEvent
