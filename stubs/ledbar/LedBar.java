/*
 * Stand-in for the display panel's LED bar, a device that can't be had here. It logs each change
 * and keeps the last command and state, so a run can read them. The app pairs state 2 (a meeting
 * running) with 161, 3 (a meeting about to start) with 163 and 4 (free) with 162.
 */
package ledbar;

import android.util.Log;

public final class LedBar {
    public static volatile int lastCommand = -1;
    public static volatile int lastState = -1;

    public static void setColor(int command, int state) {
        lastCommand = command;
        lastState = state;
        Log.i("LedBar", "command " + command + ", state " + state);
    }
}
