/*
 * Mostly static helpers shared across screens: time-string conversions built on SimpleDateFormat
 * and Calendar, amount and phone-number formatting, network and Wi-Fi queries, toasts, keyboard
 * hiding and image loading. The time helpers chain together. getHourMinuteInAMPM and getHourAMPM
 * read the hour through getTime(String), and roundOfMinutes reads the minutes through getMinutes.
 * Both of those parse an "HH:mm:ss" string in the default time zone. clearConstants resets the
 * user fields held in Globals.
 */
package com.lorrerel.milan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrerel.milan.R;
import com.lorrerel.milan.dialogs.ProgressDialogCustom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Helper {


    /**
     * Builds the app's custom dialog subtype and hands it back typed as a plain ProgressDialog.
     */
    public static ProgressDialog progressDialog(Context context, String message) {
        return new ProgressDialogCustom(context, message);
    }


    public static void hideSoftKeyboard(Activity activity) {
        // Only the focused view's window token can close the keyboard. With nothing focused there
        // is no token, so the call is skipped.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting. Any exception,
     * including a null service, leaves the result false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean ret = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnectedOrConnecting()) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Minutes are read from characters 3-4, so the input must be "HH:mm..." with two-digit hours.
     * A minute of 59 is rounded up to the next full hour. Example: "13:59:00" becomes 14:00 and
     * prints "02:00 PM", while "23:59:00" becomes hour 24 and prints "12:00 AM".
     */
    public static String getHourMinuteInAMPM(String time) {
        int hour24 = getTime(time);
        int minutes = Integer.parseInt(time.substring(3, 5));
        if (hour24 != 23 && minutes == 59) {
            hour24 = hour24 + 1;
            minutes = 00;
        } else if (hour24 == 23 && minutes == 59) {
            hour24 = 24;
            minutes = 0;
        }

        String format = "";
        // Hour 24 comes only from the 23:59 rounding above and is grouped with the morning hours.
        if (hour24 < 12 || hour24 == 24) {
            format = "AM";
            // midnight is shown as 12 AM
            if (hour24 == 0 || hour24 == 24) hour24 = 12;
        } else {
            format = "PM";
            // 12 stays "12 PM", and 13 to 23 map to 1 to 11.
            if (hour24 > 12) hour24 -= 12;
        }

        return String.format("%02d", hour24) + ":" + String.format("%02d", minutes) + " " + format;

    }


    /**
     * Maps a 0-23 hour to an unpadded 12-hour label, e.g. 0 -> "12 AM", 9 -> "9 AM", 12 -> "12
     * PM", 17 -> "5 PM".
     */
    public static String getAMPM(int hour) {

        if (hour < 12) {
            if (hour == 0)
                return "12" + " AM";
            else
                return hour + " AM";
        } else {
            if (hour == 12)
                return hour + " PM";
            else
                return (hour - 12) + " PM";
        }

    }


    /**
     * The passed view replaces the default toast text layout. The toast is centred vertically and
     * shown for the long duration.
     */
    public static void customToast(Context context, View viewSetContent) {


        Toast toast = new Toast(context);

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(viewSetContent);

        toast.show();
    }


    /**
     * Parses with a caller-chosen pattern and returns {hour of day 0-23, minute}, e.g. "19:45"
     * with "HH:mm" gives {19, 45}.
     */
    public static int[] getTime(String timeDetail, String fromFormat) {

        SimpleDateFormat sourceFormat = new SimpleDateFormat(fromFormat);
        Date dateStart = null;
        try {
            dateStart = sourceFormat.parse(timeDetail);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.getInstance uses the same default time zone the formatter parsed in, so the
        // fields read back the hour and minute that were written.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStart);
        int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        Log.i("Date", "h24: " + hour24hrs);
        int[] time = {hour24hrs, min};

        return time;
    }


    /**
     * Parses "HH:mm:ss" and returns the 0-23 hour, or -1 when the string is empty. Example:
     * "18:30:00" gives 18.
     */
    public static int getTime(String timeDetail) {

        if (timeDetail == null || !timeDetail.isEmpty()) {


            SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm:ss");
            Date dateStart = null;
            try {
                dateStart = sourceFormat.parse(timeDetail);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateStart);
            int hour24hrs = cal.get(Calendar.HOUR_OF_DAY);
            Log.i("Date", "h24: " + hour24hrs);
            return hour24hrs;
        }
        return -1;
    }


    /**
     * Returns a two-digit hour on the 12-hour clock with no AM/PM. 0 stays "00" and 12 stays "12",
     * while "15:10:00" gives "03".
     */
    public static String getHourAMPM(String time) {

        int hour;
        hour = Helper.getTime(time);

        if (hour > 12) {
            hour = hour - 12;
            return "" + String.format("%02d", hour);
        } else {
            return "" + String.format("%02d", hour);
        }

    }

    /**
     * Pushes minutes that sit one short of a quarter mark up to that mark: 14 -> "15", 29 -> "30",
     * 44 -> "45", 59 -> "00". Other values pass through zero-padded. The hour is not touched here.
     */
    public static String roundOfMinutes(String time) {
        int minutes = Helper.getMinutes(time);

        switch (minutes) {
            case 14:
                return "15";

            case 29:
                return "30";

            case 44:
                return "45";

            case 59:
                return "00";

            default:
                return String.format("%02d", minutes);

        }

    }


    /**
     * Formats the calendar's instant with the given pattern in the default locale and time zone.
     */
    public static String getDateFormatCalender(String format, Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Converts a date string from one pattern to another. Returns null when dateValue does not
     * match formatInput, because the ParseException is caught before output is assigned.
     */
    public static String getDateFormat(String dateValue, String formatInput, String formatOutput) {
        SimpleDateFormat input = new SimpleDateFormat(formatInput);
        SimpleDateFormat output = new SimpleDateFormat(formatOutput);
        String dateOutputFormat = null;
        try {
            Date dateOutput = input.parse(dateValue);
            dateOutputFormat = output.format(dateOutput);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateOutputFormat;
    }


    /**
     * Rounds half-up to whole units with grouping separators, e.g. 1234567.5 -> "1,234,568" in an
     * English locale.
     */
    public static String getAmountFormat(Double amount) {
        String amountValue = String.format("%,.0f", amount);
        return amountValue;

    }


    /**
     * Same rounding without separators: 1234.5 -> "1235".
     */
    public static String getAmountFormatSimple(Double amount) {
        return String.format("%.0f", amount);
    }


    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Resets the process-wide user fields in Globals to empty, false and 0, so later readers see
     * no user.
     */
    public static void clearConstants() {
        Globals.userID = "";
        Globals.firstName = "";
        Globals.middleName = "";
        Globals.lastName = "";
        Globals.userMobile = "";
        Globals.emailAddress = "";
        Globals.companyName = "";
        Globals.userVerified = false;
        Globals.subscribeType = 0;
        Globals.userImageUrl = "";
    }

    /**
     * Strips only one leading zero: "0712" -> "712", "00712" -> "0712". addZero below adds a
     * single zero only when none leads.
     */
    public static String removeZero(String mobile) {
        if (mobile.startsWith("0"))
            return mobile.substring(1);
        else
            return mobile;
    }

    public static String addZero(String mobile) {
        if (mobile.startsWith("0")) {
            return mobile;
        } else
            return "0" + mobile;
    }

    /**
     * Treats null, empty, "N/A" and "0" (case-insensitive) alike as absent. The null test must
     * come first so the method calls never run on null.
     */
    public static boolean isNullOrNaOrEmpty(String status) {
        if (status == null || status.equalsIgnoreCase("N/A") || status.isEmpty() || status.equalsIgnoreCase("0"))
            return true;
        return false;
    }

    /**
     * Reads the current Wi-Fi connection info. The service is taken from the application context
     * rather than the passed one.
     */
    public static String macAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = wm.getConnectionInfo().getMacAddress();
        return macAddress;
    }

    public static String wifiIP(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the int address from the connection info into dotted-quad text.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }


    /**
     * Works on times of day in "hh:mm a" form. Formatting and then reparsing the current time
     * drops the date and seconds, so both parsed values fall on the same epoch day and can be
     * subtracted. Only the minute remainder after whole days and hours is returned. Example: at
     * 10:05 AM with endTime "11:20 AM" the difference is 75 minutes, hours is 1, and "15" is
     * returned.
     */
    public static String timeDifference(String endTime) {

        String time24 = "";

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        time24 = sdf.format(new Date());

        Date timeStart = null;
        try {

            timeStart = sdf.parse(time24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date timeEnd = null;
        try {
            timeEnd = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference = timeEnd.getTime() - timeStart.getTime();
        int days = (int) (difference / (1000 * 60 * 60 * 24));
        int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
        int minutes = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
        return "" + minutes;

    }


    /**
     * Buckets the current 0-23 hour: 0-11 is morning, 12-15 is afternoon, and 16 onward is
     * evening.
     */
    public static String getGreetings() {

        Calendar c = Calendar.getInstance();
        int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

        if (timeOfDay >= 0 && timeOfDay < 12) {
            return "Good Morning...";
        } else if (timeOfDay >= 12 && timeOfDay < 16) {
            return "Good Afternoon...";
        } else if (timeOfDay >= 16) {
            return "Good Evening...";
        }
        return "";
    }


    /**
     * Returns the 0-59 minute field of an "HH:mm:ss" string, or -1 for an empty string, e.g.
     * "09:44:10" -> 44.
     */
    public static int getMinutes(String timeDetail) {
        if (timeDetail.isEmpty()) {
            return -1;
        }
        SimpleDateFormat sourceFormat = new SimpleDateFormat("HH:mm:ss");
        Date dateStart = null;
        try {
            dateStart = sourceFormat.parse(timeDetail);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStart);
        int min = cal.get(Calendar.MINUTE);
        Log.i("Date", "minutes: " + min);
        return min;
    }


    /**
     * Returns the minutes from dateCurrent to dateCreated, both "HH:mm:ss", positive when
     * dateCreated is later. Division truncates toward zero: created 10:00:00 against current
     * 09:58:30 is 90 s, which gives 1.
     */
    public static long getDifference(String dateCreated, String dateCurrent) {

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date dateFuture = null;
        Date dateCreated1 = null;

        try {
            dateCreated1 = format.parse(dateCreated);
            dateFuture = format.parse(dateCurrent);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        long diff = (dateCreated1.getTime() - dateFuture.getTime());

        Log.v("dateCreated", dateFuture.getTime() + "");
        Log.v("dateCurrent", dateCreated1.getTime() + "");

        long seconds = diff / 1000;
        long minutes = seconds / 60;

        return minutes;
    }


    /**
     * Writes the bitmap as a full-quality PNG to profile.jpg in the private imageDir directory,
     * replacing any earlier file. It returns the directory path, which is the form
     * loadImageFromStorage takes.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, Context context) {


        ContextWrapper cw = new ContextWrapper(context);
        // app-private directory "app_imageDir"
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Decodes profile.jpg from the given directory. Returns null if the file cannot be opened or
     * decoded, and the try-with-resources closes the stream either way.
     */
    private Bitmap loadImageFromStorage(String path) {
        Bitmap b = null;
        File f = new File(path, "profile.jpg");
        try (FileInputStream in = new FileInputStream(f)) {
            b = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Decodes the base64 text and sets the bitmap, rounded by ImageHelper with a radius argument
     * of 10. This happens only while the view has no drawable, so a repeat call keeps the first
     * image. The rounded background is applied on every call.
     */
    public static void loadImageFromBase64(String base64, ImageView imageView) {

        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        if (imageView.getDrawable() == null)
            imageView.setImageBitmap(ImageHelper.getRoundedCornerBitmap(decodedByte, 10));

        imageView.setBackgroundResource(R.drawable.square_rounded);


    }


    /**
     * Returns only the suffix with a leading space. Hours of 12 and above count as PM.
     */
    public static String isAMOrPM(int hour) {

        if (hour < 12) {
            return " AM";
        } else
            return " PM";
    }
}
