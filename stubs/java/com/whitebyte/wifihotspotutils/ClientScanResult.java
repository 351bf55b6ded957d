/*
 * Stand-in for the wifihotspotutils library's client entry (not served): a hotspot client as
 * WifiApManager.getClientList reads it from the ARP table.
 */
package com.whitebyte.wifihotspotutils;

public class ClientScanResult {
    private final String ipAddr;
    private final String hwAddr;

    public ClientScanResult(String ipAddr, String hwAddr) {
        this.ipAddr = ipAddr;
        this.hwAddr = hwAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hwAddr;
    }
}
