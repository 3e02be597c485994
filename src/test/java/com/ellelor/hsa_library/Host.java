package com.ellelor.hsa_library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part under Robolectric, as the device would do it: starts the manifest's launcher,
 * runs the main looper while the app's background work finishes, starts the activities the app
 * starts, hands their results back to the caller, and reads what the screen shows.
 */
public class Host {
    /**
     * Stack of the screens started, the shown one on top. Covered screens are only paused and
     * stopped, never destroyed, so they can take a result back.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Runs alongside screens, one entry per screen in the same order, so both are always pushed
     * and popped together.
     */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();

    /**
     * Starts the activity the manifest names as launcher, as in a new process: Parse, which keeps
     * its client in static fields, starts uninitialised, and the manifest's normal permissions are
     * granted, as the device does at install.
     */
    public Activity launch() throws Exception {
        // Found by declared name and made accessible so a non-public method can be called too;
        // invoke takes null because the method is static.
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // Granted before the launch so the first activity's checks already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent, null);
    }

    private Activity start(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        // Needs an explicit component; follow() never passes an intent without one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!screens.isEmpty()) {
            // The covered screen stops before the new one is created, as on a device.
            screens.peek().pause().stop();
        }
        // setup() takes the new activity through create, start and resume to visible.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        // A screen not started for a result gets request code -1, so follow() hands nothing back
        // when it finishes.
        requests.push(request == null ? new ShadowActivity.IntentForResult(intent, -1, null) : request);
        return top();
    }

    public Activity top() {
        return screens.peek().get();
    }

    /** Runs the main looper for about the given time, following the app from screen to screen. */
    public void run(long millis) throws Exception {
        // Wall-clock time, not looper time. Each round moves the looper 50 ms and sleeps 20 ms, so
        // run(1000) makes at most about 14 rounds. Even 0 makes one round.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            // A real sleep lets the app's background threads finish and post back to the main
            // looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs what is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void follow() throws ClassNotFoundException {
        Activity top = top();
        // One started activity per round. An intent without a component (an implicit one) is taken
        // and dropped.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            start(started.intent, started);
        } else if (top.isFinishing() && screens.size() > 1) {
            // The finished screen's shadow is kept so its result can be read after the screen is
            // destroyed.
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.IntentForResult request = requests.pop();
            screens.pop().pause().stop().destroy();
            Activity caller = top();
            // Request code below 0: started without asking for a result, so nothing is handed
            // back.
            if (request.requestCode >= 0) {
                // The result arrives before the caller's start and resume, as onActivityResult
                // does on a device.
                shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            screens.peek().start().resume();
        }
    }

    /** The texts of the visible views of the screen and of its showing dialogs. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list keeps dialogs after they are dismissed, so each one is
            // checked.
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Button labels are included, since buttons are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen and its showing dialogs into a PNG file. */
    public void screenshot(String path) throws IOException {
        View root = top().getWindow().getDecorView();
        // Same fixed pixel size as layout().
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // A dialog may take at most 90% of each side (972 x 1728) and is then centred. A
                // 900 px wide dialog is drawn from x = 90.
                window.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height * 9 / 10, View.MeasureSpec.AT_MOST));
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                // Save and restore keep the translation to this dialog only.
                canvas.save();
                canvas.translate((width - window.getMeasuredWidth()) / 2f, (height - window.getMeasuredHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /** Leaves the shown screen and comes back to it, as the home button and the recent-apps list
     *  do; what the system hands the screen on its way back (a permission answer) runs between
     *  its start and its resume. */
    public void leaveAndReturn(Runnable onTheWayBack) {
        // Pause, stop, start: the screen restarts, and the callback runs before resume.
        screens.peek().pause().stop().start();
        onTheWayBack.run();
        screens.peek().resume();
    }

    /** Starts a screen with the Intent the app sends for it, as the device would. */
    public Activity open(Intent intent) throws ClassNotFoundException {
        return start(intent, null);
    }

    /** Lays out the screen and its showing dialogs, then taps the first shown view with this text
     *  (a list row through its list, else the nearest clickable view holding it). */
    public boolean click(String text) {
        // Shown dialogs are searched before the screen under them.
        List<View> roots = new ArrayList<>();
        roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            // Rows of a list only exist as child views once it is laid out.
            layout(root);
            View found = find(root, text);
            // Walks up from the found text; the walk ends at the root, whose parent is not a View.
            // A clickable view is tapped before any list row, so a row that is clickable itself
            // takes its own click.
            for (View v = found; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable()) {
                    return v.performClick();
                }
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        }
        // Reached when no root holds the text, or when nothing above it reacts.
        return false;
    }

    /** Measures and lays out a view tree at the screen's size, as the next frame would. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match of the whole text, not a substring; contentEquals compares characters, so
        // styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth first: the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds or the time is up; tells whether it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each 100 ms run, so one that already holds runs nothing.
        // The last check counts a condition met just as time ran out.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            run(100);
        }
        return done.getAsBoolean();
    }
}
