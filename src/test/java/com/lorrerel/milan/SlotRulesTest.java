/*
 * Checks the slot rules directly: how UISlotsBd marks the four quarters of an hour row from a
 * booking's start and end, merges and counts a row's meetings and finds the current and next
 * meeting; how MeetingSlotsActivity.getMeetingsListFinal builds a day of rows, with bookings
 * carried across hours; Helper's time formats and arithmetic; and how ResolutionStandard picks a
 * tier from the display mode. Rows are MeetingUISlots holding a meeting for each quarter plus a
 * row meeting, and the helpers here build rows and render their reserved flags as a short mask.
 */
package com.lorrerel.milan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Display;

import com.custom_enums.ResolutionStandardDef;
import com.lorrerel.milan.models.MeetingTime;
import com.lorrerel.milan.models.MeetingUISlots;
import com.lorrerel.milan.utils.Helper;
import com.lorrerel.milan.utils.ResolutionStandard;
import com.welvavex.UISlotsBd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlotRulesTest {
    private final UISlotsBd bd = new UISlotsBd();

    private static MeetingTime meeting(int id, String from, String to) {
        // Only the id and times vary; the id lets merged and found meetings be told apart.
        return new MeetingTime(id, from, to, new Date(), new Date(), "", "Meeting " + id, "", "3", "Call With");
    }

    private static String quarters(MeetingUISlots slot) {
        // Renders the quarters at 0, 15, 30 and 45 as "0", "1", "3" and "4", with "-" for a free
        // quarter.
        return (slot.is_0to15_Reserved() ? "0" : "-") + (slot.is_15to30_Reserved() ? "1" : "-")
                + (slot.is_30to45_Reserved() ? "3" : "-") + (slot.is_45to60_Reserved() ? "4" : "-");
    }

    private static MeetingUISlots slot(int id0, int id15, int id30, int id45) {
        MeetingUISlots slot = new MeetingUISlots();
        // -1 leaves an empty MeetingTime in that quarter; this helper sets only the meetings, not
        // the reserved flags.
        slot.setMeeting0(id0 == -1 ? new MeetingTime() : meeting(id0, "10:00:00", "10:15:00"));
        slot.setMeeting15(id15 == -1 ? new MeetingTime() : meeting(id15, "10:15:00", "10:30:00"));
        slot.setMeeting30(id30 == -1 ? new MeetingTime() : meeting(id30, "10:30:00", "10:45:00"));
        slot.setMeeting45(id45 == -1 ? new MeetingTime() : meeting(id45, "10:45:00", "10:59:00"));
        return slot;
    }

    @Test
    public void quartersReservedFromEachStartMinute() {
        // A quarter is reserved when the booking starts on or before its start and ends at least
        // 14 minutes into it: 10:15-10:44 covers 10:15 (ends past 10:29) and 10:30 (ends at
        // 10:44), giving "-13-"; 10:10-10:50 starts off a boundary and marks nothing.
        String[][] cases = {
                {"10:00:00", "10:13:00", "----"}, {"10:00:00", "10:14:00", "0---"}, {"10:00:00", "10:29:00", "01--"},
                {"10:00:00", "10:44:00", "013-"}, {"10:00:00", "10:59:00", "0134"}, {"10:00:00", "12:00:00", "0134"},
                {"10:15:00", "10:29:00", "-1--"}, {"10:15:00", "10:44:00", "-13-"}, {"10:15:00", "11:00:00", "-134"},
                {"10:30:00", "10:44:00", "--3-"}, {"10:30:00", "11:30:00", "--34"},
                {"10:45:00", "10:58:00", "----"}, {"10:45:00", "11:00:00", "---4"},
                {"10:10:00", "10:50:00", "----"}};
        for (String[] c : cases) {
            MeetingUISlots slot = bd.loadMeetingUI(c[0], c[1], meeting(1, c[0], c[1]), new MeetingUISlots());
            assertEquals(c[0] + "-" + c[1], c[2], quarters(slot));
            // The row counts as booked even when no quarter was marked.
            assertTrue(slot.isBooked());
        }
        // the quarter entries keep their part of the hour, the row the whole booking
        MeetingUISlots slot = bd.loadMeetingUI("10:15:00", "12:00:00", meeting(1, "10:15:00", "12:00:00"), new MeetingUISlots());
        // The last quarter entry is clipped to 10:59:00, while the row keeps the booking's
        // 12:00:00 end.
        assertEquals("10:59:00", slot.getMeeting45().getTo_time());
        assertEquals("12:00:00", slot.getToTime());
    }

    @Test
    public void quartersOfOneMeetingMergeAndCount() {
        // Quarters 0 and 15 of meeting 5 merge into one entry running 10:00 to 10:30, and meeting
        // 7 stays apart.
        List<MeetingTime> merged = bd.getMeetingsList(slot(5, 5, -1, 7));
        assertEquals(2, merged.size());
        assertEquals(5, merged.get(0).getId());
        assertEquals("10:30:00", merged.get(0).getTo_time());
        assertEquals(7, merged.get(1).getId());
        assertEquals(2, bd.getMeetingCount(slot(5, 5, -1, 7)));
        // Meeting 5 in two quarters that are not adjacent is counted twice.
        assertEquals(2, bd.getMeetingCount(slot(5, -1, 5, -1)));
        assertEquals(1, bd.getMeetingsList(slot(4, 4, 4, 4)).size());
        assertEquals(4, bd.getMeetingCount(slot(1, 2, 3, 4)));

        // a booking too short for a quarter is listed through the row's meeting
        MeetingUISlots shortOne = slot(-1, -1, -1, -1);
        shortOne.setMeetingTime(meeting(9, "10:00:00", "10:10:00"));
        assertEquals(9, bd.getMeetingsList(shortOne).get(0).getId());
    }

    @Test
    public void currentAndNextMeetings() {
        // Flags are set by hand because slot() does not set them; hour 11 has only meeting 3, at
        // 11:00, and no flags.
        MeetingUISlots ten = slot(1, 1, -1, 2);
        MeetingUISlots eleven = slot(-1, -1, -1, -1);
        eleven.setMeeting0(meeting(3, "11:00:00", "11:15:00"));
        ten.set_0to15_Reserved(true);
        ten.set_15to30_Reserved(true);
        ten.set_45to60_Reserved(true);
        ArrayList<MeetingUISlots> day = new ArrayList<>(Arrays.asList(ten, eleven));

        // Arguments are minute, hour, then the rows of the day.
        assertSame(ten, bd.hasCurrentMeeting(14, 10, day));
        assertSame(ten, bd.hasCurrentMeeting(29, 10, day));
        assertNull("10:30 to 10:45 is free", bd.hasCurrentMeeting(44, 10, day));
        assertSame(ten, bd.hasCurrentMeeting(45, 10, day));
        // No row for hour 12, so no meeting.
        assertNull(bd.hasCurrentMeeting(10, 12, day));

        // The next meeting is the one in the next quarter: at 10:05 that is 10:15, still meeting
        // 1; at 10:50 the hour boundary leads into the row for 11.
        assertEquals(1, bd.getNextMeeting(5, 10, day).getId());
        assertNull("10:30 is free", bd.getNextMeeting(20, 10, day));
        assertEquals(2, bd.getNextMeeting(35, 10, day).getId());
        assertEquals(3, bd.getNextMeeting(50, 10, day).getId());
        assertNull(bd.getNextMeeting(50, 11, day));

        ten.setMeetingTime(ten.getMeeting0());
        assertEquals("the row's own meeting is skipped", 2, bd.getCurrentMeetingTime(10, ten).getId());
        MeetingUISlots free = slot(-1, -1, -1, -1);
        free.setMeetingTime(meeting(8, "10:00:00", "10:10:00"));
        // Meeting 8 fills no quarter, so the row's own meeting is returned.
        assertEquals("falls back to the row's meeting", 8, bd.getCurrentMeetingTime(50, free).getId());
    }

    @Test
    public void aBookingPastTheHourCarriesIntoTheNext() {
        // Constructed without running its lifecycle, so only the method under test runs and no
        // server is contacted.
        MeetingSlotsActivity activity = Robolectric.buildActivity(MeetingSlotsActivity.class).get();
        ArrayList<MeetingUISlots> day = activity.getMeetingsListFinal(0, 24, 24,
                Arrays.asList(meeting(1, "10:30:00", "12:15:00"), meeting(2, "12:30:00", "12:45:00")));
        // With these arguments the list holds 25 rows, indexed by hour.
        assertEquals(25, day.size());
        assertEquals("--34", quarters(day.get(10)));
        assertEquals("0134", quarters(day.get(11)));
        // Hour 12 gets quarter 0 from the carried booking, which reaches 12:14, and quarter 30
        // from meeting 2.
        assertEquals("0-3-", quarters(day.get(12)));
        // The carried quarter entry starts at the hour, not at 10:30.
        assertEquals("11:00:00", day.get(11).getMeeting0().getFrom_time());
        assertSame("hours of one booking share its meeting", day.get(10).getMeetingTime(), day.get(11).getMeetingTime());
        assertEquals(2, day.get(12).getMeetingTime().getId());
        // The row records the booking's whole span in hours, 10 to 12.
        assertEquals(10, day.get(10).getFrom());
        assertEquals(12, day.get(10).getTo());
        assertEquals("----", quarters(day.get(13)));
        // An empty row ends at minute 59 of its hour.
        assertEquals("13:59:00", day.get(13).getToTime());
    }

    @Test
    public void timeRules() {
        // A time at minute 59 rounds up to the next hour, so 13:59 reads 02:00 PM and 23:59 reads
        // 12:00 AM.
        assertEquals("02:00 PM", Helper.getHourMinuteInAMPM("13:59:00"));
        assertEquals("12:00 AM", Helper.getHourMinuteInAMPM("23:59:00"));
        assertEquals("12:30 AM", Helper.getHourMinuteInAMPM("00:30:00"));
        assertEquals("12:15 PM", Helper.getHourMinuteInAMPM("12:15:00"));
        assertEquals("12 AM", Helper.getAMPM(0));
        assertEquals("12 PM", Helper.getAMPM(12));
        assertEquals("3 PM", Helper.getAMPM(15));
        // Minutes of the first time minus the second, seconds dropped: 10:30 - 10:00 = 30 and
        // 09:50 - 10:15 = -25.
        assertEquals(30, Helper.getDifference("10:30:45", "10:00:00"));
        assertEquals(-25, Helper.getDifference("09:50:00", "10:15:00"));
        // Minute 14 rounds to 15, minute 59 to 00, and other minutes stay as they are.
        assertEquals("15", Helper.roundOfMinutes("10:14:00"));
        assertEquals("00", Helper.roundOfMinutes("10:59:00"));
        assertEquals("07", Helper.roundOfMinutes("10:07:00"));
        assertEquals("03", Helper.getHourAMPM("15:00:00"));
        assertEquals("12", Helper.getHourAMPM("12:00:00"));
        // Midnight's hour reads "00", while noon reads "12".
        assertEquals("00", Helper.getHourAMPM("00:10:00"));
        assertEquals(-1, Helper.getTime(""));
    }

    @Test
    public void resolutionTiersNeedBothSides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A side short of a tier drops the screen a tier: 2560x1080 lacks QHD height and 1920x1000
        // lacks full HD height.
        int[][] screens = {{3840, 2160}, {2560, 1440}, {2560, 1080}, {1920, 1080}, {1920, 1000}, {1280, 720}};
        String[] tiers = {"UHD", "QHD", "FULL_HD", "FULL_HD", "HD", "HD"};
        for (int i = 0; i < screens.length; i++) {
            // the display runs in the screen's mode, which it lists after a smaller one
            ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w" + screens[i][0] + "dp-h" + screens[i][1] + "dp-mdpi");
            ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                    ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(640).setHeight(480).setRefreshRate(60).build(),
                    ShadowDisplayManager.ModeBuilder.modeBuilder(0).setWidth(screens[i][0]).setHeight(screens[i][1]).setRefreshRate(60).build());
            // The message names the screen size, so a failing case is easy to find.
            assertEquals(screens[i][0] + "x" + screens[i][1], ResolutionStandardDef.valueOf(tiers[i]),
                    new ResolutionStandard().getDisplayDefination(activity));
        }
    }
}
