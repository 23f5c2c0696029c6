/*
 * Runs the version request on a background thread and hands the number back to the UI thread,
 * where it is compared with the installed versionCode. A newer number opens a dialog whose
 * positive button opens the store page for this package; otherwise only a check the user asked for
 * gets a toast.
 */
package tw.valnolix.bus.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import tw.valnolix.bus.api.BusApi;

/**
 * Asks the app's data server for the newest version and offers the store page when it is newer
 * than the installed one.
 */
public class UpdateChecker {
	Activity activity;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The answer is shown on the UI thread; only a check the user asked for reports that none is
	 * newer or that no answer came.
	 */
	public void checkForUpdate(final boolean userAsked) {
		new Thread() {
			public void run() {
				final int newest = new BusApi(activity, 0).loadNewestVersion();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showResult(newest, userAsked);
					}
				});
			}
		}.start();
	}

	void showResult(int newest, boolean userAsked) {
		// The answer can arrive after the activity has begun closing, and then neither a dialog
		// nor a toast is shown.
		if (activity.isFinishing())
			return;
		int installed;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// If the package info can't be read, no number exceeds Integer.MAX_VALUE, so no update
			// is offered.
			installed = Integer.MAX_VALUE;
		}

		if (newest > installed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("有新版本");
			builder.setMessage("公車通有新版本可以更新，是否前往商店頁面？");
			builder.setPositiveButton("前往更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			});
			builder.setNegativeButton("稍後", null);
			builder.show();
		} else if (userAsked) {
			// A negative number is taken as no answer: for example -1 gives the failure toast,
			// while 12 against an installed 12 gives the up-to-date one.
			Toast.makeText(activity, newest < 0 ? "無法取得版本資訊，請稍後再試" : "目前已是最新版本",
					Toast.LENGTH_SHORT).show();
		}
	}
}
