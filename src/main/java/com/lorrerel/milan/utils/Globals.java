/*
 * Process-wide mutable statics that any class reads or writes: the display's identity and
 * invitation code, and a user's profile fields.
 */
package com.lorrerel.milan.utils;

public class Globals {
    public static String uniqueID;
    /** The invitation code that the control app gave this display. */
    public static String code;

    public static String userID;
    public static String firstName;
    public static String middleName;
    public static String lastName;
    public static String userMobile;
    public static String emailAddress;
    public static String companyName;
    public static boolean userVerified;
    public static int subscribeType;
    public static String userImageUrl;
}
