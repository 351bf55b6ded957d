package com.elmedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.apache.cordova.engine.PageBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start (see README): MainActivity under Robolectric as the Android host. The portal answers
 * on 127.0.0.1:8080; each line "ACTION ARG" read from standard input goes to AHotSpotPlugin
 * through Cordova's bridge as the page's cordova.exec sends it (an ARG starting with "[" is the
 * whole argument list). What the app sends the page, the toasts it shows and what the device
 * stand-ins report in $DEVICE_LOG are printed. A file chooser the app opens is printed with its
 * title, and the next line that is an absolute path is its answer.
 * The run ends at the end of the input.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String END = "\u0000end";

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This machine reaches no internet: the device is shown offline.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PageBridge page = new PageBridge(activity);
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Portal: http://127.0.0.1:8080/  Type ACTION ARG, e.g. get_is_rooted x");
        int toasts = ShadowToast.shownToastCount();
        RandomAccessFile deviceLog = new RandomAccessFile(System.getenv("DEVICE_LOG"), "rw");
        deviceLog.seek(deviceLog.length());
        ShadowActivity host = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = null;
        for (String line = ""; !END.equals(line); ) {
            line = lines.poll(200, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                Thread.sleep(1000);
            } else if (chooser != null && line != null && line.startsWith("/")) {
                host.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(line.trim()))));
                chooser = null;
            } else if (line != null && !line.trim().isEmpty()) {
                String[] words = line.trim().split("\\s+", 2);
                String arg = words.length > 1 ? words[1] : "";
                print(page.exec(words[0], arg.startsWith("[") ? new JSONArray(arg) : new JSONArray().put(arg)));
            }
            shadowOf(Looper.getMainLooper()).idle();
            print(page.poll());
            if (host.peekNextStartedActivityForResult() != null) {
                chooser = host.getNextStartedActivityForResult();
                System.out.println("chooser: " + chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (String report; (report = deviceLog.readLine()) != null; ) {
                System.out.println(report);
            }
        }
        System.exit(0);
    }

    private static void print(List<String> messages) {
        for (String message : messages) {
            System.out.println("page <- " + message);
        }
    }
}
