/*
 * Tests TAMediaBanner, the mediation custom event that wraps a TWMAdView. It checks how
 * requestBannerAd turns the mediation request's birthday, gender and AdSize into a TWM request and
 * size, how TWM listener callbacks are passed to the CustomEventBannerListener, and what onDestroy
 * stops. Each request goes through the request helper, which returns the view the banner created.
 * The listener adds one label per callback to events, so tests compare the whole ordered list
 * after idling the main looper, where the callbacks are delivered.
 */
package tw.valnolix.bus.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdSize;
import com.taiwanmobile.pt.adp.view.TWMAdView;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TAMediaBanner: the TWM request it builds and the callbacks it hands on to mediation. */
@RunWith(RobolectricTestRunner.class)
public class TAMediaBannerTest {
    /**
     * A real activity is given to the banner as its context; the first test checks that the
     * created view holds this same instance.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One label per callback, in arrival order; failures carry the mediation error code, and
     * onAdLoaded also keeps the view it was given.
     */
    List<String> events = new ArrayList<String>();
    View loadedView;

    CustomEventBannerListener listener = new CustomEventBannerListener() {
        public void onAdLoaded(View view) { loadedView = view; events.add("loaded"); }
        public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdLeftApplication() { events.add("left"); }
    };

    private TWMAdView request(TAMediaBanner banner, AdSize size, final Date birthday,
            final int gender) {
        // The server parameter is empty and the extras are null; the anonymous request overrides
        // only birthday and gender.
        banner.requestBannerAd(activity, listener, "", size, new MediationAdRequest() {
            public Date getBirthday() { return birthday; }
            public int getGender() { return gender; }
        }, null);
        // Depends on lastCreated returning the TWMAdView most recently built, which is the one
        // this call just made.
        return TWMAdView.lastCreated();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestCopiesBirthdayAndMapsEachGender() {
        // Any fixed date works here; the test only checks that it is passed on unchanged.
        Date birthday = new Date(631152000000L);
        int[] genders = {AdRequest.GENDER_FEMALE, AdRequest.GENDER_MALE, AdRequest.GENDER_UNKNOWN};
        TWMAdRequest.Gender[] expected = {TWMAdRequest.Gender.FEMALE, TWMAdRequest.Gender.MALE,
                TWMAdRequest.Gender.UNKNOWN};
        for (int i = 0; i < genders.length; i++) {
            TWMAdView view = request(new TAMediaBanner(), AdSize.BANNER, birthday, genders[i]);
            assertSame(activity, view.getContext());
            assertEquals(birthday, view.getAdRequest().getBirthday());
            assertEquals(expected[i], view.getAdRequest().getGender());
        }
        // 7 matches no gender constant, so it maps to UNKNOWN, and a null birthday stays null.
        TWMAdView view = request(new TAMediaBanner(), AdSize.BANNER, null, 7);
        assertNull(view.getAdRequest().getBirthday());
        assertEquals(TWMAdRequest.Gender.UNKNOWN, view.getAdRequest().getGender());
    }

    @Test
    public void eachSizeMapsAndOthersFallBackToBanner() {
        AdSize[] sizes = {AdSize.SMART_BANNER, AdSize.BANNER, AdSize.FULL_BANNER,
                AdSize.MEDIUM_RECTANGLE, AdSize.LEADERBOARD, new AdSize(320, 100)};
        TWMAdSize[] expected = {TWMAdSize.SMART_BANNER, TWMAdSize.BANNER, TWMAdSize.IAB_BANNER,
                TWMAdSize.IAB_MRECT, TWMAdSize.IAB_LEADERBOARD, TWMAdSize.BANNER};
        for (int i = 0; i < sizes.length; i++) {
            TWMAdView view = request(new TAMediaBanner(), sizes[i], null, AdRequest.GENDER_MALE);
            // The size's toString names which entry failed in the assertion message.
            assertEquals(sizes[i].toString(), expected[i], view.getAdSize());
        }
    }

    @Test
    public void eachCallbackReachesTheMediationListener() {
        TWMAdView view = request(new TAMediaBanner(), AdSize.BANNER, null, AdRequest.GENDER_MALE);
        // Requesting starts a load; idling lets the network's answer arrive as a single no-fill
        // failure.
        idle();
        // The ad network has nothing to show.
        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_NO_FILL), events);
        events.clear();

        TWMAdViewListener network = view.getAdListener();
        // Each TWM call maps to mediation: every failure to its matching ERROR_CODE, present
        // screen to clicked then opened, dismiss to closed, and leave to left.
        network.onReceiveAd(view);
        network.onFailedToReceiveAd(view, TWMAdRequest.ErrorCode.INTERNAL_ERROR);
        network.onFailedToReceiveAd(view, TWMAdRequest.ErrorCode.NETWORK_ERROR);
        network.onFailedToReceiveAd(view, TWMAdRequest.ErrorCode.INVALID_REQUEST);
        network.onFailedToReceiveAd(view, TWMAdRequest.ErrorCode.NO_FILL);
        network.onPresentScreen(view);
        network.onDismissScreen(view);
        network.onLeaveApplication(view);
        assertTrue("handed on through the handler, not at once", events.isEmpty());
        idle();
        assertEquals(Arrays.asList("loaded",
                "failed " + AdRequest.ERROR_CODE_INTERNAL_ERROR,
                "failed " + AdRequest.ERROR_CODE_NETWORK_ERROR,
                "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST,
                "failed " + AdRequest.ERROR_CODE_NO_FILL,
                "clicked", "opened", "closed", "left"), events);
        // onAdLoaded receives the TWMAdView itself as the view to place.
        assertSame(view, loadedView);
    }

    @Test
    public void destroyEndsTheBannerAndNeedsNone() {
        // Destroying a banner that never made a request must not throw.
        new TAMediaBanner().onDestroy();

        TAMediaBanner banner = new TAMediaBanner();
        TWMAdView view = request(banner, AdSize.BANNER, null, AdRequest.GENDER_MALE);
        banner.onDestroy();
        idle();
        // onDestroy removes the view's listener, so the no-fill answer that the idle would
        // otherwise deliver is never reported.
        assertNull(view.getAdListener());
        assertTrue(events.isEmpty());
    }
}
