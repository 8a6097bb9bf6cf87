/*
 * Stand-in for the vendor SDK's probe listener: told of each device whose state a probe round
 * refreshed.
 */
package cn.com.broadlink.sdk.interfaces;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

public interface BLDeviceProbeRtcListener {
    void onDeviceRefresh(BLDNADevice device);
}
