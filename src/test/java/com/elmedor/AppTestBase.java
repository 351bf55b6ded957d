package com.elmedor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.apache.cordova.engine.PageBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Timer;

/**
 * Launches MainActivity as Robolectric does for the app, offline as this machine is, and clears
 * the process-wide state in Globals afterwards, as a new process of the app would start.
 */
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected String dataDir;

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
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

    protected PageBridge page() throws ReflectiveOperationException {
        return new PageBridge(activity);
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
