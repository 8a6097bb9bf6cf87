/*
 * Stand-in for the vendor SDK's Wi-Fi configuration request.
 */
package cn.com.broadlink.sdk.param.controller;

public class BLDeviceConfigParam {
    private String ssid;
    private String password;
    private int version;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public void setPassword(String password) { this.password = password; }
    public void setVersion(int version) { this.version = version; }
}
