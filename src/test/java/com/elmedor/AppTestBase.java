package com.elmedor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.apache.cordova.engine.PageBridge;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * Launches MainActivity as Robolectric does for the app, offline as this machine is, and clears
 * the process-wide state in Globals afterwards, as a new process of the app would start.
 */
public abstract class AppTestBase {
    protected MainActivity activity;
    protected String dataDir;
    private PageBridge page;
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dataDir = activity.getApplicationInfo().dataDir;
        // Tests run the install timer's task themselves, so it cannot start in another test.
        Field installTimer = MainActivity.class.getDeclaredField("installTimer");
        installTimer.setAccessible(true);
        ((Timer) installTimer.get(activity)).cancel();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @After
    public void endProcess() throws Exception {
        // A new process has no timer of the last one running.
        if (AHotSpotPlugin.cwv != null) {
            Field apTimer = AHotSpotPlugin.class.getDeclaredField("apTimer");
            apTimer.setAccessible(true);
            ((Timer) apTimer.get(AHotSpotPlugin.cwv.getPluginManager().getPlugin("AHotSpotPlugin"))).cancel();
        }
        if (Globals.server != null) {
            Globals.server.stop();
        }
        Globals.server = null;
        Globals.ADB = null;
        Globals.wifiApManager = null;
        Globals.wifiManager = null;
        Globals.hslogin_ = "";
        Globals.DB_exists = false;
        Globals._non_root_started = false;
        Globals.install_timer_started = false;
        Globals.ap_timer_started = false;
        Globals.ap_timer_pause = true;
    }

    /** The page's cordova.exec(ok, fail, "AHotSpotPlugin", action, args); keeps what the page got. */
    protected List<String> exec(String action, Object... args) throws Exception {
        if (page == null) {
            page = new PageBridge(activity);
        }
        List<String> got = page.exec(action, new JSONArray(Arrays.asList(args)));
        seen.addAll(got);
        return got;
    }

    /** Waits up to 30 s for the page to get a message starting with the given text. */
    protected String await(String start) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            seen.addAll(page.poll());
            for (String message : seen) {
                if (message.startsWith(start)) {
                    seen.remove(message);
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the page got no " + start + " but " + seen);
    }

    protected static String run(String command) throws Exception {
        Process process = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
        try (InputStream in = process.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8);
    }

    protected static String get(String url) throws Exception {
        return post(url, null);
    }

    /** A GET, or a form POST when the body is given. */
    protected static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
