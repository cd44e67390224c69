/*
 * Checks that a tap on the home screen's meeting tile asks to start RegisterYourDeviceActivity.
 */
package com.lorrerel.milan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void meetingTileOpensRegistration() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.rlMeeting).performClick();

        // Robolectric records started intents instead of launching them, so the next one can be
        // read here.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterYourDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
