/*
 * Robolectric tests of the room timeline screen against Service. One runs the whole activity,
 * waiting for polled bookings and stepping the pinned clock through meeting states. The other
 * feeds loadListFromServerResponse directly and reads the private list it builds. setUp registers
 * display-2 as verified and pins the clock at 10:20, and tearDown restores the default time zone
 * and stops the service.
 */
package com.lorrerel.milan;

import static com.lorrerel.milan.MeetingSlotsActivityTest.text;
import static com.lorrerel.milan.Service.assertStartedClearingStack;
import static com.lorrerel.milan.Service.pinClock;
import static com.lorrerel.milan.Service.tickAt;
import static com.lorrerel.milan.Service.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorrerel.milan.models.MeetingTime;
import com.lorrerel.milan.models.MeetingUI;
import com.lorrerel.milan.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ledbar.LedBar;

@RunWith(RobolectricTestRunner.class)
public class AvailableBookingActivityTest {
    private Service service;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        service = new Service(MeetingSlotsActivityTest.ROOMS);
        Globals.uniqueID = "display-2";
        service.verifiedDisplay("display-2");
        zone = pinClock(10, 20);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        service.stop();
    }

    /**
     * Reads the text of every cell in row index of the table tb; each cell is cast to TextView, so
     * a non-text child would throw.
     */
    private static List<String> row(Activity activity, int index) {
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.tb)).getChildAt(index);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) texts.add(((TextView) row.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void timelineFromTheBookings() throws Exception {
        Activity activity = Robolectric.buildActivity(AvailableBookingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AvailableBookingActivity.class)).setup().get();
        // the clock's first minute call gives the current hour; polls come every 5 seconds
        assertTrue(waitUntil(() -> ((TableLayout) activity.findViewById(R.id.tb)).getChildCount() == 3
                && "9 AM".equals(row(activity, 2).get(0)), 12));
        // Reserved and available counts, 6 each, add up to the twelve hour labels checked next.
        assertEquals("6", text(activity, R.id.txtReserve));
        assertEquals(Arrays.asList("9 AM", "10 AM", "11 AM", "12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM"),
                row(activity, 2));
        assertEquals("6", text(activity, R.id.txtAvailable));

        // each booked hour answers a tap with its booking; 2 PM is free
        ((TableRow) ((TableLayout) activity.findViewById(R.id.tb)).getChildAt(1)).getChildAt(0).performClick();
        // Row 1 holds the tappable cells, aligned with the labels of row 2: cell 0 is 9 AM, and a
        // tap opens the details panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMeetingDetails).getVisibility());
        assertEquals("Standup", text(activity, R.id.tVMeetingDetails));
        assertEquals("From 9 AM to 10 AM", text(activity, R.id.tVDuration));
        ((TableRow) ((TableLayout) activity.findViewById(R.id.tb)).getChildAt(1)).getChildAt(4).performClick();
        // Cell 4 lines up with 1 PM, whose booking reports four participants; cell 5, 2 PM, has no
        // listener at all.
        assertEquals("Off quarter", text(activity, R.id.tVMeetingDetails));
        assertEquals("4 Particpants", text(activity, R.id.tVParticipants));
        assertTrue(!((TableRow) ((TableLayout) activity.findViewById(R.id.tb)).getChildAt(1)).getChildAt(5).hasOnClickListeners());

        // the minute: Planning runs at 10:21, the 11 AM booking is next at 10:50, 2 PM is free
        tickAt(10, 21);
        assertEquals("Planning", text(activity, R.id.txtMeetingTitle));
        // At 10:21 the meeting runs until 11:00, 39 minutes later.
        assertEquals("Available after 39 minute", text(activity, R.id.txtTimeLeft));
        // Each of the three states is told apart by the LED command it last sent: 161 here, 163
        // near a meeting, 162 when free.
        assertEquals(161, LedBar.lastCommand);
        tickAt(10, 50);
        assertEquals("Next meeting will start in 10 minutes", text(activity, R.id.txtAvailableBooking));
        assertEquals(163, LedBar.lastCommand);
        tickAt(14, 20);
        assertEquals("Available for Booking...", text(activity, R.id.txtAvailableBooking));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlOccupied).getVisibility());
        assertEquals(162, LedBar.lastCommand);

        // 3: the service no longer knows the display
        Globals.uniqueID = "forgotten";
        // Seven seconds covers one 5-second poll, whose answer for the unknown id sends the screen
        // back to registration with a cleared stack.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 7));
        assertStartedClearingStack(RegisterYourDeviceActivity.class);
    }

    private static MeetingTime meeting(int id, String from, String to) {
        return new MeetingTime(id, from, to, new Date(), new Date(), "", "Meeting " + id, "", "3", "Call With");
    }

    @Test
    public void oneTimelineEntryPerHour() throws Exception {
        // get() without setup() leaves the activity uncreated, so no layout, clock or polling
        // interfere with the direct call.
        AvailableBookingActivity activity = Robolectric.buildActivity(AvailableBookingActivity.class).get();
        // The bookings come in out of order, and the list must come out by hour.
        activity.loadListFromServerResponse(new ArrayList<>(Arrays.asList(
                meeting(2, "12:00:00", "15:00:00"), meeting(1, "09:30:00", "09:45:00"), meeting(3, "15:00:00", "15:15:00"))), 8, 16, 11);
        List<MeetingUI> list = getList(activity);

        List<String> hours = new ArrayList<>();
        for (MeetingUI entry : list) hours.add(entry.getMeetingTime());
        // 8 blank, 9 the short one, 10 and 11 blank, 12 to 14 the long one, 15, 16 blank, padded to 12
        assertEquals(Arrays.asList("", "9 AM", "", "", "12 PM", "1 PM", "2 PM", "3 PM", "", "", "", ""), hours);
        // Index 5 is the 1 PM entry inside the 12-to-15 booking; meetingTill is 14, its last
        // occupied hour, and the 15:00 end starts the next booking's 3 PM entry.
        assertEquals("From 12 PM to 3 PM", list.get(5).getMeetingDuration());
        assertEquals(14, list.get(5).getMeetingTill());
        assertEquals(3, list.get(5).getMeetingTotalHours());
        // The 9:30 to 9:45 booking is shown as its whole hour, 9 AM to 10 AM.
        assertEquals("From 9 AM to 10 AM", list.get(1).getMeetingDuration());
    }

    @SuppressWarnings("unchecked")
    private static List<MeetingUI> getList(AvailableBookingActivity activity) throws Exception {
        // MeetingUIlist is private, so reflection reads it; renaming the field breaks this test at
        // runtime.
        java.lang.reflect.Field field = AvailableBookingActivity.class.getDeclaredField("MeetingUIlist");
        field.setAccessible(true);
        return (List<MeetingUI>) field.get(activity);
    }
}
