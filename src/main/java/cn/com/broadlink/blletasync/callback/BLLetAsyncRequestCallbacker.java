package cn.com.broadlink.blletasync.callback;

/**
 * Receives the reply of a queued BLLetAsync request, as a JSON reply string.
 */
public interface BLLetAsyncRequestCallbacker {
    void onPostExecute(String result);
}
