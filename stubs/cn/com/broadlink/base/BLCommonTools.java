/*
 * Stand-in for the vendor SDK's small tools: error logging and hex text.
 */
package cn.com.broadlink.base;

import android.util.Log;

public final class BLCommonTools {
    private BLCommonTools() {
    }

    public static void handleError(Throwable e) {
        Log.e("BLLet", String.valueOf(e), e);
    }

    public static void debug(String msg) {
        Log.d("BLLet", msg);
    }

    public static String bytes2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
