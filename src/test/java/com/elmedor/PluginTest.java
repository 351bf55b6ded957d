/*
 * Drives AHotSpotPlugin's page actions through Cordova's bridge by way of AppTestBase.exec. Each
 * test then checks the messages the page got, the toasts shown, the files the actions write under
 * the app's data folder, and the state left in Globals. Actions that answer off the UI thread are
 * read with await, which idles the main looper and polls the bridge until a message with the
 * expected start arrives. Each test sets Globals._rooted to pick the rooted or unrooted path.
 * Where an action works on what it installs, the test first calls AHotSpotPlugin.InstallPbl.
 */
package com.elmedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.provider.Settings;

import com.whitebyte.wifihotspotutils.WifiApManager;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The page's actions, sent through Cordova's bridge as the start page sends them. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest extends AppTestBase {

    /**
     * Reads a raw resource of the app in full, so that bytes an action copied out can be compared
     * with the packaged ones.
     */
    private byte[] raw(int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /**
     * Sorts the lines so that two listings holding the same lines compare equal in any order; trim
     * first drops leading or trailing whitespace around the text.
     */
    private String[] sortedLines(String text) {
        String[] lines = text.trim().split("\n");
        Arrays.sort(lines);
        return lines;
    }

    @Test
    public void installTimerInstallsTheServerAndTheBenchMacGivesTheIds() throws Exception {
        // Rooted, and the install task is run directly on the test thread, because AppTestBase
        // cancels the timer that would otherwise run it.
        Globals._rooted = true;
        new InstallTimerTask().run();
        assertEquals("2.1.4\n", read("exe/ver"));
        assertTrue(new File(dataDir, "exe/abench").isFile() && new File(dataDir, "exe/default.zip").isFile());
        assertTrue(new File(dataDir, "exe/elmedor").canExecute());
        // The installed elmedor is run through sh and must print ok, which shows it was written
        // and made executable.
        assertEquals("ok\n", run(dataDir + "/exe/elmedor"));
        // The bench record's first id is the all-zero MAC here, and get_ID and get_mac below must
        // both send that same value to the page.
        assertEquals("00-00-00-00-00-00", Globals.ADB.getBench().getBench1());

        exec("get_ID", "x");
        // These answers reach the page as statements to run, not as plugin results, so await is
        // used to fetch them.
        assertEquals("_DeviceID(\"00-00-00-00-00-00\");", await("_DeviceID("));
        exec("get_mac", "x");
        assertEquals("_GetMAC(\"00-00-00-00-00-00\");", await("_GetMAC("));
    }

    @Test
    public void getUsersAnswersWithTheTime() throws Exception {
        long before = System.currentTimeMillis();
        // getUsers answers within the exec reply, so the first decoded message is its result.
        String result = exec("getUsers", "x").get(0);
        assertTrue(result, result.startsWith("result of getUsers: OK {\"time\":"));
        // The time is parsed from the JSON that starts at the first brace, and it must fall
        // between the clock readings taken before and after the call.
        long time = new org.json.JSONObject(result.substring(result.indexOf('{'))).getLong("time");
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void toastsShowTheTextOrTheExeFolderAndAnEmptyTextIsAnError() throws Exception {
        // longToast shows its argument and echoes it back as the OK result.
        assertEquals(Arrays.asList("result of longToast: OK hello"), exec("longToast", "hello"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // An empty string is refused with an ERROR result and no new toast.
        assertEquals(Arrays.asList("result of longToast: ERROR Expected one non-empty string argument."), exec("longToast", ""));
        assertEquals(Arrays.asList("result of shortToast: OK x"), exec("shortToast", "x"));
        // shortToast shows the exe folder under the data directory instead of its text, while its
        // OK result still echoes the argument.
        assertEquals(dataDir + "/exe", ShadowToast.getTextOfLatestToast());
        // click sends nothing back in the exec reply.
        assertTrue(exec("click", "x").isEmpty());
    }

    @Test
    public void setSsidWithoutRootStartsTheDemoApAndTheTimerReportsUntilQuit() throws Exception {
        // Unrooted, setSSID takes the demo access-point path through Globals.wifiApManager.
        Globals._rooted = false;
        exec("setSSID", "MyNet");
        // The count the page gets must equal the client list size the manager reports when this
        // line runs.
        assertEquals("_CountConnected(\"" + Globals.wifiApManager.getClientList(true).size() + "\");", await("_CountConnected("));
        // The access point carries the demo SSID, not the MyNet passed to setSSID.
        assertEquals("AccessPointDemo.example", Globals.wifiApManager.getWifiApConfiguration().SSID);
        assertTrue(Globals.wifiApManager.isWifiApEnabled());
        // No client has logged in, so computers.txt still holds the empty table.
        assertTrue(read("cache/computers.txt").startsWith("{\"sEcho\": 0,\"iTotalRecords\": \"0\""));
        long now = System.currentTimeMillis() / 1000;
        String time = await("GetUnixTime2(");
        // The time is in seconds and is accepted within 30 s of the clock read before the wait;
        // for example, with now at 1700000000, GetUnixTime2("1700000010") passes.
        assertTrue(time, Math.abs(Long.parseLong(time.split("\"")[1]) - now) < 30);
        assertEquals("GetLicLevel2(\"0\");", await("GetLicLevel2("));

        // quit must ask the page to offer a reboot and leave the access point off.
        exec("quit", "x");
        assertEquals("_askForRebbot(\"\");", await("_askForRebbot("));
        assertFalse(Globals.wifiApManager.isWifiApEnabled());
    }

    @Test
    public void setSsidWithRootAnswersAnErrorWhenTheHotspotGetsNoAddress() throws Exception {
        Globals._rooted = true;
        AHotSpotPlugin.InstallPbl();
        Files.write(new File(dataDir, "exe/ver").toPath(), raw(R.raw.ver));
        exec("setSSID", "MyNet");
        // This machine never has the device's hotspot address 192.168.43.1.
        assertEquals("result of setSSID: ERROR The hotspot did not get the address 192.168.43.1.", await("result of setSSID"));
        // Even on this error path, the access point was configured with the demo SSID.
        assertEquals("AccessPointDemo.example", Globals.wifiApManager.getWifiApConfiguration().SSID);
    }

    @Test
    public void onceUnixTimeSendsTheServersTimeWhenRootedElseZero() throws Exception {
        Globals._rooted = true;
        // Rooted, the answer is the content of cache/unixtime.txt without its trailing newline;
        // unrooted, it is 0 whatever the file holds.
        Files.write(new File(dataDir, "cache/unixtime.txt").toPath(), "1700000000\n".getBytes());
        exec("onceUnixTime", "x");
        assertEquals("GetUnixTime2(\"1700000000\");", await("GetUnixTime2("));
        Globals._rooted = false;
        exec("onceUnixTime", "x");
        assertEquals("GetUnixTime2(\"0\");", await("GetUnixTime2("));
    }

    @Test
    public void stopApRestoresTheSavedRulesAndRebootReachesTheDevice() throws Exception {
        // exe/ipt.txt holds the saved iptables rules, here including an accepting INPUT policy.
        String saved = read("exe/ipt.txt");
        assertTrue(saved, saved.contains("-P INPUT ACCEPT"));
        // A rule added after the save must be gone once stop_ap restores the saved set, which the
        // sorted comparison with iptables -S checks.
        run("iptables -A FORWARD -s 10.9.0.7 -j ACCEPT");
        exec("stop_ap", "x");
        assertEquals("_askForRebbot(\"\");", await("_askForRebbot("));
        assertArrayEquals(sortedLines(saved), sortedLines(run("iptables -S")));
        File deviceLog = new File(System.getenv("DEVICE_LOG"));
        // After stop_ap, the device log must mention netd.
        assertTrue(new String(Files.readAllBytes(deviceLog.toPath())).contains("netd"));

        // reboot answers before the device log is written, so the log's length is polled for up to
        // 5 s (50 × 100 ms), and only the part written after that length is checked.
        long before = deviceLog.length();
        exec("reboot", "x");
        for (int i = 0; i < 50 && deviceLog.length() == before; i++) {
            Thread.sleep(100);
        }
        String log = new String(Files.readAllBytes(deviceLog.toPath()));
        assertTrue(log, log.substring((int) before).startsWith("[device] reboot"));
    }

    @Test
    public void mobileDataStateIsSentAndOn3gTurnsWifiOff() throws Exception {
        // With mobile_data unset, the state reads as disconnected; setting that global setting to
        // 1 makes it read as connected.
        exec("get_3g_state", "x");
        assertEquals("_State3g(\"Mobile Internet Disconnected\");", await("_State3g("));
        Settings.Global.putInt(activity.getContentResolver(), "mobile_data", 1);
        exec("get_3g_state", "x");
        assertEquals("_State3g(\"Mobile Internet Connected\");", await("_State3g("));
        // Wifi is switched on first, so that on3g turning it off can be seen.
        Globals.wifiManager.setWifiEnabled(true);
        exec("on3g", "x");
        assertFalse(Globals.wifiManager.isWifiEnabled());
    }

    @Test
    public void rootChecksAreSent() throws Exception {
        // The check waits for su off the UI thread, so the bridge answers before it ends.
        assertFalse(exec("is_rooted", "x").contains("_Root(\"root\");"));
        // await keeps idling the looper and polling until the background check posts its answer.
        assertEquals("_Root(\"root\");", await("_Root("));
        Globals._rooted = true;
        // get_is_rooted reports the flag as it stands: 1 when set, 0 when cleared.
        exec("get_is_rooted", "x");
        assertEquals("_RootInf(\"1\");", await("_RootInf("));
        Globals._rooted = false;
        exec("get_is_rooted", "x");
        assertEquals("_RootInf(\"0\");", await("_RootInf("));
    }

    @Test
    public void setRadSrvWritesTheIniAndUnpacksTheWebFolder() throws Exception {
        AHotSpotPlugin.InstallPbl();
        exec("setRadSrv", "-d | gw1 | -b | #interface# | -c |  #interfaceip# | -h | 2060 | -p | false");
        assertEquals("[configuration]\n\ngw_id = gw1 ;\ngw_inteface = ap0 ;\ngw_addr = 192.168.43.1 ;\n"
                + "http_port = 2060 ;\nis_radius = 0 ;\n", read("exe/elmedor.ini"));
        // setRadSrv also unpacks the web folder, whose login page and logo are checked.
        assertTrue(new File(dataDir, "web/fblogin.html").isFile());
        assertTrue(new File(dataDir, "web/Bootstrap/Logo.png").isFile());
        // Each call rewrites the ini with only the options it was given; -p is compared by case,
        // so "False" gives is_radius = 1 where "false" gave 0.
        exec("setRadSrv", "-p | False");
        assertEquals("[configuration]\n\nis_radius = 1 ;\n", read("exe/elmedor.ini"));

        // An access point that fails to enable: the waits end and the fixed address is written.
        Globals.wifiApManager = new WifiApManager(activity) {
            @Override
            public boolean setWifiApEnabled(WifiConfiguration config, boolean enable) {
                return false;
            }
        };
        // The call runs on its own daemon thread, so a setRadSrv still waiting on the access point
        // fails the test after 60 s instead of hanging it.
        Thread bridge = new Thread(() -> {
            try {
                exec("setRadSrv", "-c | #interfaceip#");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridge.setDaemon(true);
        bridge.start();
        bridge.join(60000);
        assertFalse("setRadSrv still waits for the access point", bridge.isAlive());
        // The fixed address is written even though the access point never came up.
        assertEquals("[configuration]\n\ngw_addr = 192.168.43.1 ;\n", read("exe/elmedor.ini"));
    }

    @Test
    public void editActionsWriteTheirCacheFiles() throws Exception {
        // Each pair is an action and the cache file, cache/<name>.txt, to which it writes its
        // argument unchanged.
        String[][] actions = { { "delete_user", "deluser" }, { "delete_priceplan", "delplan" },
                { "add_edit_user", "addedituser" }, { "delete_statistics", "delstat" },
                { "add_edit_priceplan", "addeditplan" }, { "add_whitelist", "addwhitelist" },
                { "del_whitelist", "delwhitelist" }, { "del_computer", "delcomputer" } };
        for (String[] action : actions) {
            exec(action[0], action[0] + " text");
            assertEquals(action[0] + " text", read("cache/" + action[1] + ".txt"));
        }
    }

    @Test
    public void chosenLogoIsCopiedAWrongLicenceIsRefusedAndClearLogoRestoresTheBlank() throws Exception {
        // InstallPbl and setRadSrv put in place the web folder into which the chosen logo is
        // copied.
        AHotSpotPlugin.InstallPbl();
        exec("setRadSrv", "-d | gw1");
        File logo = new File(dataDir, "my-logo.png");
        Files.write(logo.toPath(), new byte[] { 1, 2, 3 });
        ShadowActivity shadow = shadowOf(activity);

        // select_logo starts a chooser for a result; receiving RESULT_OK with a file: Uri is the
        // answer a picker would give.
        exec("select_logo", "x");
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dataDir, "web/Bootstrap/Logo.png").toPath()));

        exec("select_licence", "x");
        // A .png picked as a licence is refused by its extension with a toast, and no alic.lic is
        // written.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        assertEquals("Wrong Extension : .png", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dataDir, "licence/alic.lic").exists());

        exec("clear_logo", "x");
        // clear_logo puts the packaged blank PNG back in place of the chosen logo.
        assertArrayEquals(raw(R.raw.blank_png), Files.readAllBytes(new File(dataDir, "web/Bootstrap/Logo.png").toPath()));
    }

    @Test
    public void licenceRequestOfflineSaysToConnect() throws Exception {
        // The request's fields go on separate lines of one argument; with the device offline, as
        // AppTestBase sets it, the request ends at a toast.
        exec("send_lic_req", "ASH42\nOwner\nowner@example.com\nother@example.com");
        assertEquals("You must first to connect on internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setPagesRestoresThePagesAndWritesTheTexts() throws Exception {
        AHotSpotPlugin.InstallPbl();
        // The two texts go through the bridge as a two-element argument list.
        exec("setPages", "Please log in", "User name");
        // The texts become please_login and username in pages.ini; the login and welcome pages are
        // reset to the packaged ones, and editpages is set to 0.
        assertEquals("[configuration]\n\nplease_login = Please log in ;\nusername = User name ;\n", read("web/pages.ini"));
        assertArrayEquals(raw(R.raw.hslogin), Files.readAllBytes(new File(dataDir, "web/login.html").toPath()));
        assertArrayEquals(raw(R.raw.hswelcome), Files.readAllBytes(new File(dataDir, "web/welcome.html").toPath()));
        assertEquals("0", read("cache/editpages.txt"));
    }

    @Test
    public void connectSendsThePageBodyToTheLog() throws Exception {
        // exec creates the PageBridge that await polls; without an exec first, await would have no
        // page to poll.
        exec("get_is_rooted", "x");
        // connect fetches the portal's admin page and sends its body to the page as a _Log
        // message.
        AHotSpotPlugin.connect("http://127.0.0.1:8080/index.html");
        String log = await("_Log(");
        assertTrue(log, log.contains("Hotspot admin"));
    }

    @Test
    public void fileFunctionsWriteAppendReadAndDelete() throws Exception {
        // From Android 7 on, opening a file world-readable throws.
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        // appendFileValue adds a line end after its text: "a\n" followed by "b" reads back as
        // "a\nb\n".
        assertTrue(AndroidFileFunctions.setFileValue("notes.txt", "a\n", activity));
        assertTrue(AndroidFileFunctions.appendFileValue("notes.txt", "b", activity));
        assertEquals("a\nb\n", AndroidFileFunctions.getFileValue("notes.txt", activity));
        // writeToFile reports the failed world-readable open as false instead of throwing.
        assertFalse(AndroidFileFunctions.writeToFile("notes.txt", "c", activity, Context.MODE_WORLD_READABLE));
        AndroidFileFunctions.deleteFile("notes.txt", activity);
        // After deleteFile, the missing file reads as null.
        assertNull(AndroidFileFunctions.getFileValue("notes.txt", activity));
    }

    @Test
    public void getUsersPluginAnswersEachUser() throws Exception {
        // GetUsersPlugin is called directly, outside the bridge; its message is a JSON array of
        // the users in the store's order.
        PluginResult result = new GetUsersPlugin().execute(GetUsersPlugin.GET_USERS, new JSONArray(), "1");
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONArray users = new JSONArray(result.getMessage());
        assertEquals(5, users.length());
        assertEquals("USER1", users.getJSONObject(0).getString("user"));
        // The quota comes as a string, not a number.
        assertEquals("3564822856", users.getJSONObject(0).getString("quota"));
        assertEquals("FACEBOOK", users.getJSONObject(4).getString("user"));
    }
}
