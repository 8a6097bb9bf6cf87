/*
 * Stand-in for the vendor SDK's file tools: the local file name for a downloaded URL.
 */
package cn.com.broadlink.base;

public final class BLFileUtils {
    private BLFileUtils() {
    }

    public static String getFileNameByUrlNew(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
