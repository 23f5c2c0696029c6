package com.valnolix.twbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TWBusActivityTest {
    @Test
    public void smoke() {
        TWBusActivity a = Robolectric.buildActivity(TWBusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.nativeAd).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
