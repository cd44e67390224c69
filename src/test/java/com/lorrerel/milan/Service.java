package com.lorrerel.milan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorrerel.milan.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/** The stand-in booking server on a free port of this machine, with the app pointed at it. */
class Service {
    final HttpServer server;

    /** {server} in the rooms stands for the server's own address, as in a background's URL. */
    Service(String roomsJson) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Constants.QR_BASE_URL = "http://localhost:" + port + "/";
        Constants.BASE_URL = Constants.QR_BASE_URL + "api/";
        File rooms = File.createTempFile("rooms", ".json");
        rooms.deleteOnExit();
        Files.write(rooms.toPath(), roomsJson.replace("{server}", Constants.QR_BASE_URL).getBytes(StandardCharsets.UTF_8));
        server = BookingServer.start(rooms.getPath(), Constants.BASE_URL, Constants.QR_BASE_URL);
    }

    static String sampleRooms() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/bookingserver/rooms.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Registers a display and has the control app invite it; returns its code. */
    String invitedDisplay(String uniqueId) throws IOException {
        post("register_client", "unique_id=" + uniqueId);
        return get("check_invite_client?unique_id=" + uniqueId).replaceAll(".*\"result\":\"(\\d+)\".*", "$1");
    }

    /** Registers, invites and verifies a display as the control app would. */
    void verifiedDisplay(String uniqueId) throws IOException {
        get("verify_display_by_unqiue_id_code?unique_id=" + uniqueId + "&code=" + invitedDisplay(uniqueId));
    }

    String get(String path) throws IOException {
        return read((HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection());
    }

    String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Sets the default time zone so that the wall clock reads hour:minute now; the app's clock and
     * time rules read Calendar, so the screens see that time. Returns the zone it replaced.
     */
    static TimeZone pinClock(int hour, int minute) {
        TimeZone before = TimeZone.getDefault();
        long day = 24 * 3600_000L;
        long offset = Math.floorMod((hour * 60L + minute) * 60_000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Pinned"));
        return before;
    }

    /** Moves the wall clock to hour:minute and lets the screen's clock tick on that minute. */
    static void tickAt(int hour, int minute) throws InterruptedException {
        pinClock(hour, minute);
        waitUntil(() -> false, 1.2);
    }

    /** The next screen that the app started was this one, as a new task that clears the back stack. */
    static void assertStartedClearingStack(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Lets the main looper and its clock run, in real time, until the condition holds or the seconds pass. */
    static boolean waitUntil(BooleanSupplier condition, double seconds) throws InterruptedException {
        for (long steps = Math.round(seconds * 50); steps > 0; steps--, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
