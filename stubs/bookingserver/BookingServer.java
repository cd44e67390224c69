/*
 * Stand-in for the room-booking web service, and for the control app's side of inviting a
 * display, which can't be had here. A plain JDK HTTP server: it reads the rooms and their bookings
 * from a JSON file, keeps the displays that register and their invitation codes in memory, and
 * answers every call as ObjectResponse JSON computed from that state. It also serves the QR
 * service (a PNG made with ZXing) and the placeholder room backgrounds in stubs/bookingserver/images.
 * It listens where Constants points the app.
 *
 * Run: java -cp <classes and dependencies> bookingserver.BookingServer [rooms.json]
 */
package bookingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrerel.milan.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class BookingServer {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final File IMAGES = new File("stubs/bookingserver/images");

    /** A display's invitation: the room it was offered, its code, and whether the code came back. */
    private static class Invitation {
        JsonObject room;
        String code;
        boolean verified;
    }

    private final JsonArray rooms;
    private final String apiPath;
    private final String qrPath;
    private final Map<String, JsonObject> displays = new LinkedHashMap<>();
    private final Map<String, Invitation> invitations = new HashMap<>();
    private final Random random = new Random();
    private final String startedAt = new SimpleDateFormat(DATE_FORMAT).format(new Date());

    private BookingServer(JsonArray rooms, String apiPath, String qrPath) {
        this.rooms = rooms;
        this.apiPath = apiPath;
        this.qrPath = qrPath;
    }

    public static void main(String[] args) throws IOException {
        String rooms = args.length > 0 ? args[0] : "stubs/bookingserver/rooms.json";
        start(rooms, Constants.BASE_URL, Constants.QR_BASE_URL);
        System.out.println("Booking stand-in listening on " + Constants.BASE_URL + " with " + rooms);
    }

    /** Listens on the host and port of baseUrl; the QR service sits under qrBaseUrl's path. */
    public static HttpServer start(String roomsFile, String baseUrl, String qrBaseUrl) throws IOException {
        JsonArray rooms = JsonParser.parseString(new String(Files.readAllBytes(new File(roomsFile).toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        URI base = URI.create(baseUrl);
        BookingServer state = new BookingServer(rooms, base.getPath(), URI.create(qrBaseUrl).getPath() + "qrcode/api/values");
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException, WriterException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        if (path.equals(apiPath + "register_client")) {
            reply(exchange, register(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        } else if (path.equals(apiPath + "check_invite_client")) {
            reply(exchange, checkInvite(query.get("unique_id")));
        } else if (path.equals(apiPath + "verify_display_by_unqiue_id_code")) {
            reply(exchange, verify(query.get("unique_id"), query.get("code")));
        } else if (path.equals(apiPath + "get_display_time_v1")) {
            reply(exchange, displayTime(query.get("unique_id"), query.get("date")));
        } else if (path.equals(qrPath)) {
            send(exchange, "text/plain", qrDataUrl(query.get("data"), Integer.parseInt(query.get("w")),
                    Integer.parseInt(query.get("h"))).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/") && new File(IMAGES, path.substring(8)).isFile()) {
            send(exchange, "image/png", Files.readAllBytes(new File(IMAGES, path.substring(8)).toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private JsonObject register(Map<String, String> form) {
        String uniqueId = form.getOrDefault("unique_id", "");
        if (uniqueId.isEmpty()) return response(1, "unique_id is required", null);
        if (displays.containsKey(uniqueId)) return response(2, "Display already registered", displays.get(uniqueId));
        JsonObject display = new JsonObject();
        display.addProperty("active", true);
        display.addProperty("display_id", String.valueOf(displays.size() + 1));
        for (String field : new String[]{"display_name", "imei", "ip", "mac_address", "make", "model", "os",
                "store_id", "unique_id", "version"}) {
            display.addProperty(field, form.getOrDefault(field, ""));
        }
        displays.put(uniqueId, display);
        return response(0, "Display registered", display);
    }

    /** Plays the control app: invites a registered display to the next room not yet taken. */
    private JsonObject checkInvite(String uniqueId) {
        if (uniqueId == null || !displays.containsKey(uniqueId)) return response(1, "Display not registered", null);
        Invitation invitation = invitations.get(uniqueId);
        if (invitation == null) {
            JsonObject room = freeRoom();
            if (room == null) return response(1, "No room is free to invite this display to", null);
            invitation = new Invitation();
            invitation.room = room;
            invitation.code = String.valueOf(1000 + random.nextInt(9000));
            invitations.put(uniqueId, invitation);
        }
        return response(0, "Invited to " + name(invitation.room), invitation.code);
    }

    private JsonObject freeRoom() {
        for (JsonElement room : rooms) {
            boolean taken = invitations.values().stream().anyMatch(invitation -> invitation.room == room);
            if (!taken) return room.getAsJsonObject();
        }
        return null;
    }

    private JsonObject verify(String uniqueId, String code) {
        Invitation invitation = uniqueId == null ? null : invitations.get(uniqueId);
        if (invitation == null || !invitation.code.equals(code)) return response(1, "Wrong code", null);
        invitation.verified = true;
        return response(0, "Display verified", name(invitation.room));
    }

    private JsonObject displayTime(String uniqueId, String date) {
        Invitation invitation = uniqueId == null ? null : invitations.get(uniqueId);
        if (invitation == null || !invitation.verified) return response(3, "Display not verified", null);
        JsonObject room = invitation.room;
        JsonArray meetings = new JsonArray();
        for (JsonElement element : room.getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            // a booking without day_date is offered on every date
            if (booking.has("day_date") && !booking.get("day_date").getAsString().startsWith(date)) continue;
            JsonObject meeting = booking.deepCopy();
            meeting.addProperty("day_date", date + "T00:00:00.000");
            if (!meeting.has("created_at")) meeting.addProperty("created_at", startedAt);
            meetings.add(meeting);
        }
        JsonObject result = new JsonObject();
        result.addProperty("show_code", room.has("show_code") && room.get("show_code").getAsBoolean());
        result.addProperty("display_name", name(room));
        result.addProperty("background", room.has("background") ? room.get("background").getAsString() : "");
        result.add("list_of_meetings", meetings);
        return response(meetings.size() > 0 ? 0 : 2, name(room), result);
    }

    /** The QR service's answer: a data URL of a w x h PNG. */
    private static String qrDataUrl(String data, int w, int h) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static String name(JsonObject room) {
        return room.get("display_name").getAsString();
    }

    private static JsonObject response(int id, String description, Object result) {
        JsonObject status = new JsonObject();
        status.addProperty("response_id", id);
        status.addProperty("response_desc", description);
        JsonObject reply = new JsonObject();
        reply.add("response", status);
        reply.add("result", new Gson().toJsonTree(result));
        return reply;
    }

    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
