package com.lorrerel.milan.utils;

public class Constants {
    /** The preferences file and its keys. */
    public static final String PREFNAME = "MeetingRoomDisplay";
    public static final String DISPLAY_KEY = "display_key";
    public static final String UNIQUEID = "unique_id";

    /** Store link of the control app, shown as a QR code on the registration screen. */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.lorrerel.milan.control";

    /** Settings: the booking web service and its QR service, on this machine where the stand-in server listens. */
    public static String BASE_URL = "http://localhost:8089/api/";
    public static String QR_BASE_URL = "http://localhost:8089/";
}
