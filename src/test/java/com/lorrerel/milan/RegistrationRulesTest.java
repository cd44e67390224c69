/*
 * Checks three rules directly: the text of WebServiceHelper's failure dialog, PermissionGranter's
 * reading of a permission answer and of a granted permission, and that the registration screen
 * ignores an invitation code of a single character. The last test runs its own HttpServer, which
 * answers every path with response_id 0 and, for check_invite_client only, returns a code held in
 * an AtomicReference that the test changes while the screen is polling.
 */
package com.lorrerel.milan;

import static com.lorrerel.milan.Service.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lorrerel.milan.permissions.PermissionGranter;
import com.lorrerel.milan.utils.Constants;
import com.lorrerel.milan.utils.Globals;
import com.lorrerel.milan.webservices.WebServiceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRulesTest {

    @Test
    public void failureMessageShowsTheCodeOnlyWhenThereIsOne() {
        // A plain activity hosts the dialogs, so none of the app's screens need to run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebServiceHelper helper = new WebServiceHelper();

        // A non-zero code is shown before the message.
        helper.handleFailure(activity, 404, "Not Found");
        assertEquals("Error code: 404\nNot Found", message());

        // Code 0 drops both the code and the given message in favour of "Unknown reason".
        helper.handleFailure(activity, 0, "java.net.ConnectException: refused");
        assertEquals("Unknown reason", message());

        // A null message also becomes "Unknown reason", with the code still shown.
        helper.handleFailure(activity, 500, null);
        assertEquals("Error code: 500\nUnknown reason", message());
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void permissionAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionGranter granter = new PermissionGranter();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        assertTrue(granter.isMarshmallow());
        // The answer counts only when the request codes match and the first result is granted.
        assertTrue(granter.isPermissionGrantedByUser(app, 123, granted, 123, null));
        assertFalse("another request's answer", granter.isPermissionGrantedByUser(app, 321, granted, 123, null));
        assertFalse(granter.isPermissionGrantedByUser(app, 123, denied, 123, null));
        // An empty results array, as from a cancelled prompt, is not a grant.
        assertFalse("a cancelled prompt", granter.isPermissionGrantedByUser(app, 123, new int[0], 123, null));

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(granter.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(granter.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void invitationCodeOfOneCharacterIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        AtomicReference<String> code = new AtomicReference<>("7");
        AtomicInteger polls = new AtomicInteger();
        // Port 0 lets the system pick a free port.
        HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        service.createContext("/", exchange -> {
            boolean invite = exchange.getRequestURI().getPath().endsWith("check_invite_client");
            if (invite) polls.incrementAndGet();
            // Every answer carries response_id 0; only the invitation path returns the code as its
            // result, the others return null.
            byte[] body = ("{\"response\":{\"response_id\":0,\"response_desc\":\"ok\"},\"result\":"
                    + (invite ? "\"" + code.get() + "\"" : "null") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        try {
            // Points the app at this server instead of Service's.
            Constants.BASE_URL = "http://localhost:" + service.getAddress().getPort() + "/";
            Robolectric.buildActivity(RegisterYourDeviceActivity.class).setup();

            // Three or more polls with code "7" and no new screen show the one-character code was
            // ignored.
            assertTrue(waitUntil(() -> polls.get() >= 3, 10));
            assertNull(shadowOf(app).getNextStartedActivity());

            // A two-character code is accepted and opens the code screen.
            code.set("12");
            assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
            Service.assertStartedClearingStack(CodeAuthenticationActivity.class);
            assertEquals("12", Globals.code);
        } finally {
            // Stops the server whether or not the assertions passed.
            service.stop(0);
        }
    }
}
