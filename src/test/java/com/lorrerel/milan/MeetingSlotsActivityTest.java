/*
 * Robolectric checks of the room display screen against a booking server that each test starts
 * through Service, seeded with ROOMS. setUp registers and verifies display-1 on that server,
 * stores the id with an old display name in preferences and pins the wall clock to 10:20 before
 * any screen starts. Each test then launches the activity and reads its text views and the grid's
 * hour labels, moving time with tickAt and running the main looper with waitUntil. Static state
 * such as Globals.uniqueID, Constants.BASE_URL and LedBar.lastCommand is shared with the app, so
 * setUp sets it and tearDown restores the zone and stops the server.
 */
package com.lorrerel.milan;

import static com.lorrerel.milan.Service.assertStartedClearingStack;
import static com.lorrerel.milan.Service.pinClock;
import static com.lorrerel.milan.Service.tickAt;
import static com.lorrerel.milan.Service.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrerel.milan.utils.Constants;
import com.lorrerel.milan.utils.Globals;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import ledbar.LedBar;

@RunWith(RobolectricTestRunner.class)
public class MeetingSlotsActivityTest {
    /**
     * Service replaces {server} with the server's own address, so the background image is fetched
     * from the same local server. The bookings fill hours 9 and 10 in every quarter, leave the
     * last quarter of 11 free after Call ends at 11:45, and include one booking that starts off a
     * quarter boundary.
     */
    static final String ROOMS = "[{\"display_name\": \"Board Room\", \"show_code\": true, \"background\": \"{server}images/room.png\","
            + " \"bookings\": ["
            + booking(1, "09:00:00", "09:59:00", "Standup") + ","
            + booking(2, "10:00:00", "10:45:00", "Planning") + ","
            + booking(3, "10:45:00", "11:30:00", "Review") + ","
            + booking(4, "11:30:00", "11:45:00", "Call") + ","
            + booking(5, "12:45:00", "13:00:00", "Sync") + ","
            + booking(6, "13:10:00", "13:40:00", "Off quarter") + ","
            + booking(7, "15:15:00", "15:59:00", "Late") + "]},"
            + " {\"display_name\": \"Quiet Room\", \"show_code\": false, \"background\": \"\", \"bookings\": []}]";

    /**
     * Every booking gets four attendees and the type "Meeting With", which the detail panel is
     * expected to show as "4 participants" and "Meeting With".
     */
    private static String booking(int id, String from, String to, String title) {
        return "{\"id\": " + id + ", \"from_time\": \"" + from + "\", \"to_time\": \"" + to + "\", \"booking_title\": \""
                + title + "\", \"no_off_attendees\": \"4\", \"meeting_type\": \"Meeting With\"}";
    }

