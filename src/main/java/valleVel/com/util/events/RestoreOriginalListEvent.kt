/*
 * Marker event class with no fields, signaling that the original list should be restored.
 */
package valleVel.com.util.events

class RestoreOriginalListEvent
