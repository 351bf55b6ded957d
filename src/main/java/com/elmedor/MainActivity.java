/*
 * Starts the app's Cordova activity and fills the shared state in Globals that the rest of the app
 * reads: the login and welcome page texts, the Wi-Fi managers, the database helper and the HTTP
 * server, each created at most once per process. On a first run with no database file, it adds a
 * launcher shortcut and seeds default users, price plans and whitelist hosts. It then makes sure
 * exe/ipt.txt exists with content. The screen is held on by a wake lock that onDestroy releases.
 * MessageBeforeInstall and InstallIfNeed share one test: act when exe/ver is missing or the
 * bundled ver resource is newer by versionCompare.
 */
package com.elmedor;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.whitebyte.wifihotspotutils.WifiApManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class MainActivity extends CordovaActivity {
    /**
     * Each activity instance gets its own task and timer; onCreate schedules the task only if
     * Globals.install_timer_started is not already set.
     */
    private InstallTimerTask installTask = new InstallTimerTask();
    private Timer installTimer = new Timer();
    /**
     * Static handles let static code, such as the install helpers below, reach the running
     * activity.
     */
    static MainActivity activity;
    static CordovaActivity activity2;
    static CordovaWebView webView;
    /**
     * Acquired in onCreate and released in onDestroy, so the two calls must stay paired.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the static references are in place while Cordova starts up.
        activity = this;
        activity2 = this;
        super.onCreate(savedInstanceState);
        // MessageBeforeInstall and InstallIfNeed build every path and resource read from this
        // stored context, so it must be set before they run.
        Globals.app_ctx = this.cordovaInterface.getActivity().getApplicationContext();
        Globals.app_activity = this;

        // The page texts are read only while hslogin_ is still empty, so a recreated activity in
        // the same process reuses the loaded copies.
        if (Globals.hslogin_.equals("")) {
            Globals.hslogin_ = Globals.readTextResource(R.raw.hslogin, this);
            Globals.hswelcome_ = Globals.readTextResource(R.raw.hswelcome, this);
            Globals.index_ = Globals.loadAssetTextAsString(this, "index.html");
        }
        if (Globals.wifiApManager == null) {
            Globals.wifiApManager = new WifiApManager(this);
        }


        if (Globals.wifiManager == null) {
            Globals.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }


        if (Globals.ADB == null) {
            Globals.ADB = new ElmedorDB(this);
        }
        // The captive portal on port 8080, started once per process like the objects above.
        if (Globals.server == null) {
            Globals.server = new Globals.MyHTTPD();
            try {
                Globals.server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any one of the three database file names is enough to set DB_exists; nothing here sets
        // it back to false.
        File db = new File(this.getApplicationInfo().dataDir + "/databases/ElmedorDB");
        if (db.exists()) {
            Globals.DB_exists = true;
        }
        db = new File(this.getApplicationInfo().dataDir + "/databases/ElmedorDB.db");
        if (db.exists()) {
            Globals.DB_exists = true;
        }
        db = new File(this.getApplicationInfo().dataDir + "/databases/ElmedorDB.db3");
        if (db.exists()) {
            Globals.DB_exists = true;
        }


        // Seeding runs only when none of the three files was found, so restarts don't add
        // duplicate users, plans or whitelist entries.
        if (!Globals.DB_exists) {
            createShortcut();
            // The expiry is the current epoch second plus 2500000 (about 29 days). safeLongToInt
            // throws instead of wrapping if the sum passes Integer.MAX_VALUE.
            Globals.ADB.addUser(new User("USER1", "123", "", "", "", 60, 700, 3600, 3564822856l, safeLongToInt((System.currentTimeMillis() / 1000) + 2500000), 0, -1));
            Globals.ADB.addUser(new User("USER2", "123", "", "", "", 50, 512, 3600, 1130485760l, safeLongToInt((System.currentTimeMillis() / 1000) + 2500000), 0, -1));
            Globals.ADB.addUser(new User("USER3", "123", "", "", "", 30, 400, 3600, 1095216660l, safeLongToInt((System.currentTimeMillis() / 1000) + 2500000), 0, -1));

            // Unlike the three users above, these entries pass -1 in the three fields where those
            // users get 3600, a large long and a computed expiry.
            Globals.ADB.addUser(new User("UNLIMITED", "123", "", "", "", 50, 512, -1, -1L, -1, 0, -1));
            Globals.ADB.addUser(new User("FACEBOOK", "", "", "", "", 50, 512, -1, -1L, -1, 0, -1));
            // String _name, double _price, int _time, long _quota, int _upload, int _download, int _expire;

            Globals.ADB.addPrice_Plans(new Price_Plans("15 Minutes Test", 2, 900, -1, 20, 20, 1));

            // Read in the order of the field comment above: price 5, 3600 seconds, quota -1,
            // upload 64, download 128, expire 1.
            Globals.ADB.addPrice_Plans(new Price_Plans("1 Hour Surf at 1 Mbit", 5, 3600, -1, 64, 128, 1));

            Globals.ADB.addPrice_Plans(new Price_Plans("5 Hours and 1GB Data Transfer for 1 Week", 10, 18000, 1073741824, 50, 50, 7));
            // Entries with "-" as the address are keyed by host name alone; the entries further
            // down pair a host with a fixed IPv4 address.
            Globals.ADB.addWhiteList(new WhiteList("-", "www.facebook.com"));
            Globals.ADB.addWhiteList(new WhiteList("-", "web.facebook.com"));
            Globals.ADB.addWhiteList(new WhiteList("-", "connect.facebook.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "s-static.ak.facebook.com"));
            Globals.ADB.addWhiteList(new WhiteList("-", "static.xx.fbcdn.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "static.ak.facebook.com"));
            Globals.ADB.addWhiteList(new WhiteList("-", "external-vie1-1.xx.fbcdn.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "akamaihd.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "facebook.com"));
            Globals.ADB.addWhiteList(new WhiteList("-", "facebook.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "fbcdn.net"));
            Globals.ADB.addWhiteList(new WhiteList("-", "graph.facebook.com"));

            Globals.ADB.addWhiteList(new WhiteList("108.161.188.209", "code.jquery.com"));
            Globals.ADB.addWhiteList(new WhiteList("108.161.187.43", "code.jquery.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.194.43.111", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.194.43.119", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.194.43.120", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.194.43.127", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("134.170.99.247", "urs.microsoft.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.0.84.98", "api.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.0.92.23", "api.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.0.88.98", "api.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("66.211.169.66", "paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("66.211.169.3", "paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("23.55.226.234", "www.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("216.113.188.89", "paypalobjects.com"));
            Globals.ADB.addWhiteList(new WhiteList("2.21.90.85", "www.paypalobjects.com"));
            Globals.ADB.addWhiteList(new WhiteList("216.58.208.102", "paypalssl.doubleclick.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.205", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.206", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.207", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.17", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.18", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.139.19", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.117.29.38", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.138.193", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.138.195", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("66.235.138.194", "paypal.112.2o7.net"));
            Globals.ADB.addWhiteList(new WhiteList("2.21.96.167", "securepics.ebaystatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("23.55.229.124", "mobile.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("173.0.82.77", "sandbox.paypal.com"));
            Globals.ADB.addWhiteList(new WhiteList("94.31.29.230", "code.jquery.com"));
            Globals.ADB.addWhiteList(new WhiteList("94.31.29.53", "code.jquery.com"));
            Globals.ADB.addWhiteList(new WhiteList("69.58.181.89", "verisign.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.50", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.34", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.39", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.59", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.25", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.40", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.55", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.24", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.49", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.45", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.44", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.54", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.20", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.35", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.30", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("5.22.190.29", "gstatic.com"));
            Globals.ADB.addWhiteList(new WhiteList("157.55.233.123", "urs.microsoft.com"));


            // The default rules file is written and then made readable and writable by everyone
            // through su; the same pair of calls repeats below.
            AHotSpotPlugin.SaveDefIpt();
            AHotSpotPlugin.executeCommandViaSu(Globals.app_ctx, "-c", "chmod 666 " + Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
        }
        // Called on every start, after any first-run seeding.
        Globals.ADB.CreateBench();
        // ipt.txt is rewritten if it is missing or shorter than 20 bytes, so an empty or cut-off
        // file is replaced with the defaults.
        File f = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
        if (!f.exists()) {
            AHotSpotPlugin.SaveDefIpt();
            AHotSpotPlugin.executeCommandViaSu(Globals.app_ctx, "-c", "chmod 666 " + Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
        } else if (f.length() < 20) {
            AHotSpotPlugin.SaveDefIpt();
            AHotSpotPlugin.executeCommandViaSu(Globals.app_ctx, "-c", "chmod 666 " + Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator + "ipt.txt");
        }
        // The window flag keeps the screen on while the activity is visible. The dim wake lock
        // keeps it on beyond that until onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        this.mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        this.mWakeLock.acquire();
        // The root check comes first because the update warning below is shown only with root
        // access.
        Globals._rooted = RootTools.isAccessGiven();
        try {
            // A failure here is only logged, and startup carries on.
            AHotSpotPlugin.setTempDir();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            if (Globals._rooted)
                MessageBeforeInstall();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Globals.install_timer_started)
            this.installTimer.schedule(installTask, 10000, 60000);
        // If the permission is missing, the settings screen is opened, but the start page below
        // still loads.
        if (!AHotSpotPlugin.checkSystemWritePermission()) {
            AHotSpotPlugin.openAndroidPermissionsMenu();
        }
        super.loadUrl(Config.getStartUrl());
    }

    @Override
    public void onDestroy() {
        // The lock is released before Cordova tears down the activity.
        this.mWakeLock.release();
        super.onDestroy();
    }

    /**
     * Compares two version strings.
     *
     * @param str1 a string of ordinal numbers separated by decimal points.
     * @param str2 a string of ordinal numbers separated by decimal points.
     * @return The result is a negative integer if str1 is _numerically_ less
     * than str2.
     * <p/>
     * The result is a positive integer if str1 is _numerically_ greater
     * than str2.
     * <p/>
     * The result is zero if the strings are _numerically_ equal.
     */
    private static int versionCompare(String str1, String str2) {
        // split takes a regex, so the dot is escaped. For example, "2.1.3" gives the parts 2, 1
        // and 3.
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
		/*set index to first non-equal ordinal or length of shortest version string*/
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }


        // Only the first differing part is parsed as an integer, so that part must be a decimal
        // number. For example, "2.1.3" against "2.1.0" stops at index 2, and 3 against 0 gives 1.
        // Parts that differ only as text, like "01" and "1", compare as equal.
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }


        // Reached when one version is a prefix of the other. For example, "2.1" against "2.1.0"
        // gives signum(2 - 3) = -1, so the longer string counts as newer.
        return Integer.signum(vals1.length - vals2.length);
    }

    /**
     * Reads the whole file into one string. Callers trim it before comparing versions.
     */
    private static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = AHotSpotPlugin.convertStreamToString(fin);

        fin.close();
        return ret;
    }

    /**
     * Each line is re-joined with '\n', so non-empty text ends with a newline and callers trim it.
     * An empty resource gives "", and a read error gives null.
     */
    private static String readTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(
                resId);


        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();


        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
            }
        }
        return text.toString();

    }

    /**
     * The range check makes the cast exact. Any value outside the int range throws
     * IllegalArgumentException instead of being truncated.
     */
    private static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    /**
     * Called only on the first-run path in onCreate. It asks the launcher, by broadcast, for a
     * home-screen icon that starts this activity.
     */
    private void createShortcut() {

        Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);

        // ACTION_MAIN makes the shortcut open the activity the way a normal launch does.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Start Hotspot");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(),
                        R.drawable.ic_launcher));

        // The legacy launcher broadcast action; whether a shortcut appears depends on the launcher
        // that receives it.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Uses the same test as InstallIfNeed, so the toasts appear exactly when that method would
     * install.
     */
    static void MessageBeforeInstall() throws Exception {

        File archiveFile = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe"
                + File.separator + "ver");
        String verfile = "";
        boolean exists = archiveFile.exists();
        // A directory named ver is treated like a missing file.
        if (!exists || archiveFile.isDirectory()) {

            // The five long toasts queue one after another, so the message stays up about five
            // times as long as a single toast.
            for (int i = 0; i < 5; i++) {
                Toast.makeText(Globals.app_ctx.getApplicationContext(), "Updating app, please wait...", Toast.LENGTH_LONG).show();
            }

        } else {
            // The bundled version is the first argument, so a positive result means the packaged
            // resource is newer than the installed record.
            String newver = readTextFile(Globals.app_ctx, R.raw.ver).trim();
            verfile = getStringFromFile(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe"
                    + File.separator + "ver").trim();

            if (versionCompare(newver, verfile) > 0) {
                for (int i = 0; i < 5; i++) {
                    Toast.makeText(Globals.app_ctx.getApplicationContext(), "Updating app, please wait...", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Installs when exe/ver is missing or older than the bundled ver resource. Otherwise it does
     * nothing.
     */
    static void InstallIfNeed() throws Exception {

        File archiveFile = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe"
                + File.separator + "ver");
        String verfile = "";
        boolean exists = archiveFile.exists();
        // On a first install the ver file is written before writeBench and InstallPbl. An
        // exception from them propagates but leaves ver already recorded.
        if (!exists || archiveFile.isDirectory()) {		/*Install folder if they do not exist */
            try {

                String filename = "ver";
                FileOutputStream os = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator
                        + "exe" + File.separator + filename);
                try {

                    // If the write fails with an IOException, the error is dropped silently and
                    // the install steps below still run.
                    os.write(readTextFile(Globals.app_ctx, R.raw.ver).getBytes());
                } finally {
                    os.close();
                }
            } catch (IOException e2) {
            }
            AHotSpotPlugin.writeBench();
            AHotSpotPlugin.InstallPbl();


        } else {
            String newver = readTextFile(Globals.app_ctx, R.raw.ver).trim();
            verfile = getStringFromFile(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "exe" + File.separator
                    + "ver").trim();
            if (versionCompare(newver, verfile) > 0) {
                try {
                    // Only bundled versions 2.1.0 and 2.1.3 delete web/fblogin.html before the
                    // service is stopped and files are reinstalled.
                    if (readTextFile(Globals.app_ctx, R.raw.ver).trim().equals("2.1.0") || readTextFile(Globals.app_ctx, R.raw.ver).trim().equals("2.1.3")) {
                        File fb = new File(Globals.app_ctx.getApplicationInfo().dataDir + File.separator + "web" + File.separator + "fblogin.html");
                        fb.delete();
                    }
                    // The running service is stopped before its files are rewritten. Failures here
                    // are only logged, and the reinstall still goes ahead.
                    AHotSpotPlugin.KillService();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // On upgrade, ver is rewritten only after writeBench and InstallPbl return. An
                // exception from them leaves the old version recorded, so the next call tries the
                // upgrade again.
                AHotSpotPlugin.writeBench();
                AHotSpotPlugin.InstallPbl();
                try {

                    String filename = "ver";
                    FileOutputStream os = new FileOutputStream(Globals.app_ctx.getApplicationInfo().dataDir + File.separator
                            + "exe" + File.separator + filename);
                    try {

                        // The untrimmed resource text is stored. Readers trim both sides, so the
                        // trailing newline doesn't affect the comparison.
                        os.write(readTextFile(Globals.app_ctx, R.raw.ver).getBytes());
                    } finally {
                        os.close();
                    }
                } catch (IOException e2) {
                }


            }
        }
    }
}