    private Application app;
    private Service service;
    /**
     * Holds the default time zone from before setUp pinned the clock; later pinClock calls in
     * tests discard their return value, so this is the one zone tearDown puts back.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The constructor picks a free port, points Constants.QR_BASE_URL and BASE_URL at it,
        // writes ROOMS to a temporary file and starts the server, so it must run before anything
        // reads those constants.
        service = new Service(ROOMS);
        // Robolectric does not start content providers by itself; this one gives Picasso the
        // context it needs for the image loads the tests wait on.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Globals.uniqueID = "display-1";
        // The id is set in Globals and verified on the server, so the screen's requests name a
        // display the server knows.
        service.verifiedDisplay("display-1");
        // "Old name" differs from the server's "Board Room", so a test can tell whether the screen
        // has loaded the room yet; commit writes synchronously, before the activity reads it.
        prefs().edit().putString(Constants.UNIQUEID, "display-1").putString(Constants.DISPLAY_KEY, "Old name").commit();
        zone = pinClock(10, 20);
        // -1 means no LED command has been sent since setUp.
        LedBar.lastCommand = -1;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // A test that swaps the server assigns the new Service to this field, so the latest server
        // is the one stopped.
        service.stop();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The hour labels under the grid, left to right. */
    static List<String> hours(Activity activity) {
        TableLayout table = activity.findViewById(R.id.tb);
        List<String> labels = new ArrayList<>();
        // Row 2 of the table holds the hour labels; a cell is either the label itself or a group
        // whose first child is the label.
        TableRow row = (TableRow) table.getChildAt(2);
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            labels.add(((TextView) (cell instanceof TextView ? cell : ((ViewGroup) cell).getChildAt(0))).getText().toString());
        }
        return labels;
    }

    private Activity start() {
        // setup runs the activity through create, start and resume, so its first load has begun
        // when this returns.
        return Robolectric.buildActivity(MeetingSlotsActivity.class).setup().get();
    }

    @Test
    public void opensWithTheStoredRoomAndAnEmptyDayFromNow() throws Exception {
        // No active network, so the screen cannot reach the server and keeps its stored room name.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Pinned to 15:20; a twelve-hour grid from 3 PM would pass midnight, so the expected
        // labels run from 12 PM to 11 PM.
        pinClock(15, 20);
        Activity activity = start();
        // Ten 20 ms steps of the looper, with a condition that never holds, just to let queued
        // work run.
        waitUntil(() -> false, 0.2);
        assertEquals("Old name", text(activity, R.id.txtMetingAvenue));
        assertEquals("PM", text(activity, R.id.txtTimeSelect));
        assertEquals("Good Afternoon...", text(activity, R.id.txtGreetings));
        assertEquals("03:20", text(activity, R.id.digitalClock));
        assertEquals("12 PM", hours(activity).get(0));
        assertEquals("11 PM", hours(activity).get(11));
        assertEquals(12, hours(activity).size());
        // With no bookings loaded, all twelve hours count as available.
        assertEquals("12", text(activity, R.id.txtAvailable));
        assertTrue(waitUntil(() -> "Disconnected".equals(text(activity, R.id.txtStatus)), 2));
    }

    @Test
    public void bookingsFillTheGrid() throws Exception {
        Activity activity = start();
        // The server's name replacing "Old name" shows the rooms answer has arrived; up to 10
        // seconds are allowed.
        assertTrue(waitUntil(() -> "Board Room".equals(text(activity, R.id.txtMetingAvenue)), 10));
        // The loaded name is written back to preferences under DISPLAY_KEY.
        assertEquals("Board Room", prefs().getString(Constants.DISPLAY_KEY, null));
        // The earliest booking, 09:00, sets the first hour, and twelve hours reach 8 PM.
        assertEquals("9 AM", hours(activity).get(0));
        assertEquals("8 PM", hours(activity).get(11));
        assertEquals(12, hours(activity).size());
        // 9 and 10 are booked in all four quarters; the other ten hours are counted available
        assertEquals("2", text(activity, R.id.txtReserve));
        // 10 = 12 - 2: hour 11 is not counted reserved because its quarter from 11:45 is free.
        assertEquals("10", text(activity, R.id.txtAvailable));
        // show_code is true for this room, so the small QR block is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlQRSmall).getVisibility());
        // The QR code and the background arrive asynchronously, so both are polled rather than
        // checked once.
        assertTrue(waitUntil(() -> ((ImageView) activity.findViewById(R.id.imgQRCode)).getDrawable() != null, 5));
        assertTrue(waitUntil(() -> ((ImageView) activity.findViewById(R.id.imVBg)).getDrawable() != null, 5));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtStatus).getVisibility());
    }

    @Test
    public void otherAnswersEmptyTheGridOrDeregister() throws Exception {
        // 2: a room with no bookings
        service.stop();
        // The previous server is stopped first; the new Service moves Constants to a fresh port
        // holding only the empty room.
        service = new Service("[{\"display_name\": \"Quiet Room\", \"show_code\": false, \"background\": \"\", \"bookings\": []}]");
        service.verifiedDisplay("display-1");
        Activity activity = start();
        assertTrue(waitUntil(() -> "Quiet Room".equals(text(activity, R.id.txtMetingAvenue)), 10));
        assertEquals("0", text(activity, R.id.txtReserve));
        // With no bookings the grid starts at the current hour, 10 AM at the pinned 10:20.
        assertEquals("10 AM", hours(activity).get(0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlQRSmall).getVisibility());

        // 3: the service no longer knows the display
        Globals.uniqueID = "forgotten";
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 7));
        assertStartedClearingStack(RegisterYourDeviceActivity.class);
        // The stored display name is cleared when the screen sends the display back to
        // registration.
        assertNull(prefs().getString(Constants.DISPLAY_KEY, null));
        assertTrue(activity.isFinishing());

        // an HTTP error
        Constants.BASE_URL = Constants.QR_BASE_URL + "missing/";
        Activity failing = start();
        assertTrue(waitUntil(() -> "unable to reach server".equals(text(failing, R.id.txtStatus)), 7));
        assertEquals(View.VISIBLE, failing.findViewById(R.id.txtStatus).getVisibility());
        // Nothing loaded, so every hour stays available.
        assertEquals("12", text(failing, R.id.txtAvailable));
    }

    @Test
    public void roomStatusFollowsTheMinute() throws Exception {
        Activity activity = start();
        assertTrue(waitUntil(() -> "Board Room".equals(text(activity, R.id.txtMetingAvenue)), 10));

        // a new minute at 10:21: Planning (10:00-10:45) is running
        tickAt(10, 21);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlOccupied).getVisibility());
        assertEquals("Planning", text(activity, R.id.txtMeetingTitle));
        assertEquals("From 10:00 AM to 10:45 AM", text(activity, R.id.txtDuration));
        assertEquals("Board Room-Occupied", text(activity, R.id.txtOccupied));
        // 24 = 10:45 - 10:21, the end of Planning minus the current minute.
        assertEquals("Available in 24 minutes", text(activity, R.id.txtTimeLeft));
        assertEquals(161, LedBar.lastCommand);

        // 09:45: Standup runs to 10:00, when Planning starts
        tickAt(9, 45);
        // 15 = 10:00 - 09:45, the start of Planning.
        assertEquals("Next meeting will start in 15 minutes", text(activity, R.id.txtAvailableBooking));

        // 12:35: Sync starts at 12:45
        tickAt(12, 35);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlOccupied).getVisibility());
        // 10 = 12:45 - 12:35, the start of Sync; no meeting is running, so the occupied panel is
        // hidden.
        assertEquals("Next meeting will start in 10 minutes", text(activity, R.id.txtAvailableBooking));
        assertEquals(163, LedBar.lastCommand);
        assertEquals(3, LedBar.lastState);

        // 17:20: nothing left
        tickAt(17, 20);
        // The last booking ends at 15:59, so at 17:20 nothing remains today.
        assertEquals("Available for Booking...", text(activity, R.id.txtAvailableBooking));
        assertEquals(162, LedBar.lastCommand);
        assertEquals(4, LedBar.lastState);
        // Resetting to -1 makes any repeated LED command visible at the next minute.
        LedBar.lastCommand = -1;
        tickAt(17, 21);
        assertEquals("sent only on a change", -1, LedBar.lastCommand);
    }

    @Test
    public void tappingABookedHourShowsItsMeetings() throws Exception {
        Activity activity = start();
        assertTrue(waitUntil(() -> "Board Room".equals(text(activity, R.id.txtMetingAvenue)), 10));
        // Row 1 holds the clickable hour cells; index 0 is 9 AM and index 2 is 11 AM, since the
        // grid starts at 9.
        TableRow others = (TableRow) ((TableLayout) activity.findViewById(R.id.tb)).getChildAt(1);

        others.getChildAt(0).performClick(); // 9 AM: Standup alone
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMeetingDetails).getVisibility());
        // Alpha 1 means the panel is fully shown before its fade starts.
        assertEquals(1f, activity.findViewById(R.id.rlMeetingDetails).getAlpha(), 0.01);
        assertEquals("Standup", text(activity, R.id.tVMeetingDetails));
        // Standup's end time 09:59:00 is shown rounded up to 10:00 AM.
        assertEquals("09:00 AM to 10:00 AM", text(activity, R.id.tVDuration));
        assertEquals("4 participants", text(activity, R.id.tVParticipants));
        assertEquals("Meeting With", text(activity, R.id.tVMeetingWith));

        others.getChildAt(2).performClick(); // 11 AM: Review, then Call
        // Two meetings in the hour switch to the multiple-meeting panel and hide the single one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMeetingDetailsMultiple).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlMeetingDetails).getVisibility());
        assertEquals("Review", text(activity, R.id.tVMeetingDetails01));
        assertEquals("Call", text(activity, R.id.tVMeetingDetails02));
        assertEquals("11:30 AM to 11:45 AM", text(activity, R.id.tVDuration02));
        // Only two meetings, so the third title row is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.llTitle03).getVisibility());

        // both fade out over 5 seconds
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(0f, activity.findViewById(R.id.llMeetingDetailsMultiple).getAlpha(), 0.01);
    }
}
