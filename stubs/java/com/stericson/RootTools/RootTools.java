/*
 * Stand-in for the RootTools library (not served by any registry here): only the member the app
 * calls. Root access is given when su runs `id` as uid 0.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RootTools {

    public static boolean isAccessGiven() {
        try {
            Process p = Runtime.getRuntime().exec(new String[] { "su", "-c", "id" });
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            p.waitFor();
            return line != null && line.contains("uid=0");
        } catch (Exception e) {
            return false;
        }
    }
}
