package com.ixnebex.speedtesttv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.ixnebex.speedtesttv.database.FileService;
import com.ixnebex.speedtesttv.repo.CommonRepository;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.system.NetworkUtils;
import events.EventBusHelper;
import events.SpeedTestStartEvent;
import logfile.LogFileManager;
import standin.StandInServer;
import system.CrashReporter;
import usage.UsageManagerHelper;
import util.StartupManager;

/**
 * Plays the Android system for the app on Robolectric, in real time: runs the activities and
 * services the app starts and stops, keeps a back stack, delivers remote-control keys, and gives
 * the device a wired connection to this machine with the stand-in server as the app's servers.
 */
public final class TvHost implements AutoCloseable {

    final Application app = RuntimeEnvironment.getApplication();
    final StandInServer server;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    TvHost() throws Exception {
        // The last test's singletons and WorkManager are dropped before anything here touches
        // them.
        newProcess();
        // a TV has no touch screen: the remote moves the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        server = StandInServer.start();
        // The server base is set before any app code reads it.
        System.setProperty(NetworkUtils.SERVER_SETTING, server.base());
        // The default is a wired link with internet; tests may replace it with connect.
        connect(NetworkCapabilities.TRANSPORT_ETHERNET, true);
        // Registration lets testStarted follow SpeedTestStartEvent.
        EventBusHelper.INSTANCE.register(this);
    }

    /** Set once a speed test runs: its server list and server selection, and their timers, are done. */
    volatile boolean testStarted;

    @Subscribe
    public void onTestStarted(SpeedTestStartEvent event) {
        testStarted = true;
    }

    /**
     * Each test has its own Application: drops the process-wide instances made for the last one,
     * WorkManager's too (its work cancelled, waited for so that it cannot cancel the next test's work)
     * and FileProvider's roots, and opens the new process's log as the app's start does.
     */
    static void newProcess() throws Exception {
        CommonRepository.Companion.release();
        UsageManagerHelper.Companion.release();
        LogFileManager.Companion.release();
        StartupManager.Companion.release();
        CrashReporter.Companion.release();
        FileService.Companion.release();
        // Work is cancelled and waited for before the instances are dropped, so none of it runs
        // against the next Application.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork().getResult().get();
        // These field names belong to WorkManagerImpl; if they are renamed, this throws
        // NoSuchFieldException.
        for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(instance);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The cached roots were resolved against the previous Application's directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        LogFileManager.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A connection of the given transport (NetworkCapabilities.TRANSPORT_...), with or without internet access. */
    void connect(int transport, boolean internet) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Only the active network's capabilities are replaced.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    Activity launch(Intent intent) throws ClassNotFoundException {
        // The new screen is created, started and resumed, then placed on top of the stack.
        stack.push(Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        return current();
    }

    Activity launch(Class<? extends Activity> screen) throws ClassNotFoundException {
        return launch(new Intent(app, screen));
    }

    Activity current() {
        // This is null before anything has been launched.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app for the given real time. */
    void run(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** Runs the app until the condition holds; false if it did not within the time. */
    boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Real time is used because servers and executors run on real threads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves on by the 20 ms that the sleep below lets pass, so
            // posted delays come due about when they would on a device.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            followServices();
            followActivities();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A key of the remote control, to the dialog on top or else the screen; an arrow nobody handles
     * moves the focus, as the window's view root does.
     */
    void press(int keyCode) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog takes keys only while it shows; otherwise the screen on top gets them.
        Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : current().getWindow();
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key release is always sent, so every press is a complete pair.
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Integer direction = Map.of(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT).get(keyCode);
        View focused = window.getDecorView().findFocus();
        // Only an arrow that no view handled moves the focus.
        if (!handled && direction != null && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /** Runs a blocking call of the app off the main thread, as the app does. */
    static <T> T inBackground(Callable<T> call) throws Exception {
        // This waits at most 30 seconds; a slower call ends in TimeoutException.
        return Executors.newSingleThreadExecutor().submit(call).get(30, TimeUnit.SECONDS);
    }

    boolean isRunning(Class<? extends Service> service) {
        // Running services are keyed by class name.
        return services.containsKey(service.getName());
    }

    private void followServices() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    // A start intent for a service not yet running creates it; later starts reuse
                    // the same instance.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a service that is not running is ignored.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // The keys are copied, since services are removed during the loop.
        for (String name : services.keySet().toArray(new String[0])) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
    }

    private void followActivities() throws InterruptedException {
        if (stack.isEmpty()) {
            return;
        }
        Intent next;
        while ((next = shadowOf(current()).getNextStartedActivity()) != null) {
            // Only the app's own screens are launched; intents for other packages are dropped.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                ActivityController<? extends Activity> below = stack.peek();
                // The order matches the platform: the screen below pauses, the new one resumes,
                // and then the one below stops.
                below.pause();
                try {
                    launch(next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                below.stop();
            }
        }
        // A snapshot is iterated, since finished screens are removed during the loop.
        for (ActivityController<? extends Activity> screen : stack.toArray(new ActivityController[0])) {
            // A screen that is already destroyed is not destroyed again.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                boolean top = screen == stack.peek();
                stack.remove(screen);
                if (top) {
                    screen.pause();
                    if (!stack.isEmpty()) {
                        // The screen below comes back only when the finished one was on top.
                        stack.peek().restart().start().resume();
                    }
                }
                // The finished screen stops only after the new top has resumed, as on a device.
                screen.stop().destroy();
            }
        }
    }

    @Override
    public void close() throws Exception {
        EventBusHelper.INSTANCE.unregister(this);
        while (!stack.isEmpty()) {
            // Screens close from the top down.
            stack.pop().pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // Work posted during teardown runs before the server closes.
        ShadowLooper.idleMainLooper();
        server.close();
        // Singletons are dropped here too, so nothing made during this test reaches the next one.
        newProcess();
    }
}
