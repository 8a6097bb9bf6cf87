/*
 * Stand-in for the vendor SDK's scan listener: told of each device the LAN probe finds.
 */
package cn.com.broadlink.sdk.interfaces;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

public interface BLDeviceScanListener {
    void onDeviceUpdate(BLDNADevice device, boolean isNewDevice);
}
