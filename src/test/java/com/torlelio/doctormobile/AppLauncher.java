/*
 * Runs the app inside Robolectric and drives it from text commands, keeping its own stack of
 * activity controllers in place of the system's task. run() starts the launch intent and reads
 * commands one line at a time; command() turns each into touch, key or text input on the topmost
 * window, preferring a showing dialog. settle() then drains the main looper, starts services and
 * activities the app asked for and pops finished ones, delivering their results. report() prints
 * the newest toast and a view tree and saves a screenshot. The stack, step counter, last toast and
 * open request to another app are the state these steps share.
 */
package com.torlelio.doctormobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Starts the app as its user would, inside Robolectric: the Application named in the manifest,
 * then the manifest's LAUNCHER activity, and lets a person drive it line by line.
 *
 * Not picked up by `mvn test` (the name matches no Surefire include). Run it with run-app.sh:
 * commands come from stdin, or from the file named by -Dapp.script. Every command is followed
 * by letting the main looper (and posted background results) settle; a PNG of the screen is
 * written to -Dapp.shots (default target/screens) after each command.
 *
 * Commands (ID:N = the N-th view with that id): screen | tap ID | hold ID [MS] | tapxy X Y | holdxy X Y MS |
 * drag X1 Y1 X2 Y2 | type ID TEXT | done ID | back | wait MS | photo FILE | pick FILE | shot [NAME] | quit
 * (pick FILE answers the last request made to another app, e.g. the gallery's, with that file, as
 * the other app would; a camera's request gets the file written to its EXTRA_OUTPUT.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceMedia.Microphone.class)
public class AppLauncher {

    /**
     * One stacked activity with the request code it was started with; a negative code means
     * nothing is delivered back when it finishes.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        Entry(ActivityController<? extends Activity> c, int rc) { controller = c; requestCode = rc; }
        Activity activity() { return controller.get(); }
    }

    /**
     * The head is the activity on screen; push, peek and pop all work on that end.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    private Application app;
    private File shots;
    /**
     * Numbers the screenshots so they sort in the order they were taken.
     */
    private int step;
    /**
     * Counts up to give each started service a new start id.
     */
    private int serviceStarts;
    /**
     * Compared by reference, so a toast that is still the latest is printed only once.
     */
    private CharSequence lastToast;
    /**
     * The open request whose intent names no component; set by settle() and answered once by
     * "pick".
     */
    private ShadowActivity.IntentForResult otherApp;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shots = new File(System.getProperty("app.shots", "target/screens"));
        shots.mkdirs();
        System.out.println("application: " + app.getClass().getName());
        // the phone's media player and its gallery, holding two pictures
        DeviceMedia.install();
        // the device's alarms go off when the clock passes their time (wait, hold), starting what they name
        ShadowAlarmManager.setAutoSchedule(true);
        DeviceMedia.addPicture(new File("stubs/server/media/case_5001.png"));
        DeviceMedia.addPicture(new File("stubs/server/media/act_1.png"));
        DeviceMedia.addPicture(new File("stubs/server/media/case_2001_1.png"));
        // The package manager resolves the activity marked as launcher in the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no LAUNCHER activity in the manifest");
        // Started with -1, so when it finishes no result is sent to anything below.
        start(launch, -1);
        settle();
        report("start");

        String script = System.getProperty("app.script");
        // A script file given by property is read instead of the terminal.
        BufferedReader in = new BufferedReader(script != null
                ? new FileReader(script) : new InputStreamReader(System.in));
        System.out.print("> ");
        System.out.flush();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped but still reprint the prompt.
            if (line.isEmpty() || line.startsWith("#")) { System.out.print("> "); System.out.flush(); continue; }
            // Echoes script lines so the output reads like a typed session.
            if (script != null) System.out.println(line);
            // At most three parts, so TEXT in "type ID TEXT" keeps its spaces.
            String[] w = line.split("\\s+", 3);
            try {
                if (!command(w)) break;
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Stops when the last activity has finished, e.g. after "back" on the first screen.
            if (stack.isEmpty()) { System.out.println("(app closed: no activity left)"); break; }
            System.out.print("> ");
            System.out.flush();
        }
        while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            // False ends the read loop in run().
            case "quit": case "exit": return false;
            // Inspection commands return at once, with no settling and no report.
            case "screen": dump(root(), 0); return true;
            case "shot": shot(w.length > 1 ? w[1] : "shot"); return true;
            case "wait":
                // Sleeps in real time for at most 5 s so background threads get going, but moves
                // the looper clock by the full amount: "wait 10000" sleeps 5 s and advances 10 s.
                long ms = Long.parseLong(w[1]);
                Thread.sleep(Math.min(ms, 5000));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                break;
            case "tap": tap(view(w[1])); break;
            case "hold": hold(view(w[1]), w.length > 2 ? Long.parseLong(w[2]) : 0); break;
            // Adding a picture changes no screen, so it skips settle() and report().
            case "photo": DeviceMedia.addPicture(new File(w[1])); System.out.println("(in the gallery: " + w[1] + ")"); return true;
            case "tapxy": tapAt(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
            case "drag": {
                // The split limit leaves "Y1 X2 Y2" in w[2], so the two parts are joined and split
                // again into four numbers.
                String[] xy = (w[1] + " " + w[2]).split("\\s+");
                dragAt(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
                break;
            }
            case "holdxy": {
                // w[2] holds "Y [MS]"; the hold lasts 1000 ms when MS is missing.
                String[] a = w[2].split("\\s+");
                holdAt(Float.parseFloat(w[1]), Float.parseFloat(a[0]), a.length > 1 ? Long.parseLong(a[1]) : 1000);
                break;
            }
            case "pick": {
                if (otherApp == null) throw new IllegalStateException("no request to another app is open");
                // A gallery answers with the file's URI as the result data.
                Intent data = new Intent().setData(android.net.Uri.fromFile(new File(w[1]).getAbsoluteFile()));
                android.net.Uri output = otherApp.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // A camera request names an output URI; the file is copied there and the result
                // carries no data.
                if (output != null) { // a camera writes its picture where it was told to
                    java.nio.file.Files.copy(new File(w[1]).toPath(), DeviceMedia.fileOf(output).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    data = new Intent();
                }
                // onActivityResult is protected, so it is called through reflection on the
                // activity that made the request.
                ReflectionHelpers.callInstanceMethod(Activity.class, top(), "onActivityResult",
                        ClassParameter.from(int.class, otherApp.requestCode),
                        ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
                // Cleared so the same request cannot be answered twice.
                otherApp = null;
                break;
            }
            case "type": {
                View v = view(w[1]);
                v.requestFocus();
                shadowOf(top()).setCurrentFocus(v); // Robolectric's getCurrentFocus() reads this
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "done": ((TextView) view(w[1])).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "back": {
                Dialog d = dialog();
                // A showing dialog takes the back press before the activity does.
                if (d != null) { d.onBackPressed(); break; }
                Activity a = top();
                long t = SystemClock.uptimeMillis();
                // A down and an up 50 ms apart, dispatched like a hardware key press.
                a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                a.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                break;
            }
            default:
                // Unknown commands print the list and skip settling and the report.
                System.out.println("? commands: screen | tap ID | hold ID [MS] | tapxy X Y | holdxy X Y MS | drag X1 Y1 X2 Y2 | type ID TEXT | done ID | back | wait MS | photo FILE | pick FILE | shot [NAME] | quit");
                return true;
        }
        settle();
        // Names the report after the command and its first argument, e.g. "tap-btnLogin".
        if (!stack.isEmpty()) report(w[0] + (w.length > 1 ? "-" + w[1] : ""));
        return true;
    }

    // ---- activity stack, as the system would keep it -------------------------------------

    private void start(Intent intent, int requestCode) throws Exception {
        // An implicit intent names no component and is only logged; "pick" can answer it later.
        if (intent.getComponent() == null) {
            System.out.println("(intent for another app, not followed: " + intent + ")");
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Read before pushing, so it is the activity that was on top until now.
        Entry prev = stack.peek();
        // setup() takes the new activity through creation until it is visible; the one below is
        // paused and stopped after that.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, StandIns.parcelled(intent)).setup();
        if (prev != null) prev.controller.pause().stop();
        stack.push(new Entry(c, requestCode));
        System.out.println("-> " + cls.getSimpleName());
    }

    /** Runs what is posted to the main looper, follows started / finished activities. */
    private void settle() throws Exception {
        // At most 40 rounds, so an app that keeps posting work cannot stall the session.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent service;
            // Each service the app started is created and given one start command with a fresh
            // start id.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, ++serviceStarts);
                System.out.println("-> service " + cls.getSimpleName());
                changed = true;
            }
            ShadowActivity.IntentForResult started;
            // Activities started by the top one are pushed on the stack in turn.
            while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                // Only requests to another app with a request code are kept for "pick".
                if (started.intent.getComponent() == null && started.requestCode >= 0) otherApp = started;
                start(started.intent, started.requestCode);
                changed = true;
            }
            // Each finishing top is popped and destroyed, and the one below comes back to the
            // front.
            while (!stack.isEmpty() && top().isFinishing()) {
                Entry done = stack.pop();
                // Kept so the result code and intent can still be read after the activity is torn
                // down.
                ShadowActivity sa = shadowOf(done.activity());
                done.controller.pause().stop().destroy();
                System.out.println("<- " + done.activity().getClass().getSimpleName() + " finished");
                if (!stack.isEmpty()) {
                    Entry back = stack.peek();
                    // Only an activity started with a request code sends its result back, before
                    // the one below resumes.
                    if (done.requestCode >= 0) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, back.activity(), "onActivityResult",
                                ClassParameter.from(int.class, done.requestCode),
                                ClassParameter.from(int.class, sa.getResultCode()),
                                ClassParameter.from(Intent.class, StandIns.parcelled(sa.getResultIntent())));
                    }
                    // Restart then resume, the order an activity uncovered on a device goes
                    // through.
                    back.controller.restart().resume();
                }
                changed = true;
            }
            // an activity below the top that finished itself (e.g. a login screen that calls
            // finish() after starting the next one) is destroyed right away, as on a device
            for (Entry e : new java.util.ArrayList<>(stack)) {
                if (e != stack.peek() && e.activity().isFinishing()) {
                    stack.remove(e);
                    e.controller.destroy();
                    System.out.println("<- " + e.activity().getClass().getSimpleName() + " finished");
                }
            }
            // No activity left, so there is nothing more to run; run() then ends the session.
            if (stack.isEmpty()) return;
            if (!changed) {
                // A quiet round waits briefly; the method returns once the looper is still idle
                // and at least the fifth round (index 4) has passed.
                Thread.sleep(25); // let background threads post their results
                if (shadowOf(Looper.getMainLooper()).isIdle() && round > 3) return;
            }
        }
    }

    private Activity top() { return stack.peek().activity(); }
    /**
     * Only a dialog that is showing counts; a dismissed one is ignored.
     */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Input and the view dump go to a showing dialog rather than the activity beneath it.
     */
    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    // ---- input ------------------------------------------------------------------------------

    /** ID, or ID:N for the N-th view with that id in the tree (rows of a list), counted from 1. */
    private View view(String idName) {
        String[] parts = idName.split(":");
        Resources res = app.getResources();
        // Looks the name up among the app's ids first, then among the platform's.
        int id = res.getIdentifier(parts[0], "id", app.getPackageName());
        if (id == 0) id = res.getIdentifier(parts[0], "id", "android");
        java.util.List<View> found = new java.util.ArrayList<>();
        // An unknown name leaves the list empty, so the check below throws.
        if (id != 0) collect(root(), id, found);
        // "row:3" picks the third match; a plain id picks the first.
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        if (found.size() < n) throw new IllegalArgumentException("no view with id " + idName + " on screen");
        return found.get(n - 1);
    }

    private void collect(View v, int id, java.util.List<View> found) {
        // Depth-first in child order, so N counts views as they appear in the tree.
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
        }
    }

    private void tap(View v) {
        // Scrolled into view first so the computed centre lies on screen.
        reveal(v);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Taps the centre of the view in window coordinates.
        tapAt(loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f);
    }

    /** Scrolls the view's scrolling parents until the view is on screen, as a user would first. */
    private void reveal(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press: the finger stays down past the long-press timeout (or ms, also in real time), then lifts. */
    private void hold(View v, long ms) throws InterruptedException {
        reveal(v);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Held at least 200 ms past the long-press timeout: with a 500 ms timeout that is 700 ms
        // unless a longer MS was asked for.
        long held = Math.max(ms, android.view.ViewConfiguration.getLongPressTimeout() + 200);
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        Dialog d = dialog();
        // The down goes to a showing dialog, otherwise to the top activity.
        if (d != null) d.dispatchTouchEvent(down); else top().dispatchTouchEvent(down);
        // Real time passes only when MS was given, letting background threads run.
        if (ms > 0) Thread.sleep(ms);
        // Moves the looper clock so the long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
        MotionEvent up = MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0);
        if (d != null) d.dispatchTouchEvent(up); else top().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A finger down and up at window coordinates, dispatched like the system dispatches it. */
    private void tapAt(float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // The finger lifts 80 ms after touching down.
        MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0);
        Dialog d = dialog();
        // A showing dialog receives both events instead of the activity.
        if (d != null) { d.dispatchTouchEvent(down); d.dispatchTouchEvent(up); }
        else { top().dispatchTouchEvent(down); top().dispatchTouchEvent(up); }
        down.recycle();
        up.recycle();
        // a list row's click runs only after its pressed state has shown (AbsListView): let that pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger pressed at (x1, y1), moved in ten steps to (x2, y2) and lifted there. */
    private void dragAt(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Drags always go to the top activity, even while a dialog shows.
        Activity a = top();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 1; i <= 10; i++) {
            // Each step covers a tenth of the way, 30 ms apart: from x 100 to 300 the first move
            // is at 120.
            e = MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
        // Lifts 30 ms after the tenth move, at t + 330.
        e = MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x2, y2, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    private void holdAt(float x, float y, long ms) throws Exception {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        Dialog d = dialog();
        if (d != null) d.dispatchTouchEvent(down); else top().dispatchTouchEvent(down);
        Thread.sleep(ms);
        // Sleeps in real time, then moves the looper clock by the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Reads the clock after it was advanced, so the up carries the full hold time.
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        // The top is only used while the stack still has an entry.
        if (d != null) d.dispatchTouchEvent(up); else if (!stack.isEmpty()) top().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    // ---- output -----------------------------------------------------------------------------

    private void report(String what) throws Exception {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // A toast is printed only when it differs from the last one printed.
        if (toast != null && toast != lastToast) { System.out.println("toast: " + toast); lastToast = toast; }
        Activity a = top();
        // Prints the top activity's class and title, noting when a dialog covers it.
        System.out.println("[" + a.getClass().getSimpleName() + (dialog() != null ? " + dialog" : "") + "] " + a.getTitle());
        dump(root(), 1);
        // Non-alphanumeric characters become underscores: step 3 with "tap-row:2" is saved as
        // "003-tap-row_2".
        shot(String.format("%03d-%s", step++, what.replaceAll("[^A-Za-z0-9_-]", "_")));
    }

    private void dump(View v, int depth) {
        // A view that is not visible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids missing from the resources are left out of the line.
            try { id = "#" + v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException ignored) { }
        }
        String text = "";
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            text = tv.getText().length() > 0 ? " \"" + tv.getText() + "\""
                    : tv.getHint() != null ? " hint=\"" + tv.getHint() + "\"" : "";
        }
        if (v instanceof android.webkit.WebView) text = " url=" + ((android.webkit.WebView) v).getUrl();
        // Views with no id, no text and no click handler are not printed, and their children keep
        // the same indent.
        boolean interesting = !id.isEmpty() || !text.isEmpty() || v.isClickable();
        if (interesting) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text
                    + (v.isClickable() ? " [clickable]" : "") + (v.isEnabled() ? "" : " [disabled]"));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), interesting ? depth + 1 : depth);
        }
    }

    /** The activity's window, and a showing dialog on top of it, drawn into one PNG. */
    private void shot(String name) throws Exception {
        View base = top().getWindow().getDecorView();
        // A window not yet laid out has no size, so no picture is taken.
        if (base.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        base.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Darkens the activity as a dialog's backdrop does, then draws the dialog centred on
            // it.
            c.drawColor(Color.argb(120, 0, 0, 0));
            c.save();
            // Centres the dialog: a 600 px dialog on a 720 px screen starts at 60.
            c.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        File f = new File(shots, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen: " + f.getPath() + ")");
    }
}
