/*
 * Gets one sufficiently accurate position fix and stores it in settings. getApproximateLocation
 * starts a fresh HandlerThread and registers a single shared listener on its looper for GPS, and
 * also for the network provider when enabled. The listener accepts the first fix with an accuracy
 * above 0 and at most ACCEPTED_ACCURACY_METERS. It writes latitude, longitude, the geocoded
 * address and a found flag through LoadSaveManager, notifies the Context if it implements
 * LocationUpdateListenerInterface, then calls stopLocationServices to unregister and end the
 * thread. Static helpers query provider state, and two dialogs lead to the system location
 * settings.
 */
package net.gartavo.sharedLib.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Random;

import net.gartavo.sharedLib.Constants;
import net.gartavo.sharedLib.LoadSaveManager;
import net.gartavo.sharedLib.Logger;
import net.gartavo.sharedLib.R;
import net.gartavo.sharedLib.Utils;

@SuppressWarnings("unused")
public class LocationHelper {

    /**
     * Base name for each request's HandlerThread; getApproximateLocation appends a random int to
     * it.
     */
    private static final String REQUEST_LOCATION_HANDLER_THREAD = "RequestLocationHandlerThread";
    private LocationManager locationManager;
    /**
     * One instance serves both providers, so a single removeUpdates call drops the GPS and network
     * registrations together.
     */
    private LocationListener locationListener = new SharedLibLocationListener();
    /**
     * Upper accuracy bound in metres; fixes above it, or reporting 0 or less, are logged and
     * ignored while listening continues.
     */
    private static float ACCEPTED_ACCURACY_METERS = 50;
    /**
     * True after the user taps No in the settings dialog, which stops further dialogs; it is
     * cleared again by the next fix.
     */
    private boolean locationServiceDisabledByUser;
    private Context context;
    /**
     * Incremented by onProviderDisabled and decremented by onProviderEnabled, and reset per
     * request; the dialog appears only when it reaches exactly 2.
     */
    private int providerDisabledCount;
    private LoadSaveManager loadSaveManager;
    /**
     * Guards against handling more than one accepted fix per request; getApproximateLocation
     * resets it.
     */
    private boolean someLocationReceived;
    /**
     * Set only by the two-argument constructor; otherwise false, and only GPS is used.
     */
    private boolean useNetworkLocation;
    /**
     * Supplies the looper on which listener callbacks run, so they never run on the caller's
     * thread.
     */
    private HandlerThread requestLocationHandlerThread;

    public LocationHelper(Context context) {
        init(context);
    }

    public LocationHelper(Context context, boolean useNetworkLocation) {
        init(context);
        this.useNetworkLocation = useNetworkLocation;
    }

    /**
     * Both constructors go through here, so every helper clears the stored found flag when it is
     * built.
     */
    private void init(Context context) {
        this.context = context;
        loadSaveManager = new LoadSaveManager(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Until a new fix is accepted, hasLocation therefore returns false, even if an earlier
        // session stored a fix.
        loadSaveManager.writeSetting(Constants.STORE_LOCATION_FOUND, false);
    }

    public void getApproximateLocation() {
        Logger.i("getApproximateLocation (asynchronously) -> Starting Location Listener");

        Logger.v("Accepted Accuracy in Meters: " + ACCEPTED_ACCURACY_METERS);

        // A random suffix gives each request its own thread name. Every call starts a new thread,
        // and the previous request's thread ends.
        if (requestLocationHandlerThread != null) {
            requestLocationHandlerThread.quitSafely();
        }
        requestLocationHandlerThread = new HandlerThread(REQUEST_LOCATION_HANDLER_THREAD + String
                .valueOf(new Random().nextInt()));
        requestLocationHandlerThread.start();

        // Both must start fresh, or the first fix of a new request would be skipped and old
        // disable counts would carry over.
        providerDisabledCount = 0;
        someLocationReceived = false;

        // The network registration comes first and its failures are only logged, so GPS is still
        // registered below.
        if (useNetworkLocation) {
            requestLocationUpdatesFromNetworkLocationProvider(requestLocationHandlerThread);
        }

        // A minimum time and distance of 0 ask for every update the provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,
                requestLocationHandlerThread.getLooper());
    }

