/*
 * Robolectric checks of the registration screen against a booking server seeded with the sample
 * rooms file. On start the screen is expected to show a control-app QR dialog, check the network,
 * derive a unique id from the IMEI, the Android id or the serial, register it and poll until the
 * display is invited, then open the code screen; a stored id and display key send it straight to
 * the room display. Connectivity broadcasts repeat that choice, and failures appear in a
 * CustomDialog. Globals, preferences and LedBar are static or app-wide and read across tests, so
 * setUp clears the id and code and grants the permissions the screen asks for.
 */
package com.lorrerel.milan;

import static com.lorrerel.milan.Service.assertStartedClearingStack;
import static com.lorrerel.milan.Service.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrerel.milan.dialogs.CustomDialog;
import com.lorrerel.milan.dialogs.ProgressDialogCustom;
import com.lorrerel.milan.dialogs.QRCodeMilanControlDialog;
import com.lorrerel.milan.utils.Constants;
import com.lorrerel.milan.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ledbar.LedBar;

@RunWith(RobolectricTestRunner.class)
public class RegisterYourDeviceActivityTest {
    private Application app;
    private Service service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE lets the id come from the IMEI; one test denies it to reach the
        // empty-id case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Globals is static, so both are cleared to give each test a screen that starts without an
        // id or code.
        Globals.uniqueID = null;
        Globals.code = null;
        // The sample rooms are read from a path relative to the working directory.
        service = new Service(Service.sampleRooms());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE);
    }

    private Activity start() {
        return Robolectric.buildActivity(RegisterYourDeviceActivity.class).setup().get();
    }

    private static Dialog latestDialog() {
        // The latest dialog shown by any screen in this run, whichever class it is.
        return ShadowDialog.getLatestDialog();
    }

    private void offline() {
        // A null active network makes the screen see no connection, which also keeps it from
        // registering.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void controlAppQrClosesToTheQrBlock() throws Exception {
        Activity activity = start();
        // The control-app QR dialog is the first dialog shown, and the screen's own QR block stays
        // hidden while it is open.
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog instanceof QRCodeMilanControlDialog);
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgQR)).getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llQrCode).getVisibility());

        dialog.findViewById(R.id.btnOk).performClick();
        // Runs the looper briefly so the dismissal and the reveal of the QR block take effect.
        waitUntil(() -> false, 0.1);

        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llQrCode).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgQR)).getDrawable());
    }

    @Test
    public void registrationThenInvitationOpensTheCodeScreen() throws Exception {
        Activity activity = start();
        // Registration shows a progress dialog while it runs.
        assertTrue(latestDialog() instanceof ProgressDialogCustom);

        // Registration and the invitation poll both go to the server, so up to 10 seconds are
        // allowed for the next screen.
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        assertStartedClearingStack(CodeAuthenticationActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("Display registered", ShadowToast.getTextOfLatestToast());
        assertEquals(Globals.uniqueID, prefs().getString(Constants.UNIQUEID, null));
        assertTrue(Globals.code.matches("\\d{4}"));
        // The server's own invitation answer for this id carries the same four-digit code the
        // screen stored.
        assertTrue(service.get("check_invite_client?unique_id=" + Globals.uniqueID).contains("\"" + Globals.code + "\""));
        // The device QR loads asynchronously, even after the screen has moved on.
        assertTrue(waitUntil(() -> ((ImageView) activity.findViewById(R.id.imgQRCode)).getDrawable() != null, 5));
    }

    @Test
    public void pollingForTheInvitationEndsWithTheScreen() throws Exception {
        // both rooms are taken, so this display is not invited and keeps polling
        service.invitedDisplay("display-a");
        service.invitedDisplay("display-b");
        ActivityController<RegisterYourDeviceActivity> screen = Robolectric.buildActivity(RegisterYourDeviceActivity.class).setup();
        // The id is stored once registration has succeeded.
        assertTrue(waitUntil(() -> prefs().contains(Constants.UNIQUEID), 10));
        // a connectivity broadcast registers it again (2), which starts polling again
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The progress dialog closing marks the end of the second registration.
        assertTrue(waitUntil(() -> !latestDialog().isShowing(), 10));
        // Tears the screen down through its full lifecycle so anything it started should stop with
        // it.
        screen.pause().stop().destroy();
        waitUntil(() -> false, 0.5);

        // a poll now would be answered with display-a's invitation
        Globals.uniqueID = "display-a";
        assertFalse(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 3));
    }

    @Test
    public void noNetworkShowsTheNetworkError() {
        // Offline, the error dialog appears during setup, with no waiting needed.
        offline();
        start();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unreachableServerShowsTheFailure() throws Exception {
        // The server is stopped before the screen starts, so registration cannot connect.
        service.stop();
        start();
        assertTrue(waitUntil(() -> latestDialog() instanceof CustomDialog, 10));
        // With no HTTP status the failure message is "Unknown reason", as RegistrationRulesTest
        // shows for code 0.
        assertEquals("Unknown reason", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(prefs().getString(Constants.UNIQUEID, null));
    }

    @Test
    public void returningDisplayGoesToTheRoomDisplay() throws Exception {
        // A stored id together with a display key marks a display already set up.
        prefs().edit().putString(Constants.UNIQUEID, "display-1").putString(Constants.DISPLAY_KEY, "Board Room").commit();
        start();
        // The room display starts during setup, and Globals takes the stored id.
        assertStartedClearingStack(MeetingSlotsActivity.class);
        assertEquals("display-1", Globals.uniqueID);
    }

    @Test
    public void connectivityBroadcastGoesOnOrRegisters() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after going offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        offline();
        start();
        // An id is stored without a display key, which the broadcast should treat as still needing
        // registration.
        prefs().edit().putString(Constants.UNIQUEID, "display-1").commit();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back before the broadcast, so the screen can act on it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> false, 0.1);
        // without a display key it registers
        assertTrue(latestDialog() instanceof ProgressDialogCustom);
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        assertStartedClearingStack(CodeAuthenticationActivity.class);

        offline();
        Activity activity = start();
        // Now with a display key as well, the same broadcast should open the room display.
        prefs().edit().putString(Constants.DISPLAY_KEY, "Board Room").commit();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> false, 0.1);
        assertStartedClearingStack(MeetingSlotsActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minuteCallSetsGreetingDayAndAmPm() throws Exception {
        offline();
        Activity activity = start();
        // Lets the screen's first minute update run; the clock is not pinned here, so the expected
        // values come from the real time.
        waitUntil(() -> false, 0.1);
        Calendar now = Calendar.getInstance();
        // Hours before 12 read AM, all others PM.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM",
                ((TextView) activity.findViewById(R.id.txtTimeSelect)).getText().toString());
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(now.getTime()),
                ((TextView) activity.findViewById(R.id.txtDay)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.txtGreetings)).getText().toString().startsWith("Good "));
    }

    @Test
    public void tappingTheDeviceQrLightsTheLed() throws Exception {
        offline();
        Activity activity = start();
        // Offline, so no registration runs alongside the tap.
        activity.findViewById(R.id.imgQRCode).performClick();
        assertEquals(163, LedBar.lastCommand);
        assertEquals(2, LedBar.lastState);
    }

    @Test
    public void onlyResponsesZeroAndTwoGoOn() throws Exception {
        // without the phone-state permission the id is empty, which the service refuses (1)
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        waitUntil(() -> false, 2);
        assertNull(prefs().getString(Constants.UNIQUEID, null));
        // Without the permission the id is the empty string, not null.
        assertEquals("", Globals.uniqueID);
        // Drains every started intent; only the permission request may appear.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals("only the permission prompt", android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        }

        // a display already known (2) goes on without the toast
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission back, the id comes from this IMEI.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");
        // Registering the id beforehand makes the screen's own registration meet a display the
        // server already knows.
        service.post("register_client", "unique_id=490154203237518");
        // Clears earlier toasts so the zero count below covers only this start.
        ShadowToast.reset();
        start();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
        assertStartedClearingStack(CodeAuthenticationActivity.class);
        assertEquals("490154203237518", prefs().getString(Constants.UNIQUEID, null));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void uniqueIdFallsBackFromImeiToAndroidIdToSerial() {
        // Offline, so only the id is derived and nothing is registered.
        offline();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("490154203237518");
        start();
        assertEquals("490154203237518", Globals.uniqueID);

        shadowOf(telephony).setImei(null);
        // With no IMEI the Android id is used.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        start();
        assertEquals("9774d56d682e549c", Globals.uniqueID);

        // An Android id of "N/A" is passed over for the serial.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "N/A");
        ShadowBuild.setSerial("SER123");
        start();
        // The serial followed by seven digits; the message shows the actual id if the match fails.
        assertTrue(Globals.uniqueID, Globals.uniqueID.matches("SER123\\d{7}"));
    }
}
