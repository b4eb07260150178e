/*
 * Drives the app inside Robolectric from a script of one command a line, keeping its own list of
 * activity controllers as the screen stack. run starts the backend, opens SplashActivity, then for
 * each line calls command, settles the main looper and prints the top screen. settle repeatedly
 * calls follow, which pushes each activity the app started onto the stack, keeps a camera or album
 * request for the photo command, and removes finished activities while handing their results to
 * the screen that waited for them. The find overloads search the current screen's dialog before
 * its window. The stack, the starters map, the pending request and the toast count are shared by
 * these methods, all on the test thread that drives the main looper.
 */
package cn.rentetix.client.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import cn.rentetix.client.ServerTestSupport;
import cn.rentetix.client.splash.SplashActivity;
import cn.rentetix.client.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a phone would for its user. It starts the backend
 * stand-in on a free loopback port, points the app at it, lets Robolectric create the application,
 * launches SplashActivity and reads one command a line from standard input (or the file given):
 * <pre>
 * tap ID|TEXT             tap the showing view with that id name (in the screen's dialog first), or
 *                         else the one showing that text: its nearest clickable view or its list row
 * type ID TEXT            type TEXT into that view (or the first text field inside it)
 * back                    press back
 * swipe                   turn the showing ViewPager on one page
 * open CLASS [KEY=VALUE]  open an activity by class name with string extras (KEY:double=1.5 for a
 *                         number, KEY:CLASS=JSON for an object made from JSON)
 * fragment CLASS          show a fragment in a plain FragmentActivity
 * photo FILE              answer the camera or album request that the app waits for with that image
 * wechat ok|cancel        WeChat's answer to a share
 * png FILE                save a picture of the screen
 * wait [MS]               let answers arrive
 * </pre>
 * After each line it prints the current screen's class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Prefix that name() puts before short class names given in commands.
     */
    private static final String APP = "cn.rentetix.client.";
    /**
     * Screens in the order they were opened; the last entry is the one the user sees, and current,
     * dialog, find and print all read it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Each screen started for a result, with the screen that waits for it. */
    private final java.util.Map<Activity, Activity> starters = new java.util.HashMap<>();
    /** The camera or album request that no screen of the app answers, and the screen that made it. */
    private org.robolectric.shadows.ShadowActivity.IntentForResult request;
    /**
     * Screen that made the pending request; photo delivers the answer to it and then clears
     * request.
     */
    private Activity requester;
    /**
     * Toast count already printed; print shows a toast only when the shadow's count has grown past
     * it.
     */
    private int toasts;

    /**
     * JUnitCore passes no arguments to the test method, so an optional script path travels through
     * the start.input system property; the process exits with 1 when the test fails, after
     * printing each failure's trace.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.input", args[0]);
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        // Port 0 lets start pick a free port; the returned URL is set as a system property before
        // any screen opens.
        String url = server.start(0);
        System.setProperty("rentetix.server", url);
        // The user allows what the app asks for, and the phone knows where it is.
        ServerTestSupport.grantAll();
        ServerTestSupport.locate(31.2304, 121.4737);
        System.out.println("backend stand-in at " + url + "; application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        open(SplashActivity.class, new Intent());
        // The splash screen gets the same 1.5 seconds of looper time as each command, so its
        // delayed work can run before the first print.
        settle(1500);
        print();
        String file = System.getProperty("start.input");
        InputStream in = file != null ? new FileInputStream(file) : System.in;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Blank lines and lines starting with # are skipped; a failing command prints its
        // exception and the loop goes on with the next line.
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // Splits into at most three words, so the last one may hold spaces: "type
                // edit_name hello world" gives [type, edit_name, hello world].
                command(line.split(" ", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // A wait line has already settled in command; settle(0) still runs one 50 ms step and
            // a final idle.
            settle(line.startsWith("wait") ? 0 : 1500);
            print();
        }
        server.stop();
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                // Words 1 and 2 are joined back, so a text with a space can be tapped: "tap Log
                // in" looks for the view showing "Log in".
                tap(words.length > 2 ? words[1] + " " + words[2] : words[1]);
                break;
            case "type": {
                // Finds the view by its id name, then the first EditText at or under it, so the id
                // of a wrapping layout works too.
                EditText edit = (EditText) find(find(words[1], id(words[1])), view -> view instanceof EditText);
                // Without TEXT the field is cleared.
                edit.setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back": {
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    // The key goes to the screen first; when nothing takes it, the system goes back.
                    current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    if (!current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))) {
                        current().onBackPressed();
                    }
                }
                break;
            }
            case "open": {
                Intent intent = new Intent();
                // Words 1 and 2 are joined and split on spaces again: the first is the class, the
                // rest KEY=VALUE pairs, so values cannot hold spaces; "open x.YActivity id=7
                // price:double=1.5" puts the string "7" under id and the double 1.5 under price.
                String[] extras = words.length > 1 ? (words[1] + (words.length > 2 ? " " + words[2] : "")).split(" ") : new String[0];
                for (int i = 1; i < extras.length; i++) {
                    String[] pair = extras[i].split("=", 2);
                    // A pair with no = gets the empty string as its value.
                    String value = pair.length > 1 ? pair[1] : "";
                    String[] key = pair[0].split(":", 2);
                    if (key.length > 1 && key[1].equals("double")) {
                        intent.putExtra(key[0], Double.parseDouble(value));
                    } else if (key.length > 1) {
                        // Any other type after the colon is a class name (short names get APP):
                        // fastjson parses VALUE as JSON into it, and the cast makes a class that
                        // is not Serializable fail with ClassCastException.
                        intent.putExtra(key[0], (java.io.Serializable) com.alibaba.fastjson.JSON.parseObject(value, Class.forName(name(key[1]))));
                    } else {
                        intent.putExtra(pair[0], value);
                    }
                }
                // A screen opened this way has no entry in starters, so no screen receives its
                // result.
                open(Class.forName(name(extras[0])).asSubclass(Activity.class), intent);
                break;
            }
            case "fragment": {
                // newInstance needs a public constructor without arguments.
                Fragment fragment = (Fragment) Class.forName(name(words[1])).newInstance();
                FragmentActivity host = (FragmentActivity) open(FragmentActivity.class, new Intent());
                // commitNow adds the fragment at once, so its views exist before the print that
                // follows.
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
                break;
            }
            case "swipe": {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) find("ViewPager", view -> view instanceof android.support.v4.view.ViewPager);
                // false skips the smooth scroll, so the page has already changed before settle;
                // past the last page ViewPager stays on the last one.
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                break;
            }
            case "photo": {
                // request is set only by follow, for an implicit intent that was started for a
                // result.
                if (request == null) {
                    System.out.println("! no camera or album request");
                    break;
                }
                // The phone's camera answers with the picture itself, its album with the picture's Uri.
                Intent answer = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())
                        ? new Intent().putExtra("data", android.graphics.BitmapFactory.decodeFile(words[1]))
                        : new Intent().setData(android.net.Uri.fromFile(new java.io.File(words[1])));
                // The request's own intent is passed back so receiveResult can match it to its
                // request code.
                shadowOf(requester).receiveResult(request.intent, Activity.RESULT_OK, answer);
                // Cleared, so a second photo command without a new request reports that none is
                // waiting.
                request = null;
                break;
            }
            case "wechat":
                // WXEntryActivity opens like any other screen with the answer built by
                // ServerTestSupport; any word other than ok counts as a cancel.
                open(WXEntryActivity.class, ServerTestSupport.weChatAnswer(
                        words[1].equals("ok") ? com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK : com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL));
                break;
            case "png": {
                View root = current().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // A phone's screen keeps drawing: what starts on the first frame drawn (a cross-fade) has run.
                root.draw(new Canvas(bitmap));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                root.draw(new Canvas(bitmap));
                Dialog dialog = dialog();
                if (dialog != null) {
                    View dialogView = dialog.getWindow().getDecorView();
                    Canvas canvas = new Canvas(bitmap);
                    // The dialog has its own window, so it is drawn over the screen and centred: a
                    // 600-pixel-wide dialog on a 720-pixel-wide screen starts at x 60.
                    canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                }
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words[1]);
                break;
            }
            case "wait":
                // Without a number the wait is 3000 ms.
                settle(words.length > 1 ? Integer.parseInt(words[1]) : 3000);
                break;
            default:
                System.out.println("! unknown command " + words[0]);
        }
    }

    private static String name(String className) {
        // Names starting with cn. or android. stay as they are; "splash.SplashActivity" becomes
        // cn.rentetix.client.splash.SplashActivity.
        return className.startsWith("cn.") || className.startsWith("android.") ? className : APP + className;
    }

    /** Opens a screen over the current one, which pauses and stops under it. */
    private Activity open(Class<? extends Activity> type, Intent intent) {
        // The class set here replaces any component the intent already has.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            // As on a phone, the screen below pauses before the new one is created and stops only
            // once the new one is set up.
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        try {
            controller.setup();
        } catch (RuntimeException e) {
            if (below != null) {
                // When setup throws, the screen below resumes and the stack stays as it was.
                below.resume();
            }
            throw e;
        }
        stack.add(controller);
        if (below != null) {
            below.stop();
        }
        return controller.get();
    }

    private Activity current() {
        // Throws when the stack is empty; print and follow check for that first.
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the given time, following started and finished activities. */
    private void settle(int millis) throws InterruptedException {
        // Takes at least millis of wall time in steps of 50 ms, and the looper clock also moves 50
        // ms a step, so a 1500 ms settle runs at most about 30 steps.
        long end = System.currentTimeMillis() + millis;
        do {
            // The phone's clock moves on with the real one, so delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // A last idle runs what the final step posted without moving the clock, and follow picks
        // up anything that started.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        if (stack.isEmpty()) {
            return;
        }
        // Each call handles at most one start; settle's repeated calls take further starts one
        // step at a time.
        Activity top = current();
        // Each start is listed once for the application and once with its request code, in the same order.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        // A start with no component is implicit, the camera or album; it is kept only when it was
        // made for a result.
        if (next != null && next.getComponent() == null && started != null && started.requestCode >= 0) {
            // The phone's camera or album: the photo command answers it.
            request = started;
            requester = top;
        } else if (next != null && next.getComponent() != null) {
            try {
                // The started screen is opened on the stack with the app's own intent, so its
                // extras reach it.
                Activity opened = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                // Only a real request code makes the opener a starter; a plain start reports a
                // negative code.
                if (started != null && started.requestCode >= 0) {
                    starters.put(opened, top);
                }
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + next.getComponent().getClassName());
            }
        }
        // Walks from the top down, so removing an entry does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                // Only the top screen is resumed, so only it needs a pause before it goes; a
                // screen further down was already paused and stopped by open.
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (wasTop) {
                    gone.pause();
                }
                Activity starter = starters.remove(activity);
                if (starter != null && !starter.isDestroyed()) {
                    // activity.getIntent() is the intent the starter used, because open passed it
                    // through, which lets receiveResult find the request code.
                    shadowOf(starter).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    // The screen below resumes before the finished one stops and is destroyed,
                    // matching the phone's order.
                    stack.get(stack.size() - 1).resume();
                }
                (wasTop ? gone.stop() : gone).destroy();
            }
        }
    }

    private static int id(String name) {
        // Gives 0 when the app has no id of that name, which tap takes as text to look for.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The showing dialog of the current screen, if it has one. */
    private Dialog dialog() {
        // Scans from the last dialog shown back to the first, so the newest one still showing
        // wins; each dialog's context is unwrapped through ContextWrappers to its activity.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context context = shown.get(i).getContext();
            while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && context == current()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View find(String idName, int id) {
        return find(idName, view -> view.getId() == id);
    }

    /** The first showing view that matches, in the current screen's dialog first; one on the screen before one scrolled off it. */
    private View find(String name, java.util.function.Predicate<View> match) {
        // The first pass asks for a visible rectangle on screen; the second takes any shown match,
        // so a view scrolled away is still found.
        View view = find(match.and(v -> v.getGlobalVisibleRect(new android.graphics.Rect())));
        if (view == null) {
            view = find(match);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name);
        }
        return view;
    }

    private View find(java.util.function.Predicate<View> match) {
        Dialog dialog = dialog();
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), match) : null;
        return view != null ? view : find(current().getWindow().getDecorView(), match);
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // A view that is not shown hides its whole subtree; the search is depth first, so a parent
        // matches before its children.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps as a finger would: a named view, or the view with that text, its nearest clickable view or list row. */
    private void tap(String name) {
        // An id name taps the found view itself even when it is not clickable; text walks up to
        // the nearest clickable view.
        int id = id(name);
        View view = id != 0 ? find(name, id)
                : find(name, v -> v instanceof TextView && name.equals(((TextView) v).getText().toString()));
        // Walks from the found view up through its parents; text inside a list row with no
        // clickable view below the list becomes an item click on that row.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (id != 0 || v.isClickable()) {
                // A disabled view is reported instead of clicked, and the walk ends there.
                if (!v.isEnabled()) {
                    System.out.println("! disabled " + name);
                } else {
                    v.performClick();
                }
                return;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        System.out.println("! nothing to tap at " + name);
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("[no screen]");
            return;
        }
        StringBuilder texts = new StringBuilder();
        collect(current().getWindow().getDecorView(), texts);
        System.out.println("[" + current().getClass().getSimpleName() + "]" + texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("[dialog]" + dialogTexts);
        }
        // Only the newest toast is printed, even when several arrived since the last print.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        // Password fields are left out of the printed texts.
        boolean password = view instanceof EditText
                && ((EditText) view).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !password) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
