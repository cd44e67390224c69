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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;

/** The stand-in booking server on a free port of this machine, with the app pointed at it. */
class Service {
    final HttpServer server;

    Service(String roomsJson) throws IOException {
        File rooms = File.createTempFile("rooms", ".json");
        rooms.deleteOnExit();
        Files.write(rooms.toPath(), roomsJson.getBytes(StandardCharsets.UTF_8));
        server = BookingServer.start(rooms.getPath(), "http://localhost:0/api/", "http://localhost:0/");
        Constants.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/api/";
        Constants.QR_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    static String sampleRooms() throws IOException {
        return new String(Files.readAllBytes(new File("stubs/bookingserver/rooms.json").toPath()), StandardCharsets.UTF_8);
    }

    /** Registers, invites and verifies a display as the control app would; returns its code. */
    String verifiedDisplay(String uniqueId) throws IOException {
        post("register_client", "unique_id=" + uniqueId);
        String code = get("check_invite_client?unique_id=" + uniqueId).replaceAll(".*\"result\":\"(\\d+)\".*", "$1");
        get("verify_display_by_unqiue_id_code?unique_id=" + uniqueId + "&code=" + code);
        return code;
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
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    void stop() {
        server.stop(0);
    }

    /** The next screen that the app started was this one, as a new task that clears the back stack. */
    static void assertStartedClearingStack(Class<?> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** Lets the main looper run, in real time, until the condition holds or the seconds pass. */
    static boolean waitUntil(BooleanSupplier condition, double seconds) throws InterruptedException {
        for (long steps = Math.round(seconds * 50); steps > 0; steps--, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }
}
