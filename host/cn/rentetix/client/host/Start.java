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
 * tap ID                  tap the view with that id name (in a dialog, if one is showing)
 * type ID TEXT            type TEXT into that view (or the first text field inside it)
 * back                    press back
 * open CLASS [KEY=VALUE]  open an activity by class name with string extras (KEY:double=1.5 for a number)
 * fragment CLASS          show a fragment in a plain FragmentActivity
 * png FILE                save a picture of the screen
 * wait [MS]               let answers arrive
 * </pre>
 * After each line it prints the current screen's class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final String APP = "cn.rentetix.client.";
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final java.util.Set<Activity> forResult = new java.util.HashSet<>();
    private int toasts;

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
        String url = server.start(0);
        System.setProperty("rentetix.server", url);
        // The user allows what the app asks for, and the phone knows where it is.
        ServerTestSupport.grantAll();
        ServerTestSupport.locate(31.2304, 121.4737);
        System.out.println("backend stand-in at " + url + "; application " + RuntimeEnvironment.getApplication().getClass().getName() + " created");
        try {
            open(Class.forName(APP + "splash.SplashActivity").asSubclass(Activity.class), new Intent());
        } catch (ClassNotFoundException e) {
            System.out.println("SplashActivity is not in the build yet; application and server are running");
        }
        settle(1500);
        print();
        String file = System.getProperty("start.input");
        InputStream in = file != null ? new FileInputStream(file) : System.in;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line.split(" ", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(line.startsWith("wait") ? 0 : 1500);
            print();
        }
        server.stop();
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "tap":
                find(words[1]).performClick();
                break;
            case "type": {
                View view = find(words[1]);
                EditText edit = view instanceof EditText ? (EditText) view : firstEditText(view);
                edit.setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "back":
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    ShadowDialog.getLatestDialog().onBackPressed();
                } else {
                    // The key goes to the screen first; when nothing takes it, the system goes back.
                    current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    if (!current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))) {
                        current().onBackPressed();
                    }
                }
                break;
            case "open": {
                Intent intent = new Intent();
                String[] extras = words.length > 1 ? (words[1] + (words.length > 2 ? " " + words[2] : "")).split(" ") : new String[0];
                for (int i = 1; i < extras.length; i++) {
                    String[] pair = extras[i].split("=", 2);
                    String value = pair.length > 1 ? pair[1] : "";
                    if (pair[0].endsWith(":double")) {
                        intent.putExtra(pair[0].substring(0, pair[0].length() - ":double".length()), Double.parseDouble(value));
                    } else {
                        intent.putExtra(pair[0], value);
                    }
                }
                open(Class.forName(name(extras[0])).asSubclass(Activity.class), intent);
                break;
            }
            case "fragment": {
                Fragment fragment = (Fragment) Class.forName(name(words[1])).newInstance();
                ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
                stack.add(controller);
                FragmentActivity host = controller.get();
                host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
                break;
            }
            case "png": {
                View root = current().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    View dialogView = dialog.getWindow().getDecorView();
                    Canvas canvas = new Canvas(bitmap);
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
                settle(words.length > 1 ? Integer.parseInt(words[1]) : 3000);
                break;
            default:
                System.out.println("! unknown command " + words[0]);
        }
    }

    private static String name(String className) {
        return className.startsWith("cn.") || className.startsWith("android.") ? className : APP + className;
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the given time, following started and finished activities. */
    private void settle(int millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // The phone's clock moves on with the real one, so delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            follow();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        if (stack.isEmpty()) {
            return;
        }
        Activity top = current();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        Intent next = started != null ? started.intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
                stack.add(controller);
                if (started != null && started.requestCode >= 0) {
                    forResult.add(controller.get());
                }
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + next.getComponent().getClassName());
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                if (i > 0 && i == stack.size() && forResult.remove(activity)) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                gone.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return view;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("[no screen]");
            return;
        }
        StringBuilder texts = new StringBuilder();
        collect(current().getWindow().getDecorView(), texts);
        System.out.println("[" + current().getClass().getSimpleName() + "]" + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("[dialog]" + dialogTexts);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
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
