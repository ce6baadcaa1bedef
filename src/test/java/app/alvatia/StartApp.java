/*
 * Keeps its own back stack of ActivityControllers together with the request code of each entry.
 * After every step, rest() runs the main looper until follow() has found nothing new for two
 * seconds; follow() turns started intents into new entries and finished activities into results
 * for the entry below. Screen reading goes through views(), which collects the top activity's
 * showing dialogs and its window and skips views hidden behind a full-size clickable sibling;
 * find(), click:"Text" and print() all work on that list. Intents meant for other apps are kept in
 * outside so that the allow and pick: steps can answer them, and the preferences are loaded before
 * the first activity starts and written back at the end.
 */
package app.alvatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.alvatia.ui.activities.SplashActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test: launches SplashActivity under Robolectric against the API server
 * named by -Dalvatia.api.url, follows the app's own navigation until it rests and prints the screen
 * it reached with the texts on it. The stored preferences persist in -Dalvatia.state between runs,
 * so a second run is a later start. -Dalvatia.link opens a link instead of the launcher, and
 * -Dalvatia.steps runs user actions, separated by ";": click:ID or click:ID#N (the N-th such view),
 * click:"Text", text:ID=VALUE, check:ID, scroll:ID, page:ID=N (turns a ViewPager to page N), back,
 * wait:MS, print, allow (grants the last permission prompt), pick:FILE (answers the last camera or
 * gallery request with that picture), push:TITLE|TEXT|PIEID (delivers a message to the messaging
 * service as the host does and prints the notification shown).
 * -Dalvatia.start=NAME starts that activity of app.alvatia.ui.activities by its intent instead (the
 * link's, if given).
 * Run by the README's start command; surefire leaves it out of the test run.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    /**
     * The last started intent that no activity of the app resolves, such as a permission prompt or
     * a chooser; allow and pick: answer this one, so it must have been seen before they run.
     */
    private Intent outside;

    /**
     * Works in parallel with requestCodes: index i holds an activity and the request code it was
     * started with, or -1 when it was not started for a result, and the last entry is the top
     * screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Snackbar messages the app showed since the last print, and the text views already taken. */
    private final List<String> messages = new ArrayList<>();
    /**
     * A weak set of snackbar text views already counted, so a snackbar seen during many rest()
     * passes is taken only once.
     */
    private final java.util.Set<View> shownMessages = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The state file defaults to target/app-state.properties.
        File state = new File(System.getProperty("alvatia.state", "target/app-state.properties"));
        restore(state);
        // The device id comes from the hash of the state file's path, so later runs with the same
        // file show the same device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-" + Integer.toHexString(state.getAbsolutePath().hashCode()));
        String link = System.getProperty("alvatia.link", "");
        Intent first;
        if (link.isEmpty()) {
            first = new Intent(app, SplashActivity.class);
        } else {
            // A link starts the activity whose BROWSABLE filter resolves it.
            first = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo info = app.getPackageManager().resolveActivity(first, 0);
            first.setComponent(new ComponentName(app, info.activityInfo.name));
        }
        String start = System.getProperty("alvatia.start", "");
        if (!start.isEmpty()) {
            // Replaces only the component, so the link's action and data still reach the named
            // activity.
            first.setComponent(new ComponentName(app, "app.alvatia.ui.activities." + start));
        }
        // -1 because the first screen is not started for a result.
        open(first, -1);
        rest();
        // Empty steps are skipped, and once the stack is empty (the app has closed) the remaining
        // steps are ignored.
        for (String step : System.getProperty("alvatia.steps", "").split(";")) {
            if (!step.trim().isEmpty() && !stack.isEmpty()) {
                System.out.println("> " + step.trim());
                perform(step.trim());
                rest();
            }
        }
        print();
        save(state);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        // The class comes from the component name; setup() runs the activity through create, start
        // and resume before it is pushed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Runs the main looper, the clock and the network until nothing new happens for two seconds. */
    private void rest() throws Exception {
        // Each pass advances the looper by 100 ms of simulated time and sleeps 50 ms of real time
        // for network threads. The two-second quiet window starts over whenever follow() changes
        // something, so a chain of screens that open each other keeps rest() running until the
        // last one stays.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            if (follow()) {
                quietSince = System.currentTimeMillis();
            }
            if (!stack.isEmpty()) {
                // Messages are read only from the top screen.
                takeMessages(top().getWindow().getDecorView());
            }
        }
    }

    /** Starts what the app asked to start and closes what it finished; true if anything changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        // Walks from the top down, so removing index i leaves the indices still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            // isDestroyed skips entries that an earlier pass has already torn down.
            if (activity.isFinishing() && !activity.isDestroyed()) {
                ActivityController<? extends Activity> done = stack.remove(i);
                int code = requestCodes.remove(i);
                // Only an entry started for a result, and one that has an entry beneath it, sends
                // its result code and intent to that lower entry.
                if (code >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                done.pause().stop().destroy();
                // The entry below is restarted only when the removed entry was the top; removing a
                // finished middle entry leaves the top as it is.
                if (i > 0 && i == stack.size()) {
                    stack.get(i - 1).restart().resume();
                }
                changed = true;
            }
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            int code = -1;
            if (!stack.isEmpty()) {
                // A start for a result is also recorded on the starting activity's shadow. When it
                // is the same Intent instance, its request code is taken and the record is
                // consumed so that it cannot match again.
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                        shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    code = forResult.requestCode;
                    shadowOf(top()).getNextStartedActivityForResult();
                }
            }
            ComponentName component = next.getComponent();
            if (component == null) {
                // An implicit intent is resolved, but it becomes an entry only when the target
                // activity belongs to the app's own package.
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                    component = new ComponentName(app, info.activityInfo.name);
                    next.setComponent(component);
                }
            }
            if (component == null) {
                System.out.println("(opened outside the app: " + describe(next) + ")");
                outside = next;
                continue;
            }
            // With CLEAR_TASK every existing entry is finished now and removed during the next
            // follow() pass.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            // The old top is paused and stopped unless it is already finishing; a finishing top is
            // torn down by its own removal.
            if (!stack.isEmpty() && !top().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            // Keeps draining, so several intents started in one pass stack up in order.
            open(next, code);
        }
        return changed;
    }

    /** Keeps the text of each snackbar (layout_snackbar's snackbar_text) that shows under view. */
    private void takeMessages(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // add() returns false for a view already taken, so each snackbar's text is recorded once.
        if (view.getId() == R.id.snackbar_text && view instanceof TextView && shownMessages.add(view)) {
            messages.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                takeMessages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String describe(Intent intent) {
        // A chooser is described by the intent it wraps, so a share shows its send action and
        // extras.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "chooser for " + describe(target);
        }
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() + " " : "")
                + (intent.getExtras() != null ? intent.getExtras().toString() : "");
    }

    private void perform(String step) throws Exception {
        Activity activity = top();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("allow")) {
            // Grants every requested name and replies with results that are all 0
            // (PERMISSION_GRANTED), delivered to the top activity.
            String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
            String[] asked = outside.getStringArrayExtra(names);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            shadowOf(activity).receiveResult(outside, Activity.RESULT_OK, new Intent().putExtra(names, asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
        } else if (step.startsWith("pick:")) {
            // A request with EXTRA_OUTPUT is a capture into a file: the picture is copied to that
            // file's name and the result carries no data. Without EXTRA_OUTPUT the result's data
            // is the picture's file URI, as with a gallery pick.
            File picture = new File(step.substring(5));
            Uri output = outside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                // the app's FileProvider maps external_files to the external storage root
                java.nio.file.Files.copy(picture.toPath(), new File(android.os.Environment.getExternalStorageDirectory(),
                        output.getLastPathSegment()).toPath());
                shadowOf(activity).receiveResult(outside, Activity.RESULT_OK, null);
            } else {
                shadowOf(activity).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            }
        } else if (step.startsWith("push:")) {
            // A limit of -1 keeps empty trailing fields, so "T|B|" still gives three parts: m[0]
            // goes to main_title, m[1] to the body and m[2] to "title".
            String[] m = step.substring(5).split("\\|", -1);
            android.os.Bundle b = new android.os.Bundle();
            b.putString("gcm.notification.e", "1");
            b.putString("gcm.notification.body", m[1]);
            b.putString("main_title", m[0]);
            b.putString("title", m[2]);
            // Builds the messaging service and calls onMessageReceived directly, without going
            // through the platform's delivery.
            Robolectric.setupService(app.alvatia.fcm.MyFirebaseMessagingService.class)
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(b));
            // Prints every notification posted so far, not only the new one, with the component
            // and extras that a tap would start.
            for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("(notification on channel " + n.getChannelId() + ": " + n.extras.get("android.title")
                        + " / " + n.extras.get("android.text") + "; tap opens " + tap.getComponent().getShortClassName()
                        + " " + tap.getExtras() + ")");
            }
        } else if (step.equals("print")) {
            print();
        } else if (step.startsWith("wait:")) {
            // Each rest() lasts at least two seconds, so wait:500 still takes about two seconds.
            long end = System.currentTimeMillis() + Long.parseLong(step.substring(5));
            while (System.currentTimeMillis() < end) {
                rest();
            }
        } else if (step.startsWith("click:\"")) {
            // Strips `click:"` and the closing quote; the first match in views() order wins, so a
            // dialog's text is found before the screen's.
            String text = step.substring(7, step.length() - 1);
            for (View v : views()) {
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                    v.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("no view shows " + text);
        } else {
            // The general form is action:target, with an optional =value that the text and page
            // actions read.
            String action = step.substring(0, step.indexOf(':'));
            String target = step.substring(step.indexOf(':') + 1);
            String value = null;
            if (target.contains("=")) {
                value = target.substring(target.indexOf('=') + 1);
                target = target.substring(0, target.indexOf('='));
            }
            View view = find(target);
            switch (action) {
                case "click": view.performClick(); break;
                case "check": ((CompoundButton) view).toggle(); break;
                case "text": ((TextView) view).setText(value); break;
                // A very large offset scrolls the list to its end in one call.
                case "scroll": ((RecyclerView) view).scrollBy(0, 100000); break;
                case "page": ((androidx.viewpager.widget.ViewPager) view).setCurrentItem(Integer.parseInt(value)); break;
                default: throw new IllegalArgumentException(step);
            }
        }
    }

    private View find(String target) {
        // #N selects the N-th match in views() order, counting from 0, so click:btn#1 is the
        // second btn; without #, the first match is taken.
        int nth = 0;
        if (target.contains("#")) {
            nth = Integer.parseInt(target.substring(target.indexOf('#') + 1));
            target = target.substring(0, target.indexOf('#'));
        }
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        for (View v : views()) {
            // nth is decremented only for views with the matching id, and the view is returned
            // when the count was 0 before the decrement.
            if (v.getId() == id && nth-- == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + target + " on screen");
    }

    /** Views on screen, those of the top screen's showing dialogs first, the latest first. */
    private List<View> views() {
        List<View> out = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the latest back, so the newest dialog's views come first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            Context context = dialog.getContext();
            // Unwraps ContextWrappers until it reaches the top activity, so only dialogs that
            // belong to that activity are read.
            while (context != top() && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        collect(top().getWindow().getDecorView(), out);
        return out;
    }

    /** Visible views in drawing order, leaving out those under a later clickable sibling that fills the
     * parent within its padding (a fragment on top) unless raised above it. */
    private void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            // Scans the children from the last one down to index 1 for the topmost visible
            // clickable child that fills the padded area, with the height allowed to be 1 px
            // short; index 0 never counts as a cover, and first stays 0 when no child covers.
            int first = 0;
            for (int i = group.getChildCount() - 1; i > 0 && first == 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.isClickable()
                        && child.getWidth() >= group.getWidth() - group.getPaddingLeft() - group.getPaddingRight()
                        && child.getHeight() >= group.getHeight() - group.getPaddingTop() - group.getPaddingBottom() - 1) {
                    first = i;
                }
            }
            // Children before the cover are kept only when their z is above the cover's. With a
            // 1080x1920 group and a clickable 1080x1919 child at index 2, first is 2 and children
            // 0 and 1 are skipped unless raised; with first at 0 every child is kept.
            float coverZ = group.getChildAt(first).getZ();
            for (int i = 0; i < group.getChildCount(); i++) {
                if (i >= first || group.getChildAt(i).getZ() > coverZ) {
                    collect(group.getChildAt(i), out);
                }
            }
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("The app closed" + (outside != null ? ", after opening outside: " + describe(outside) : ""));
            return;
        }
        Activity activity = top();
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            // Lists each visible support fragment after the activity name.
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    screen.append(" / ").append(f.getClass().getSimpleName());
                }
            }
        }
        System.out.println(screen);
        for (View v : views()) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                // Views without an id print an empty label.
                String id = v.getId() > 0 ? idName(v.getId()) : "";
                String text = ((TextView) v).getText().toString().replace('\n', ' ');
                // Newlines are flattened and texts longer than 100 characters are cut, so each
                // view prints on one line.
                if (text.length() > 100) {
                    text = text.substring(0, 100) + "...";
                }
                System.out.println("  " + id + (v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [x]" : "") + ": " + text);
            }
        }
        // Prints the latest toast shown, which may be one that earlier prints have already shown.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String message : messages) {
            System.out.println("  message: " + message);
        }
        // Clearing the list means each snackbar message is printed only once.
        messages.clear();
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            // Falls back to "#" plus the number when the id has no resource entry name, as with
            // generated ids.
            return "#" + id;
        }
    }

    /** The app's preference files ("UserDetail" holds the tokens, "app" the first-launch flag). */
    private static final String[] PREFS = {"UserDetail", "app"};

    private void restore(File file) throws Exception {
        if (!file.exists()) {
            return;
        }
        // Each key is "file/key"; a value starting with "b:" becomes a boolean, and any other
        // value loses its two-character prefix and becomes a string.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        for (String name : PREFS) {
            SharedPreferences.Editor editor = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith(name + "/")) {
                    String value = p.getProperty(key);
                    String k = key.substring(name.length() + 1);
                    if (value.startsWith("b:")) {
                        editor.putBoolean(k, Boolean.parseBoolean(value.substring(2)));
                    } else {
                        editor.putString(k, value.substring(2));
                    }
                }
            }
            // commit() writes synchronously, so the first activity already reads the restored
            // values.
            editor.commit();
        }
    }

    private void save(File file) throws Exception {
        Properties p = new Properties();
        for (String name : PREFS) {
            for (Map.Entry<String, ?> e : app.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
                // Booleans get the "b:" prefix and every other value gets "s:" with its string
                // form, so a string "abc" under UserDetail is saved as UserDetail/key=s:abc.
                p.setProperty(name + "/" + e.getKey(), (e.getValue() instanceof Boolean ? "b:" : "s:") + e.getValue());
            }
        }
        // Creates the parent directory, so a first run can write to a path that does not exist
        // yet.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, "the app's stored preferences");
        }
    }
}
