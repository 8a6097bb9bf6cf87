/*
 * Stand-in for the vendor SDK's Wi-Fi access point record.
 */
package cn.com.broadlink.sdk.data.controller;

public class BLAPInfo {
    private final String ssid;
    private final int type;

    public BLAPInfo(String ssid, int type) {
        this.ssid = ssid;
        this.type = type;
    }

    public String getSsid() { return ssid; }
    public int getType() { return type; }
}
