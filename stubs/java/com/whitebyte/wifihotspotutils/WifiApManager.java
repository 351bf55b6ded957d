/*
 * Stand-in for the wifihotspotutils library's WifiApManager (not served): the device's Wi-Fi
 * access point, which this machine does not have. It keeps the AP's state and configuration and
 * says what a device would do; the client list is read from this machine's ARP table.
 */
package com.whitebyte.wifihotspotutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class WifiApManager {
    private boolean enabled;
    private WifiConfiguration configuration;

    public WifiApManager(Context context) {
    }

    public boolean isWifiApEnabled() {
        return enabled;
    }

    public WifiConfiguration getWifiApConfiguration() {
        return configuration;
    }

    public boolean setWifiApConfiguration(WifiConfiguration config) {
        configuration = config;
        System.out.println("[device] Wi-Fi AP configured: SSID " + (config == null ? null : config.SSID));
        return true;
    }

    public boolean setWifiApEnabled(WifiConfiguration config, boolean enable) {
        if (config != null) {
            configuration = config;
        }
        if (enabled != enable) {
            System.out.println("[device] Wi-Fi AP " + (enable ? "on" : "off"));
        }
        enabled = enable;
        return true;
    }

    /** Clients from /proc/net/arp; with onlyReachables, only complete entries (flags not 0x0). */
    public ArrayList<ClientScanResult> getClientList(boolean onlyReachables) {
        ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = br.readLine(); // header
            while ((line = br.readLine()) != null) {
                String[] parts = line.trim().split(" +");
                if (parts.length >= 4 && parts[3].matches("..:..:..:..:..:..")
                        && (!onlyReachables || !parts[2].equals("0x0"))) {
                    result.add(new ClientScanResult(parts[0], parts[3]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
