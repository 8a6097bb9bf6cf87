/*
 * Stand-in for the vendor SDK's storage paths. They lie under the folder that the system property
 * "blsdk.storage" names, or the temporary folder.
 */
package cn.com.broadlink.base;

import java.io.File;

public final class BLFileStorageUtils {
    private static final String ROOT = System.getProperty("blsdk.storage",
            System.getProperty("java.io.tmpdir") + File.separator + "blsdk");

    public static String mIRCodeScriptPath = ROOT + File.separator + "ircode";
    public static String mScriptPath = ROOT + File.separator + "script";

    private BLFileStorageUtils() {
    }
}
