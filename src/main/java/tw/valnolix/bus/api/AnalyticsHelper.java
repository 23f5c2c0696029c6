/*
 * Sends Google Analytics event and screen-view hits through the tracker held by the application
 * object. Each caller's context must belong to an app whose Application is MyApplication, or the
 * cast throws.
 */
package tw.valnolix.bus.api;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tw.valnolix.bus.app.MyApplication;

public class AnalyticsHelper {
    public static void sendEvent(Context context, String category, String action, String label) {
        ((MyApplication) context.getApplicationContext()).getTracker().send(
                new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                        .build()
        );
    }

    /**
     * The screen name is set on the shared tracker before sending, so later hits from that tracker
     * also carry it.
     */
    public static void sendScreen(Context context, String name) {
        Tracker tracker = ((MyApplication) context.getApplicationContext()).getTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
