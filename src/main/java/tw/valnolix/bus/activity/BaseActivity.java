/*
 * Applies the stored colour overlay to each screen before it builds its views, and offers a shared
 * interstitial helper that records when an ad was last shown.
 */
package tw.valnolix.bus.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import tw.valnolix.bus.R;

/**
 * The app's screens: each wears the colours chosen in ThemeChooserDialog.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * One colour overlay per entry of R.array.ThemesZh, in the same order as ThemeChooserDialog's
	 * colours.
	 */
	static final int[] THEMES = {R.style.ThemeRed, R.style.ThemeOrange, R.style.ThemeGreen,
			R.style.ThemeCyan, R.style.ThemeBlue, R.style.ThemePurple};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ThemeChooserDialog stores the chosen position under "theme"; blue until one is chosen.
		int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 4);
		// Applying the overlay before super.onCreate, and so before subclasses set their content,
		// is what lets the inflated views pick up the colours.
		getTheme().applyStyle(THEMES[theme], true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows an interstitial once one has loaded and stores when, which the main screen reads to
	 * space them out.
	 */
	static void showInterstitial(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final InterstitialAd ad = new InterstitialAd(context);
		ad.setAdUnitId(context.getString(R.string.ad_key_interstitial));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				ad.show();
				// The time is written only after a load succeeds, so a failed load neither shows
				// anything nor moves the stored time.
				prefs.edit().putLong("InterstitialAdLastShownMs", System.currentTimeMillis()).apply();
			}
		});
		ad.loadAd(new AdRequest.Builder().build());
	}
}
