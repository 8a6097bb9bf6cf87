package cn.com.broadlink.blletasync.callback;

/**
 * Receives the reply of a sub-device request, as a JSON reply string.
 */
public interface SubDeviceManagementCallback {
    void onPostExecute(String result);
}
