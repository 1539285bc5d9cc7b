package valleVel.com.util.tracking;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import valleVel.com.TravelChecklistApplication;

/**
 * Static helpers that send Google Analytics hits through the application's default tracker. Each
 * does nothing when no tracker is available.
 */
public class TrackingHelper {

    /**
     * track screen start
     * @param context {@link Context}
     * @param screenName screenname
     */
    public static void trackScreenStarted(Context context, String screenName){
        //Get default tracker
        Tracker defaultTracker = getDefaultTracker(context);
        // The tracker can be null, and then the hit is silently dropped.
        if(defaultTracker != null) {
            //Track screen view name
            defaultTracker.setScreenName(screenName);
            defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * track an event
     * @param context {@link Context}
     * @param category category
     * @param action action
     * @param label label
     */
    public static void trackEvent(Context context, String category, String action, String label){
        //Get default tracker
        Tracker defaultTracker = getDefaultTracker(context);
        if(defaultTracker != null) {
            //Track event
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Track an error here if any issue happened while setting up for IAP key
     * @param context {@link Context}
     */
    public static void trackFailedToSetupIAP(Context context){
        //Get default tracker
        Tracker defaultTracker = getDefaultTracker(context);
        if(defaultTracker != null) {
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("register")
                    .setAction("travel checklist")
                    .setLabel("not able to setup IAP")
                    .build());
        }
    }

    /**
     * Track a click on get pro version
     * @param context {@link Context}
     */
    public static void trackClickedGetProVersion(Context context){
        //Get default tracker
        Tracker defaultTracker = getDefaultTracker(context);
        if(defaultTracker != null) {
            defaultTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("options")
                    .setAction("travel checklist")
                    .setLabel("click get pro version")
                    .build());
        }
    }

    /*
     * *******************
     *     privates
     * *******************
     */

    /**
     * Returns default tracker
     * @param context A {@link Context}
     * @return {@link Tracker}
     */
    private static Tracker getDefaultTracker(Context context) {
        // This requires the application object to be TravelChecklistApplication, otherwise the
        // cast throws. Any context works because the application context is used.
        return ((TravelChecklistApplication) context.getApplicationContext()).getDefaultTracker();
    }
}
