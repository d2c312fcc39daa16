package com.ixnebex.speedtesttv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start command (README: tools/start.sh): starts the stand-in server and the app from its TV
 * launcher entry, then plays the remote control typed on standard input (up, down, left, right,
 * enter, back; quit or end of input stops). It presses nothing by itself; it prints each screen and
 * dialog shown with its texts, saves each screen to target/screenshots/, and prints the figures as
 * they change. The device is on Wi-Fi, and the app's traffic over loopback is fed to the network
 * stats, so the data-usage screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Only these words press a key. Any other line is ignored.
     */
    private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP,
            "down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
            "right", KeyEvent.KEYCODE_DPAD_RIGHT, "enter", KeyEvent.KEYCODE_DPAD_CENTER, "back", KeyEvent.KEYCODE_BACK);

    @Test
    public void launch() throws Exception {
        BlockingQueue<String> keys = new LinkedBlockingQueue<>();
        // Reads stdin off the test thread. "quit" is always queued at end of input or on a read
        // error, so the loop ends.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    keys.add(line.trim());
                }
            } catch (Exception ignored) {
                // no input
            }
            keys.add("quit");
        });
        // Daemon, so a readLine still blocked does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        try (TvHost host = new TvHost()) {
            // the TV's link is Wi-Fi here: the traffic the app moves (over loopback) is its Wi-Fi usage
            host.connect(NetworkCapabilities.TRANSPORT_WIFI, true);
            // Baseline counters, so only traffic after this point is fed to the network stats.
            long[] traffic = {TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()};
            System.out.println("Stand-in server: " + host.server.base());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setPackage(host.app.getPackageName());
            // The app's TV launcher entry. A missing entry gives null here and fails on the next
            // line.
            ResolveInfo entry = host.app.getPackageManager().resolveActivity(launcher, 0);
            host.launch(launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
            Activity shown = null;
            Dialog dialog = null;
            String figures = "";
            // Takes a key only when one is queued. Otherwise the key is "", so the app keeps
            // running and the output keeps refreshing without blocking on input.
            for (String key = ""; !key.equals("quit"); key = keys.isEmpty() ? "" : keys.take()) {
                if (KEYS.containsKey(key)) {
                    System.out.println("Key: " + key);
                    host.press(KEYS.get(key));
                }
                if (host.current() != shown) {
                    shown = host.current();
                    System.out.println("Screen shown: " + shown.getClass().getSimpleName());
                    // Lets the new screen settle and lay out before it is drawn. The bitmap in
                    // save needs a non-zero size.
                    host.run(1500);
                    save(shown.getWindow(), shown.getClass().getSimpleName());
                }
                host.run(200);
                long[] moved = {TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()};
                // Only the bytes moved since the last turn are recorded, at the current time. The
                // baseline then moves so nothing is counted twice.
                if (moved[0] > traffic[0] || moved[1] > traffic[1]) {
                    ShadowNetstatsServiceManager.addWifiUsage(host.app.getApplicationInfo().uid,
                            System.currentTimeMillis(), moved[0] - traffic[0], moved[1] - traffic[1]);
                    traffic = moved;
                }
                Dialog latest = ShadowDialog.getLatestDialog();
                // Each dialog is printed and saved once while it shows. It is cleared when hidden,
                // so showing it again reports it again.
                if (latest != null && latest.isShowing() && latest != dialog) {
                    System.out.println("Dialog shown: " + texts(latest.getWindow().getDecorView()));
                    host.run(1500);
                    save(latest.getWindow(), shown.getClass().getSimpleName() + "-dialog");
                }
                dialog = latest != null && latest.isShowing() ? latest : null;
                String now = texts(shown.getWindow().getDecorView());
                // Prints the texts only when they change.
                if (!now.equals(figures)) {
                    figures = now;
                    System.out.println("Texts: " + figures);
                }
            }
        }
    }

    /** The texts of the visible text views, in layout order. */
    private static String texts(View view) {
        // Hidden views, whether invisible or gone, and everything under them add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void save(Window window, String name) throws Exception {
        View root = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name + ".png");
        // The mkdirs result is ignored. An existing folder is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getPath());
    }
}
