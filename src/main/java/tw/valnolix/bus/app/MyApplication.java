/*
 * Holds one analytics Tracker for the whole process, created lazily on the first request.
 */
package tw.valnolix.bus.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tw.valnolix.bus.R;

public class MyApplication extends Application {
	Tracker tracker;
	
	public MyApplication() {
		tracker = null;
	}
	
	@Override
	public void onCreate() {
		try {
			// Loads AsyncTask's class during application start so its static state is initialized
			// on the main thread; any failure is swallowed and startup continues.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		super.onCreate();
	}	
	
	/**
	 * Synchronized so two threads calling first at once still create only one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(this.getString(R.string.app_ga_tracker_id));
			tracker.enableAutoActivityTracking(false);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableExceptionReporting(false);
		}
		return tracker;
	}
}
