/*
 * Stand-in for the vendor SDK's profile result: the device script's profile text.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLProfileStringResult extends BLBaseResult {
    private String profile;

    public String getProfile() { return profile; }
    public void setProfile(String profile) { this.profile = profile; }
}
