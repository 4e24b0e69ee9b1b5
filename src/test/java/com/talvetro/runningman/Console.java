/*
 * Runs as a JUnit test under Robolectric but reads commands from standard input until input ends
 * or :quit arrives, starting the in-process SdkServer first. A line beginning with ":" goes to
 * screen; any other line goes to call, which finds a public method by name and argument count and
 * invokes it by reflection. Any exception is printed and the loop goes on. After every line, pump
 * drives the main looper, launches the activities the app asked for, returns results when they
 * finish, and prints new dialogs, toasts and notifications through report. stack holds the
 * launched activities with game at the bottom, and callers links each for-result launch to its
 * requester.
 */
package com.talvetro.runningman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Unity's part at a console: one game call per line ("method arg ..."), invoked on the
 * SkyNetPluginActivity; the app's Unity messages, dialogs, toasts, notifications and started
 * activities are printed. Lines starting with ":" work the screen (":help").
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
    private SkyNetPluginActivity game;
    private final List<Activity> stack = new ArrayList<Activity>();
    /**
     * Dialogs already printed, so report prints each dialog once.
     */
    private final Set<Dialog> seenDialogs = new HashSet<Dialog>();
    /**
     * Number of toasts shown when report last looked; output appears only when the count rises
     * above it.
     */
    private int seenToasts;
    /**
     * Notifications already printed, keyed by post time plus text.
     */
    private final Set<String> seenNotifications = new HashSet<String>();

    @Test
    public void run() throws Exception {
        sdkserver.SdkServer.start();
        // game is built once and is passed as the Context argument of every game call.
        game = Robolectric.buildActivity(SkyNetPluginActivity.class).setup().get();
        stack.add(game);
        System.out.println("RunningMan console. Game calls: method arg ... (e.g. initSkyNetSDK key secret RunningMan true),"
                + " DSTrack.method arg ... for DSTrack's statics (the activity is passed as their Context); :help for more.");
        // Reads UTF-8 so that non-ASCII arguments reach the game intact.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and # comments are skipped without an echo.
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals(":quit")) break;
            System.out.println("> " + line);
            try {
                if (line.startsWith(":")) screen(line);
                else call(line);
            } catch (Throwable e) {
                // Reflection wraps whatever the game method threw, so the underlying cause is
                // printed instead.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Each line gets 1.5 s of running time, so asynchronous work such as server answers
            // and dialogs can show before the next line is read.
            pump(1500);
        }
        pump(500);
    }

    private void call(String line) throws Exception {
        // Splits off the method name; split parses the rest, so quoted arguments keep their
        // spaces.
        String[] parts = line.split("\\s+", 2);
        List<String> args = parts.length > 1 ? split(parts[1]) : new ArrayList<String>();
        Class<?> target = SkyNetPluginActivity.class;
        String name = parts[0];
        // A dotted name such as DSTrack.track selects a class in com.talvetro.runningman and a
        // method on it.
        if (name.contains(".")) {
            target = Class.forName("com.talvetro.runningman." + name.substring(0, name.indexOf('.')));
            name = name.substring(name.indexOf('.') + 1);
        }
        for (Method m : target.getMethods()) {
            // Context parameters are filled with game rather than typed, so they do not count; a
            // method taking (Context, String) matches a line with one argument.
            int contexts = 0;
            for (Class<?> t : m.getParameterTypes()) if (Context.class.isAssignableFrom(t)) contexts++;
            // Overloads are told apart only by this count; the first fitting method that
            // getMethods returns is used.
            if (!m.getName().equals(name) || m.getParameterCount() != args.size() + contexts) continue;
            Object[] values = new Object[m.getParameterCount()];
            for (int i = 0, a = 0; i < values.length; i++) {
                Class<?> t = m.getParameterTypes()[i];
                // a advances only past typed parameters, so the words fill the non-Context slots
                // in order.
                values[i] = Context.class.isAssignableFrom(t) ? game : convert(args.get(a++), t);
            }
            // Static methods are invoked with a null receiver; any other method is invoked on
            // game.
            Object result = m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : game, values);
            if (m.getReturnType() != void.class) {
                // byte[] results print as their length, anything else through String.valueOf, so a
                // null result prints as null.
                System.out.println("= " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : String.valueOf(result)));
            }
            return;
        }
        System.out.println("! no game call " + parts[0] + " with " + args.size() + " arguments");
    }

    /** Words; "double quotes" keep spaces. */
    private static List<String> split(String text) {
        List<String> out = new ArrayList<String>();
        // Group 1 is a quoted run without its quotes and group 2 a bare word: a "b c" d gives [a,
        // b c, d]. An unclosed quote falls back to words, so the quote character stays in the
        // word.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (m.find()) out.add(m.group(1) != null ? m.group(1) : m.group(2));
        return out;
    }

    /** @path gives a file's bytes; a JSON object gives a map; a,b,c gives a String[]. */
    private static Object convert(String text, Class<?> type) throws Exception {
        // Only these parameter types can be filled from text; any other type, like unparsable
        // text, throws, and run prints the error.
        if (type == String.class) return text;
        if (type == int.class) return Integer.parseInt(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        // The @ is optional; the rest is a path, and a relative path resolves against the working
        // directory.
        if (type == byte[].class) return Files.readAllBytes(Paths.get(text.startsWith("@") ? text.substring(1) : text));
        // String.split keeps empty parts in the middle but drops trailing ones: "a,,b," gives [a,
        // , b].
        if (type == String[].class) return text.split(",");
        if (type == LinkedHashMap.class) {
            JSONObject json = new JSONObject(text);
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // Copies the top-level keys in the order the JSONObject iterates them; nested objects
            // stay JSONObject values.
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, json.get(k));
            }
            return map;
        }
        throw new IllegalArgumentException("cannot pass " + type.getSimpleName());
    }

    private Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the end of the shown list, skipping dismissed dialogs, so the newest one
        // still showing wins.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        // Depth-first with the parent before its children, so the first match found is the first
        // in tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    private void screen(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        // Looked up once per command; the commands that need a dialog throw when none is showing.
        Dialog dialog = latestDialog();
        switch (parts[0]) {
            case ":help":
                System.out.println(":dialog  show the dialog on top\n:press TEXT  press its button (or ok / cancel)\n"
                        + ":type TEXT  type into its text field\n:back  the back key on the top activity\n"
                        + ":fire  fire the scheduled alarms now (local notifications)\n:sms ok|fail  the sent result of the last SMS\n"
                        + ":wait MS  let the app run\n:quit");
                break;
            case ":dialog":
                if (dialog == null) System.out.println("(no dialog)");
                else print(dialog);
                break;
            case ":press": {
                if (dialog == null) throw new IllegalStateException("no dialog");
                // ok and cancel map to the AlertDialog's positive and negative buttons whatever
                // their labels; any other text must equal a visible Button's text.
                if (dialog instanceof AlertDialog && (arg.equals("ok") || arg.equals("cancel"))) {
                    ((AlertDialog) dialog).getButton(arg.equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
                    break;
                }
                List<View> all = new ArrayList<View>();
                views(dialog.getWindow().getDecorView(), all);
                for (View v : all) {
                    if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(arg)) {
                        v.performClick();
                        return;
                    }
                }
                throw new IllegalArgumentException("no button " + arg);
            }
            case ":type": {
                if (dialog == null) throw new IllegalStateException("no dialog");
                List<View> all = new ArrayList<View>();
                views(dialog.getWindow().getDecorView(), all);
                for (View v : all) {
                    // Fills the first empty EditText, so repeated :type commands fill the fields
                    // in order.
                    if (v instanceof EditText && ((EditText) v).getText().length() == 0) {
                        ((EditText) v).setText(arg);
                        return;
                    }
                }
                throw new IllegalArgumentException("no empty text field");
            }
            case ":back":
                // Back goes to the top of stack; pump removes that activity later if this finishes
                // it.
                stack.get(stack.size() - 1).onBackPressed();
                break;
            case ":fire": {
                AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
                // Iterates a copy because cancel changes the scheduled list; each alarm fires once
                // and is then cancelled.
                for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowOf(alarms).getScheduledAlarms())) {
                    a.operation.send();
                    alarms.cancel(a.operation);
                }
                break;
            }
            case ":sms": {
                org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
                if (sms == null) throw new IllegalStateException("no SMS sent");
                System.out.println("[sms] to " + sms.getDestinationAddress() + ": " + sms.getText());
                // Any argument other than fail reports RESULT_OK; fail sends result code 1.
                sms.getSentIntent().send(RuntimeEnvironment.getApplication(), arg.equals("fail") ? 1 : Activity.RESULT_OK, null);
                break;
            }
            case ":wait":
                pump(Long.parseLong(arg));
                break;
            default:
                System.out.println("! unknown " + parts[0] + " (:help)");
        }
    }

    private void print(Dialog dialog) {
        List<View> all = new ArrayList<View>();
        views(dialog.getWindow().getDecorView(), all);
        StringBuilder sb = new StringBuilder("[dialog]");
        if (dialog instanceof AlertDialog) {
            CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
            CharSequence msg = shadowOf((AlertDialog) dialog).getMessage();
            if (title != null && title.length() > 0) sb.append(" ").append(title).append(" |");
            if (msg != null) sb.append(" ").append(msg);
        }
        for (View v : all) {
            if (!(v instanceof TextView) || !v.isShown()) continue;
            String text = ((TextView) v).getText().toString();
            // An empty field shows its hint instead of its text.
            if (v instanceof EditText) sb.append(" [field: ").append(text.isEmpty() ? ((EditText) v).getHint() : text).append("]");
            else if (v instanceof Button) sb.append(" [").append(text).append("]");
            else if (!text.isEmpty() && !(dialog instanceof AlertDialog && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) sb.append(" ").append(text);
        }
        System.out.println(sb);
    }

    /** Runs the main looper for a while: starts the activities the app asks for and prints what shows. */
    private void pump(long millis) throws Exception {
        // A wall-clock budget: with the 20 ms sleep at most about 75 passes fit into 1500 ms, and
        // each pass also advances the looper by 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Activity top = stack.get(stack.size() - 1);
            // Only one started intent is taken per pass, so a burst of starts is spread over
            // several passes.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(top).peekNextStartedActivityForResult();
                // The same Intent object means top called startActivityForResult, so its request
                // code is kept; -1 marks a plain start.
                boolean forResult = request != null && request.intent == next;
                // Consumes the for-result record so it cannot match a later intent.
                if (forResult) shadowOf(top).getNextStartedActivityForResult();
                start(top, next, forResult ? request.requestCode : -1);
            }
            // Walks downward so removals keep the remaining indexes valid; index 0, the game, is
            // never removed.
            for (int i = stack.size() - 1; i > 0; i--) {
                Activity a = stack.get(i);
                if (a.isFinishing()) {
                    stack.remove(i);
                    System.out.println("[activity finished] " + a.getClass().getSimpleName());
                    Object[] caller = callers.remove(a);
                    if (caller != null) {
                        // Hands the finished activity's result code and data to its caller
                        // together with the original request intent.
                        shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                }
            }
            report();
            Thread.sleep(20);
        }
    }

    /** Activities started for a result: the caller and the request. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<Activity, Object[]>();

    private void start(Activity from, Intent intent, int requestCode) {
        // An intent without a component is only printed, since nothing here resolves implicit
        // intents.
        if (intent.getComponent() == null) {
            System.out.println("[intent] " + intent + " (no app here handles it)");
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("[activity] " + cls.getSimpleName());
            // Built with the intent and fully set up, then pushed, so later starts are taken as
            // coming from it.
            Activity started = Robolectric.buildActivity(cls, intent).setup().get();
            stack.add(started);
            // Only for-result launches get a caller entry, so only they send a result back when
            // they finish.
            if (requestCode >= 0) callers.put(started, new Object[]{from, intent});
        } catch (Exception e) {
            // If the activity cannot be built, the intent is dropped and printed with the error
            // and its first stack frame.
            System.out.println("[intent] " + intent + " (" + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : "") + ")");
        }
    }

    private void report() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && seenDialogs.add(d)) print(d);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only the latest toast's text is available, so several toasts in one pass print as a
        // single line.
        if (toasts.size() > seenToasts) {
            seenToasts = toasts.size();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // A notification posted again with the same time and text prints only once.
            if (seenNotifications.add(n.when + text)) System.out.println("[notification] " + text);
        }
        synchronized (UnityPlayer.messages) {
            // Cleared on every pass while holding the list's monitor, so the list does not grow
            // over the session.
            UnityPlayer.messages.clear();
        }
    }
}