    /**
     * Any exception, such as a missing network provider, is caught; its stack trace is captured
     * into a string and logged as a warning.
     */
    private void requestLocationUpdatesFromNetworkLocationProvider(HandlerThread requestLocationHandlerThread) {
        try {
            locationManager
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener,
                            requestLocationHandlerThread.getLooper());
        } catch (Exception e) {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            Logger.w("Running on Emulator, Network Provider doesn't exist..., using GPS");
            Logger.w(result.toString());
        }
    }

    @SuppressWarnings("WeakerAccess")
    private class SharedLibLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location location) {

            // Any first fix, accurate or not, proves location works, so the user-disabled flag is
            // cleared and persisted before accuracy is checked.
            if (!someLocationReceived) {
                locationServiceDisabledByUser = false;
                loadSaveManager.writeSetting(Constants.STORE_LOCATION_SERVICE_DISABLED, locationServiceDisabledByUser);

                // Example: an accuracy of 30 is accepted, while 80 or 0 is logged below and
                // listening goes on.
                if (location.getAccuracy() > 0 && location.getAccuracy() <= ACCEPTED_ACCURACY_METERS) {
                    Geocoder geocoder;
                    List<Address> userLocationList = null;

                    geocoder = new Geocoder(context);

                    // Coordinates are narrowed to float for storage and geocoding, losing some
                    // precision.
                    float latitude = (float) location.getLatitude();
                    float longitude = (float) location.getLongitude();

                    // Coordinates are stored before geocoding, so a failed lookup still leaves
                    // them saved and the found flag set.
                    loadSaveManager.writeSetting(Constants.STORE_USER_LATITUDE, latitude);
                    loadSaveManager.writeSetting(Constants.STORE_USER_LONGITUDE, longitude);

                    Logger.d("Received location: lat: " + latitude + " ,lng: " + longitude + ", accuracy: "
                            + location.getAccuracy() + ", age: " + Utils.getAgeOfLocationInSeconds(location)
                            + " seconds");

                    try {
                        // Up to 5 results are requested, but only the first is used; on
                        // IOException the list stays null and the stored name keeps its previous
                        // value.
                        userLocationList = geocoder.getFromLocation(latitude, longitude, 5);
                    } catch (IOException e) {
                        Logger.e(e, "Location Data Received, but no address…");
                    }

                    if (userLocationList != null && userLocationList.size() > 0) {
                        Address userLocation = userLocationList.get(0);
                        String userAddress = "";
                        // Lines are joined with ", " between them, so lines A and B give "A, B"; a
                        // max index of -1 means no lines, and the name is stored as empty.
                        if (userLocation.getMaxAddressLineIndex() >= 0) {
                            //Loop through the addresslines to create a single address
                            for (int i = 0; i <= userLocation.getMaxAddressLineIndex(); i++) {
                                userAddress += userLocation.getAddressLine(i);
                                if (i < userLocation.getMaxAddressLineIndex()) {
                                    userAddress += ", ";
                                }
                            }
                            loadSaveManager.writeSetting(Constants.STORE_LOCATION_AS_NAME, userAddress);
                            Logger.d("Location found: " + userAddress);
                        } else {
                            loadSaveManager.writeSetting(Constants.STORE_LOCATION_AS_NAME, "");
                            Logger.w("Local address removed, just got coordinates");
                        }
                    }
                    loadSaveManager.writeSetting(Constants.STORE_LOCATION_FOUND, true);

                    // The Context is notified only if it implements the interface, and the call
                    // runs on the request's HandlerThread.
                    if (context instanceof LocationUpdateListenerInterface && !someLocationReceived) {
                        ((LocationUpdateListenerInterface) context).updateLocation(location);
                    }

                    someLocationReceived = true;

                    // Listening stops after the first accepted fix, so each request yields at most
                    // one stored location.
                    stopLocationServices();
                } else {
                    Logger.v("Location accuracy not within accepted range, accuracy " + location.getAccuracy()
                            + " > ACCEPTED_ACCURACY_METERS: " + ACCEPTED_ACCURACY_METERS);
                }

            }

        }

        @Override
        public void onProviderDisabled(final String provider) {
            Logger.w("onProviderDisabled… Disabled Provider: " + provider);
            providerDisabledCount++;

            //noinspection StatementWithEmptyBody
            if (locationServiceDisabledByUser) {
                // do nothing, already disabled
            } else {
                // The dialog shows once the count hits exactly 2, for example when GPS and network
                // are both disabled; a third disable skips it.
                if (providerDisabledCount == 2) {
                    showLocationSettingsDialog(context);
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.d("onProviderEnabled… Enabled Provider: " + provider);
            // Re-enabling a provider lowers the count, so the count tracks providers that are
            // currently disabled.
            providerDisabledCount--;
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle bundle) {
            Logger.v("onStatusChanged: " + provider + " ,newstatus: " + status);
        }

    }

    /**
     * Yes opens the system location settings. No shows an info dialog and persists the
     * user-disabled flag, which keeps onProviderDisabled from showing this dialog again until a
     * fix arrives. Any exception while building or showing, such as a context that cannot host a
     * window, is logged and ignored.
     */
    protected void showLocationSettingsDialog(final Context context) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.txtTip));
            builder.setMessage(context.getString(R.string.msgLocationServiceDisabled));
            builder.setPositiveButton(context.getString(R.string.txtYes),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.txtNo),
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            Utils.showInfoDialog(context, R.string.msgServiceDisabled);
                            locationServiceDisabledByUser = true;
                            loadSaveManager.writeSetting(Constants.STORE_LOCATION_SERVICE_DISABLED,
                                    locationServiceDisabledByUser);
                        }
                    });

            builder.show();
        } catch (Exception e) {
            Logger.w("Caught: Ignored try to add dialog in background…");
        }
    }

    /**
     * Displays the system settings for location
     *
     * @param context this activity
     */
    public void showLocationSystemSettingsScreen(final Context context, int messageToShowId) {

        // A single-button dialog shows the caller's message resource and opens the location
        // settings; there is no cancel button, and exceptions are only logged.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(messageToShowId)).setTitle(R.string.txtTip).setPositiveButton
                    (context
                            .getString(R.string.openSettings),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int id) {
                                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });

            // Create the AlertDialog
            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        } catch (Exception e) {
            Logger.w("Caught: Ignored try to add dialog in background…");
        }
    }

    /**
     * @param context The activity context needed for the query
     * @return boolean if gps and network based location are enabled
     */
    public static boolean isGpsAndNetworkLocationEnabled(final Context context) {
        // Short-circuits, so the network provider is not queried when GPS is off.
        return isGpsEnabled(context) && isNetworkLocationEnabled(context);
    }

    /**
     * @param context The activity context needed for the query
     * @return boolean if GPS is enabled
     */
    public static boolean isGpsEnabled(final Context context) {
        boolean isEnabled = false;
        // A null LocationManager makes the result false rather than throwing.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isEnabled;
    }

    /**
     * @param context The activity context needed for the query
     * @return boolean if network based location is enabled
     */
    public static boolean isNetworkLocationEnabled(final Context context) {
        boolean isEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return isEnabled;
    }

    /**
     * Removes this listener from every provider, GPS and network alike, because both were
     * registered with the same listener, and ends the request's thread.
     */
    public void stopLocationServices() {
        Logger.d("Stopping location services (removing updates)");
        // Removing the shared listener ends the GPS and network updates; quitting the thread then
        // stops its looper.
        locationManager.removeUpdates(locationListener);
        if (requestLocationHandlerThread != null) {
            requestLocationHandlerThread.quitSafely();
        }
    }

    public boolean hasLocation() {
        // Reads the persisted flag, which init resets and which onLocationChanged sets to true.
        return loadSaveManager.readBoolean(Constants.STORE_LOCATION_FOUND);
    }
}
