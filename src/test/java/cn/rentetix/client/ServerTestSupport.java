/*
 * Helpers shared by Robolectric tests. start resets global state and starts a new BackendServer;
 * the other helpers act as the user or the phone (permissions, location, typing, WeChat replies)
 * or wait on the main looper. Every wait goes through waitFor, which pumps the main looper in 20
 * ms steps and fails at once when RxJava has reported an error. Those errors are collected by the
 * handler that start installs, so start must run before any wait. The static server and crash list
 * are shared by every test in the JVM.
 */
package cn.rentetix.client;

import android.os.Looper;

import backend.BackendServer;

import cn.rentetix.client.net.LawyerHttp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on loopback and points the app at it; waits for answers on the main looper. */
public final class ServerTestSupport {

    /**
     * Holds the server from the latest start call, so the next call can stop it first and only one
     * runs at a time.
     */
    public static BackendServer server;

    /** What an answer's callback threw: on a phone the app would stop there. */
    private static final java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static BackendServer start() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Each test is a new start of the app: screens left by earlier tests hear no more events.
        java.lang.reflect.Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied into a new list because unregister removes entries from the same
        // map, which would disturb iteration over its live key set.
        for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
        crashes.clear();
        // RxJava sends errors it cannot deliver to an observer to this global handler. Recording
        // them lets waitFor fail the test with the first one as its cause.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        server = new BackendServer();
        // The address returned by the new server goes into the rentetix.server system property
        // before LawyerHttp is cleared.
        System.setProperty("rentetix.server", server.start(0));
        LawyerHttp.clear();
        return server;
    }

    /** The user allows every permission the app asks for. */
    public static void grantAll() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the app's package info lists as requested, not a fixed
        // set.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The user answers the permission dialogs that the activity's screens wait on, as the system hands it back. */
    public static void answerPermissions(android.app.Activity activity, boolean granted, String... permissions) {
        // Every permission gets the same result, all granted or all denied; a mixed answer needs
        // separate calls.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, granted ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (granted) {
            // On a grant, the shadow application is updated as well, so later permission checks
            // agree with the answer given to the dialog.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        // Every RxPermissions request fragment attached to the activity gets the same answer, and
        // all other fragments are skipped.
        for (android.app.Fragment asking : activity.getFragmentManager().getFragments()) {
            if (asking instanceof com.tbruyelle.rxpermissions2.RxPermissions.RequestFragment) {
                asking.onRequestPermissionsResult(42, permissions, results);
            }
        }
    }

    /** Runs the main looper for the time given. */
    public static void idle(long millis) throws InterruptedException {
        // This reuses waitFor with a time condition, so the looper runs in 20 ms steps and a crash
        // still fails the test. Any duration over ten seconds ends in a timeout: idle(15000)
        // throws "timed out" after about ten seconds.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The phone knows where it is. */
    public static void locate(double latitude, double longitude) {
        // The fix is stamped with the current time, and it only sets the last known GPS location
        // in the shadow LocationManager.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager manager = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
    }

    /** Runs the main looper until condition holds, for at most ten seconds; fails when the app crashes. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only between steps, so each step can run a little past it, and a
        // condition that blocks is never cut off.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Crashes are checked before the timeout, so a crash reports its own cause instead of
            // "timed out". Only the first recorded error is attached.
            if (!crashes.isEmpty()) {
                throw new AssertionError("the app crashed", crashes.get(0));
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeping lets work on other threads move on in real time, while idleFor advances the
            // looper's clock by the same 20 ms and runs the tasks that fall due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Types into the text field of the InputEditTextView with that id. */
    public static void type(android.app.Activity activity, int id, String text) {
        ((cn.rentetix.client.common.view.InputEditTextView) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Waits for the activity to start another and returns that one's class name. */
    public static String started(android.app.Activity activity) throws InterruptedException {
        // peek leaves the intent in place so the wait can poll, and get then takes it. A second
        // call therefore waits for the next activity that starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits for the latest toast to say text. */
    public static void toast(String text) throws InterruptedException {
        // Only the newest toast is compared, so an earlier toast with the same text does not
        // count.
        waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat's answer to a share, as the WeChat app hands it back. */
    public static android.content.Intent weChatAnswer(int errCode) {
        // The given errCode travels in the bundle form of SendMessageToWX.Resp, which is where the
        // receiving code reads WeChat's answer from.
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        resp.errCode = errCode;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        // The checksum below is computed from this content, this sdkVersion and the package name,
        // which the extras also carry. The values must therefore stay in step.
        String content = "weixin://sendresp";
        int sdkVersion = 620823552;
        return new android.content.Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 2)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /** An observer that keeps what it is told. */
    public static class Result<T> implements Observer<T> {
        /**
         * These are atomic references because callbacks may arrive on a thread other than the one
         * calling await.
         */
        public final AtomicReference<T> value = new AtomicReference<>();
        public final AtomicReference<Throwable> error = new AtomicReference<>();

        @Override public void onSubscribe(Disposable d) { }
        /**
         * Only the last value is kept; each onNext overwrites the one before.
         */
        @Override public void onNext(T t) { value.set(t); }
        @Override public void onError(Throwable e) { error.set(e); }
        @Override public void onComplete() { }

        public T await() throws InterruptedException {
            // A stored null cannot be told apart from no value. An observable that completes
            // without emitting anything therefore makes await time out after ten seconds.
            waitFor(() -> value.get() != null || error.get() != null);
            // An error wins even when a value arrived first, and it is rethrown as the cause of an
            // AssertionError.
            if (error.get() != null) {
                throw new AssertionError(error.get());
            }
            return value.get();
        }
    }
}
