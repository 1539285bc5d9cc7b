/*
 * Callback a Context implements to receive the first accepted fix from LocationHelper.
 */
package net.gartavo.sharedLib.location;

import android.location.Location;

public interface LocationUpdateListenerInterface {

    public abstract void updateLocation(final Location location);
}
