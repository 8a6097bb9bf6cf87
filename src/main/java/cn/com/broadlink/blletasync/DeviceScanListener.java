package cn.com.broadlink.blletasync;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.BLDeviceScanListener;

/**
 * Hands each device the SDK's LAN probe finds to the device controller, keyed by did.
 */
final class DeviceScanListener implements BLDeviceScanListener {

    private final DeviceController deviceController;

    DeviceScanListener(DeviceController deviceController) {
        this.deviceController = deviceController;
    }

    @Override
    public void onDeviceUpdate(BLDNADevice device, boolean isNewDevice) {
        deviceController.devices.put(device.getDid(), device);
    }
}
