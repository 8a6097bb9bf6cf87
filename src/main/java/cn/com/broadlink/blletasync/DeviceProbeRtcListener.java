package cn.com.broadlink.blletasync;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.BLDeviceProbeRtcListener;

/**
 * Hands each device whose state a probe round refreshed to the device controller, keyed by did.
 */
final class DeviceProbeRtcListener implements BLDeviceProbeRtcListener {

    private final DeviceController deviceController;

    DeviceProbeRtcListener(DeviceController deviceController) {
        this.deviceController = deviceController;
    }

    @Override
    public void onDeviceRefresh(BLDNADevice device) {
        deviceController.devices.put(device.getDid(), device);
    }
}
