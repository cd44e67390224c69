/*
 * Robolectric tests of the code screen against Service. The screen shows Globals.code as four
 * digits and waits on the service's replies. A verified display gets its room name saved,
 * AuthenticationDialog shown and then the slots screen. Too many replies without success send it
 * back to registration. setUp uses display-1 with code 1234.
 */
package com.lorrerel.milan;

import static com.lorrerel.milan.Service.assertStartedClearingStack;
import static com.lorrerel.milan.Service.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lorrerel.milan.dialogs.AuthenticationDialog;
import com.lorrerel.milan.utils.Constants;
import com.lorrerel.milan.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CodeAuthenticationActivityTest {
    private Application app;
    private Service service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = new Service(Service.sampleRooms());
        Globals.uniqueID = "display-1";
        Globals.code = "1234";
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private Activity start() {
        // setup() drives create through resume, so polling starts as soon as this returns.
        return Robolectric.buildActivity(CodeAuthenticationActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiedCodeOpensTheRoomDisplay() throws Exception {
        // invitedDisplay replaces the setUp code with one the service accepts for display-1.
        Globals.code = service.invitedDisplay("display-1");
        Activity activity = start();
        assertEquals(Globals.code, text(activity, R.id.txtNumber1) + text(activity, R.id.txtNumber2)
                + text(activity, R.id.txtNumber3) + text(activity, R.id.txtNumber4));

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AuthenticationDialog, 10));
        // The room name is stored under DISPLAY_KEY before the screen moves on.
        assertEquals("Board Room", app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE)
                .getString(Constants.DISPLAY_KEY, null));
        // getNextStartedActivity removes what it returns, but null here means nothing started
        // while the dialog shows.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the dialog closes by itself after 3 seconds, and closing it moves on
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
        assertStartedClearingStack(MeetingSlotsActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheDigitsShowsTheDialogWithoutMovingOn() throws Exception {
        Activity activity = start();
        // The digits row opens the dialog on tap, and the test then closes it by its imgAction.
        activity.findViewById(R.id.llNumber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AuthenticationDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.imgAction).performClick();
        // A condition that never holds just lets 0.2 seconds pass, so the close can take effect.
        waitUntil(() -> false, 0.2);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void thirtyRepliesWithoutSuccessGoBackToRegistration() throws Exception {
        // a reply every 2 seconds: the 31st, after about a minute, sends the display back
        Activity activity = start();
        // peek leaves the intent in place; 56 seconds with none, then a start within 10 more,
        // brackets the 31st reply at about 60 seconds.
        assertFalse(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 56));
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        assertStartedClearingStack(RegisterYourDeviceActivity.class);
        assertTrue(activity.isFinishing());
    }
}
