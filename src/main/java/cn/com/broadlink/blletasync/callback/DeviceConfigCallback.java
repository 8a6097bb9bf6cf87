package cn.com.broadlink.blletasync.callback;

/**
 * Receives each step of a device configuration request, as a JSON reply string.
 */
public interface DeviceConfigCallback {
    void configProgress(String result);
}
