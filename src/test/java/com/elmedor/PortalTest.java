/*
 * Exercises the captive portal and admin API that MainActivity starts on port 8080. HTTP requests
 * from this machine reach it as the device's own connections. fromClient instead calls
 * Globals.server.serve directly with a proxied session that looks like a hotspot client. Logins
 * post a form to /ahslogin and are checked in the computers table and in exe/clients; the admin
 * endpoints are checked against the users seeded on first start, read back through Globals.ADB.
 */
package com.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The captive portal and its admin API, as MainActivity starts it on port 8080. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest extends AppTestBase {
    private static final String PORTAL = "http://127.0.0.1:8080";

    /**
     * Every login posts the same client ip and MAC, so repeated logins in a test concern one
     * computer.
     */
    private String logIn(String portal, String user, String password) throws Exception {
        return post(portal + "/ahslogin", "userlogin=" + user + "&userpass=" + password + "&ip=10.9.0.7&mac=AA-BB-CC-00-00-07");
    }

    /** A GET from a hotspot client, as NanoHTTPD hands it to the portal off the device's own connections. */
    private String fromClient(String uri, String... parms) throws Exception {
        // parms alternate name and value, so ("account_name", "user1") becomes one map entry; an
        // odd count throws on the last name.
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < parms.length; i += 2) {
            parameters.put(parms[i], parms[i + 1]);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("host", "192.168.43.1:8080");
        headers.put("http-client-ip", "192.168.43.20");
        // Only getUri, getParms, getHeaders and getMethod give values; every other session call
        // returns null.
        IHTTPSession session = (IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IHTTPSession.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "getUri" -> uri;
                    case "getParms" -> parameters;
                    case "getHeaders" -> headers;
                    case "getMethod" -> Method.GET;
                    default -> null;
                });
        // serve is called on the running server instance, with no socket in between.
        try (InputStream in = Globals.server.serve(session).getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Matches the stored name exactly, and returns null when no user has it; stored names are
     * upper case, while logins and account_name match in any case.
     */
    private User user(String name) {
        for (User user : Globals.ADB.getAllUsers()) {
            if (user.getUser().equals(name)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void anyPageOrOtherPostGivesTheLoginPageFilledIn() throws Exception {
        // Any other path, by GET or POST, gets the login page filled with the client's ip and the
        // portal's address.
        for (String page : new String[] { get(PORTAL + "/some/page"), post(PORTAL + "/other", "a=b") }) {
            assertTrue(page, page.contains("Hotspot login"));
            assertTrue(page, page.contains("name=\"ip\" value=\"127.0.0.1\""));
            assertTrue(page, page.contains("http://127.0.0.1:8080/"));
        }
        // The requested path is carried in the page.
        assertTrue(get(PORTAL + "/some/page").contains("127.0.0.1:8080/some/page"));
    }

    @Test
    public void rightUserIsLetThroughAndAWrongPasswordGetsTheLoginPageAgain() throws Exception {
        AHotSpotPlugin.InstallPbl();
        // A wrong password records no computer.
        assertTrue(logIn(PORTAL, "USER2", "wrong").contains("Hotspot login"));
        assertTrue(Globals.ADB.getAllComputers().isEmpty());

        // The welcome page links back to /ahslogin on the Host the login was sent to.
        String welcome = logIn(PORTAL, "user2", "123");
        assertTrue(welcome, welcome.contains("href=\"http://127.0.0.1:8080/ahslogin\""));
        // The link names each login's own Host; the template keeps its placeholder.
        welcome = logIn("http://localhost:8080", "user2", "123");
        assertTrue(welcome, welcome.contains("href=\"http://localhost:8080/ahslogin\""));
        // Both good logins came from the same ip and MAC and leave one computer, stored under the
        // upper-case user name.
        List<Computers> computers = Globals.ADB.getAllComputers();
        assertEquals(1, computers.size());
        assertEquals("USER2", computers.get(0).getUser());
        assertEquals("10.9.0.7", computers.get(0).getIpAddr());
        assertEquals("AA-BB-CC-00-00-07", computers.get(0).getMAC());
        // The gateway's clients file gets a line starting with the client's ip.
        assertTrue(read("exe/clients").startsWith("10.9.0.7 "));
    }

    @Test
    public void aHotspotClientGetsTheLoginPageInsteadOfTheAccountsApi() throws Exception {
        AHotSpotPlugin.InstallPbl();
        // The login gives delete_computer a computer it must leave in place.
        logIn(PORTAL, "USER1", "123");
        String page = fromClient("/get_account", "account_name", "user1");
        // From a hotspot client, the accounts API answers with the login page and no account
        // fields.
        assertTrue(page, page.contains("Hotspot login") && !page.contains("\"field\""));
        fromClient("/update_account", "account_name", "user1", "password", "pw", "time", "1", "quota", "1", "download", "1", "upload", "1");
        // update_account from a client changed nothing: the password is still 123.
        assertEquals("123", user("USER1").getPassword());
        fromClient("/delete_computer", "account_name", "user1");
        // delete_computer from a client changed nothing: the login's computer remains.
        assertEquals(1, Globals.ADB.getAllComputers().size());
    }

    @Test
    public void computersShowTheServersCountersAndDeleteLogsTheClientOut() throws Exception {
        AHotSpotPlugin.InstallPbl();
        logIn(PORTAL, "USER1", "123");
        // The gateway server has counted 5000 bytes sent and 3000000000, past 32 bits, received.
        File clients = new File(dataDir, "exe/clients");
        // The two counters at the line's end are replaced, " 0 0" becoming " 5000 3000000000";
        // 3000000000 is above the 2147483647 an int holds.
        Files.write(clients.toPath(), read("exe/clients").replace(" 0 0\n", " 5000 3000000000\n").getBytes());

        String json = get(PORTAL + "/computers");
        assertTrue(json, json.contains("\"iTotalRecords\": \"1\""));
        // The row gives received before sent: 3000000000, then 5000.
        assertTrue(json, json.contains("[\"null\",\"10.9.0.7\",\"AA-BB-CC-00-00-07\",\"USER1\",\"0\",\"0\",\"3000000000\",\"5000\",\"0\"]"));

        // delete_computer removes the row and empties the clients file.
        assertEquals("success", get(PORTAL + "/delete_computer?account_name=user1"));
        assertTrue(Globals.ADB.getAllComputers().isEmpty());
        assertEquals("", read("exe/clients"));

        // A MAC that the client typed with a quote stays one JSON string.
        post(PORTAL + "/ahslogin", "userlogin=USER2&userpass=123&ip=10.9.0.8&mac=AA%22BB");
        // %22 decodes to a quote; the JSON must escape it so that parsing gives AA"BB back.
        JSONArray rows = new JSONObject(get(PORTAL + "/computers")).getJSONArray("aaData");
        assertEquals("AA\"BB", rows.getJSONArray(0).getString(2));
    }

    @Test
    public void aComputersQuotaKeepsItsSixtyFourBits() {
        // A quota of 2^32 = 4294967296 must come back from the store unchanged.
        Globals.ADB.addComputer(new Computers("", "10.9.0.9", "AA-BB-CC-00-00-09", "USER1", 0, 0, 0, 4294967296L, 0));
        assertEquals(4294967296L, Globals.ADB.getAllComputers().get(0).getQuota());
    }

    @Test
    public void indexGivesTheAdminPage() throws Exception {
        // index.html is the admin page, which calls the account API.
        String page = get(PORTAL + "/index.html");
        assertTrue(page.contains("Hotspot admin") && page.contains("/update_account?"));
    }

    @Test
    public void accountsListTimeQuotaAndExpiry() throws Exception {
        String json = get(PORTAL + "/accounts");
        // Expiration is stored in seconds; times 1000 in the kk:mm, yyyy-MM-dd form (hours 01–24)
        // it gives the text the portal must show.
        String expiry = new SimpleDateFormat("kk:mm, yyyy-MM-dd").format(user("USER1").getExpiration() * 1000L);
        assertTrue(json, json.contains("\"iTotalRecords\": \"5\""));
        // Time shows as days then hh:mm:ss; the unlimited user shows UNLIMITED for time, quota and
        // expiry.
        assertTrue(json, json.contains("[\"USER1\",\"0\",\"*\",\"*\",\"*\",\"0d 01:00:00\",\"3564822856\",\"" + expiry + "\",\"0\"]"));
        assertTrue(json, json.contains("[\"UNLIMITED\",\"0\",\"*\",\"*\",\"*\",\"UNLIMITED\",\"UNLIMITED\",\"UNLIMITED\",\"0\"]"));
    }

    @Test
    public void getAccountGivesTheFieldsOrNothingForNull() throws Exception {
        // Time is split into two-digit day, hour and minute fields.
        assertEquals("[{\"field\":\"password\",\"value\":\"123\"},{\"field\":\"time_day\",\"value\":\"00\"},"
                + "{\"field\":\"time_hour\",\"value\":\"01\"},{\"field\":\"time_minute\",\"value\":\"00\"},"
                + "{\"field\":\"quota\",\"value\":\"3564822856\"},{\"field\":\"download\",\"value\":\"700\"},"
                + "{\"field\":\"upload\",\"value\":\"60\"}]", get(PORTAL + "/get_account?account_name=user1"));
        // An unlimited user gets unlimited_time and unlimited_quota flags in place of the split
        // time and the quota.
        assertEquals("[{\"field\":\"password\",\"value\":\"123\"},{\"field\":\"unlimited_time\",\"value\":\"1\"},"
                + "{\"field\":\"unlimited_quota\",\"value\":\"1\"},{\"field\":\"download\",\"value\":\"512\"},"
                + "{\"field\":\"upload\",\"value\":\"50\"}]", get(PORTAL + "/get_account?account_name=UNLIMITED"));
        // The name null matches no user and gives an empty array.
        assertEquals("[]", get(PORTAL + "/get_account?account_name=null"));
    }

    @Test
    public void updateAccountChangesTheUserAndAnEmptyNameIsRefused() throws Exception {
        // time is in seconds: 90061 = 86400 + 3600 + 60 + 1, shown below as 1d 01:01:01, and a
        // quota of 2^32 is kept whole.
        assertEquals("success", get(PORTAL + "/update_account?account_name=user1&password=pw&time=90061&quota=4294967296&download=256&upload=128"));
        User user = user("USER1");
        assertEquals("pw", user.getPassword());
        assertEquals(90061, user.getTime());
        assertEquals(4294967296L, user.getQuota());
        assertEquals(256, user.getDownload());
        assertEquals(128, user.getUpload());
        assertTrue(get(PORTAL + "/accounts").contains("\"1d 01:01:01\""));

        // The "+" decodes to a space, which is refused as empty, and no user is changed.
        assertEquals("empty", get(PORTAL + "/update_account?account_name=+&password=x&time=1&quota=1&download=1&upload=1"));
        assertFalse(user("USER2").getPassword().equals("x"));
    }
}
