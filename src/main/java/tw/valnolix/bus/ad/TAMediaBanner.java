/*
 * Adapts the TWMAdView banner SDK to Google Mobile Ads custom-event mediation. requestBannerAd
 * turns the mediation size and targeting into the SDK's types through convertAdSize and
 * convertAdRequest, then creates the view. It attaches a listener whose callbacks are each
 * re-posted through a Handler before being passed to the mediation listener. The view and handler
 * are kept in fields so the callbacks and onDestroy can reach them.
 */
package tw.valnolix.bus.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

public class TAMediaBanner implements CustomEventBanner {
    private TWMAdView adView = null;
	private Handler handler = null;
    
    /**
     * Copies the birthday only when one is set and maps gender one to one; any gender value other
     * than female or male becomes UNKNOWN.
     */
    private TWMAdRequest convertAdRequest(MediationAdRequest adRequest) {
        TWMAdRequest twmRequest = new TWMAdRequest();
        
        if (adRequest.getBirthday() != null) {
        	twmRequest.setBirthday(adRequest.getBirthday());
        }
        
        if (adRequest.getGender() == AdRequest.GENDER_FEMALE) {
        	twmRequest.setGender(TWMAdRequest.Gender.FEMALE);
        } else if (adRequest.getGender() == AdRequest.GENDER_MALE) {
        	twmRequest.setGender(TWMAdRequest.Gender.MALE);
        } else {
        	twmRequest.setGender(TWMAdRequest.Gender.UNKNOWN);
        }
        return twmRequest;
    }

    /**
     * Matches by equals against the five listed standard sizes; any other size, such as a custom
     * width and height, falls back to BANNER.
     */
    private TWMAdSize convertAdSize(AdSize adSize) {

		if (adSize.equals(AdSize.SMART_BANNER))
			return TWMAdSize.SMART_BANNER;
		if (adSize.equals(AdSize.BANNER))
			return TWMAdSize.BANNER;
		if (adSize.equals(AdSize.FULL_BANNER))
			return TWMAdSize.IAB_BANNER;
		if (adSize.equals(AdSize.MEDIUM_RECTANGLE))
			return TWMAdSize.IAB_MRECT;
		if (adSize.equals(AdSize.LEADERBOARD))
			return TWMAdSize.IAB_LEADERBOARD;
        return TWMAdSize.BANNER;
    }

    @Override
    public void requestBannerAd(Context context,final CustomEventBannerListener listener,
                                String serverParameter, AdSize adSize, MediationAdRequest adRequest,
                                Bundle customEventExtra) {
        Log.i("TAMediaBanner","Request TAMedia Banner AD");

        // The Handler binds to the looper of the calling thread, so this method needs a looper
        // thread and every callback below is delivered back on it.
        handler = new Handler();
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        adView = new TWMAdView((Activity)context,convertAdSize(adSize),"TAMedia");

        // The listener is attached before loadAd so no callback of this load is missed.
        adView.setAdListener(new TWMAdViewListener() {

			@Override
			public void onReceiveAd(TWMAd twmAd) {
				Log.i("TAMediaBanner", "onReceiveAd()");
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Reads the adView field when the runnable runs, handing the mediation
						// layer the view it will display.
						listener.onAdLoaded(adView);
					}
					
				});
			}

			@Override
			public void onFailedToReceiveAd(TWMAd ad, final TWMAdRequest.ErrorCode errorCode) {
				Log.i("TAMediaBanner", "onFailedToReceiveAd()");
				
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Internal, network and invalid-request errors map to the matching
						// AdRequest codes; every other SDK code is reported as no fill.
						if (errorCode == TWMAdRequest.ErrorCode.INTERNAL_ERROR)	{
							listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
						} else if (errorCode == TWMAdRequest.ErrorCode.NETWORK_ERROR) {
							listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
						} else if (errorCode == TWMAdRequest.ErrorCode.INVALID_REQUEST) {
							listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
						} else {
							listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
						}
					}
					
				});				
			}
			
			@Override
			public void onPresentScreen(TWMAd ad) {				
				Log.i("TAMediaBanner", "onPresentScreen()");
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A full-screen presentation is reported as a click followed by an open,
						// in that order.
						listener.onAdClicked();
						listener.onAdOpened();
					}
					
				});				
			}			
			
			@Override
			public void onDismissScreen(TWMAd ad) {
				Log.i("TAMediaBanner", "onDismissScreen()");
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onAdClosed();
					}
					
				});				
			}
			
			@Override
			public void onLeaveApplication(TWMAd ad) {
				Log.i("TAMediaBanner", "onLeaveApplication()");
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.onAdLeftApplication();
					}
					
				});				
			}

		});
        adView.loadAd(convertAdRequest(adRequest));        
    }

    @Override
    public void onDestroy() {
		// The null check covers onDestroy arriving before requestBannerAd has created a view.
		if (adView != null) {
			adView.destroy();
		}

    }

    @Override
    public void onPause() {
        // Do nothing.
    }

    @Override
    public void onResume() {
        // Do nothing.
    }
}
