/*
 * Checks what a first launch of MainActivity leaves behind: the seeded users, price plans and
 * whitelist in Globals.ADB, the Cordova page loaded in the WebView, the cache and licence files
 * reset to their empty values, and the portal answering on port 8080. The activity comes from
 * AppTestBase's launch, so every assertion reads state that exists before any page action runs.
 */
package com.elmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Counts rows through the app's own database helper; the single COUNT(*) row is read after
     * moveToFirst, and the cursor is closed before returning.
     */
    private int count(String table) {
        Cursor cursor = Globals.ADB.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void firstStartSeedsTheStoreResetsTheCacheLoadsThePageAndStartsThePortal() throws Exception {
        List<String> users = new ArrayList<String>();
        for (User user : Globals.ADB.getAllUsers()) {
            users.add(user.getUser());
        }
        // getAllUsers is compared as a list, so both the seeded names and their order are checked.
        assertEquals(Arrays.asList("USER1", "USER2", "USER3", "UNLIMITED", "FACEBOOK"), users);
        assertEquals(3, count("price_plans"));
        assertEquals(61, count("whitelist"));

        // appView is read by reflection, as PageBridge does, to reach the WebView whose last
        // loaded URL Robolectric's shadow records.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        WebView webView = (WebView) ((CordovaWebView) appView.get(activity)).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

        // The empty computers table in DataTables' server-side form: echo 0, zero totals and an
        // empty aaData list.
        assertEquals("{\"sEcho\": 0,\"iTotalRecords\": \"0\",\"iTotalDisplayRecords\": \"0\",\"aaData\": []}",
                read("cache/computers.txt"));
        assertEquals("0", read("cache/unixtime.txt"));
        assertEquals("0", read("cache/comp_count.txt"));
        assertEquals("0", read("licence/level.txt"));

        // The portal root gives the login page, and that page carries the address it was reached
        // at.
        String portal = get("http://127.0.0.1:8080/");
        assertTrue(portal, portal.contains("Hotspot login") && portal.contains("http://127.0.0.1:8080/"));
    }
}
