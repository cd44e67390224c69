/*
 * Classifies an Activity's screen as UHD, QHD, FULL_HD or HD by comparing its pixel size against
 * fixed thresholds. getDisplaySize picks a size reader by API level. API 23+ uses the active
 * display mode's physical size, and 17-22 use the real size including system decorations. API 16
 * uses the app-usable size, and earlier versions use the deprecated width and height.
 */
package com.lorrerel.milan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.custom_enums.ResolutionStandardDef;

public class ResolutionStandard {


    public ResolutionStandard() {

    }

    /**
     * The context is cast to Activity, so any other context type throws. Both dimensions must
     * reach a tier's threshold. For example, a 2160x3840 size fails the UHD and QHD width tests
     * and returns FULL_HD.
     */
    public ResolutionStandardDef getDisplayDefination(Context context) {

        Activity activity = (Activity) context;
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = getDisplaySize(display);

        if (size.x >= 3840 && size.y >= 2160) {
            return ResolutionStandardDef.UHD;
        } else if (size.x >= 2560 && size.y >= 1440) {
            return ResolutionStandardDef.QHD;
        } else if (size.x >= 1920 && size.y >= 1080) {
            return ResolutionStandardDef.FULL_HD;
        } else {
            return ResolutionStandardDef.HD;
        }
    }


    /**
     * A fresh Point is filled in place by exactly one of the version-specific readers.
     */
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDisplaySizeV23(display, point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getDisplaySizeV17(display, point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getDisplaySizeV16(display, point);
        } else {
            getDisplaySizeV9(display, point);
        }
        return point;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void getDisplaySizeV17(final Display display, final Point point) {
        display.getRealSize(point);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void getDisplaySizeV16(final Display display, final Point point) {
        display.getSize(point);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void getDisplaySizeV23(final Display display, final Point point) {
        // Uses the active mode. With no supported modes the point stays 0x0, which maps to HD.
        Display.Mode[] modes = display.getSupportedModes();
        if (modes.length > 0) {
            Display.Mode mode = display.getMode();
            point.x = mode.getPhysicalWidth();
            point.y = mode.getPhysicalHeight();
        }
    }


    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV9(final Display display, final Point point) {
        point.x = display.getWidth();
        point.y = display.getHeight();
    }
}
