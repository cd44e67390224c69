package com.lorrerel.milan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ledbar.LedBar;

/**
 * Runs the app as its users do, with Robolectric as the host: it does the host's part (the
 * application, Picasso's provider, the permission answers, the launcher activity, and starting
 * and finishing activities), then reads standard input a line at a time. A view's id name taps
 * that view in the foreground window (`slotView 3`: the third one shown); `wait N` lets N seconds
 * pass with the main looper running; `network off` and `network on` take the device off its
 * network and back; `start AvailableBookingActivity` starts that activity by an intent, as
 * `am start` would.
 * After each line it prints the foreground activity, any dialog showing and the visible texts.
 * Started by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private NetworkInfo network;
    private int toasts;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // frames come as the clock moves in `wait`, as on a screen, not all at once
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        print("started " + top().get().getClass().getSimpleName());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("wait")) {
                for (long steps = Math.round(Double.parseDouble(line.substring(4).trim()) * 20); steps > 0; steps--) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    host();
                }
            } else if (line.startsWith("start ")) {
                app.startActivity(new Intent().setClassName(app, getClass().getPackage().getName() + "." + line.substring(6).trim())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (line.startsWith("network")) {
                network(line.endsWith("on"));
            } else {
                tap(line);
            }
            shadowOf(Looper.getMainLooper()).idle();
            host();
            print(line);
        }
        for (ActivityController<? extends Activity> controller : stack) controller.pause().stop().destroy();
    }

    /** Takes the device off its network or puts it back, and tells the app as Android does. */
    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the activities the app asked for and ends those that finished. */
    private void host() throws ClassNotFoundException {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            boolean clear = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (clear) {
                    end(controller);
                } else if (controller == top() && !controller.get().isFinishing()) {
                    controller.pause().stop();
                }
            }
            start(next);
            shadowOf(Looper.getMainLooper()).idle();
            print("started " + top().get().getClass().getSimpleName());
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                boolean wasTop = controller == top();
                end(controller);
                if (wasTop && top() != null) top().restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private void end(ActivityController<? extends Activity> controller) {
        stack.remove(controller);
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The newest dialog showing over the foreground activity. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && top() != null && owner == top().get()) return dialog;
        }
        return null;
    }

    /** Taps the n-th shown view with that id name (the first without n), as a finger would: the
     *  nearest clickable view around it takes the tap. */
    private void tap(String line) {
        String[] words = line.split("\\s+");
        int id = app.getResources().getIdentifier(words[0], "id", app.getPackageName());
        int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
        Dialog dialog = dialog();
        View window = dialog != null ? dialog.getWindow().getDecorView() : top() == null ? null : top().get().getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        if (id != 0 && window != null) shown(window, id, found);
        if (found.size() < n) {
            System.out.println("no view " + line + " in the foreground window");
            return;
        }
        View view = found.get(n - 1);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private void shown(View view, int id, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    private void print(String step) {
        System.out.println("== " + step);
        System.out.println("activity: " + (top() == null ? "none" : top().get().getClass().getSimpleName()));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            System.out.println("  " + String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
        }
        if (top() != null) {
            System.out.println("  " + String.join(" | ", texts(top().get().getWindow().getDecorView(), new ArrayList<>())));
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        System.out.println("LED: " + LedBar.lastCommand + ", " + LedBar.lastState);
    }

    /** Texts of the views shown, and the ids of images that hold a picture. */
    private List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            out.add("[" + app.getResources().getResourceEntryName(view.getId()) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
