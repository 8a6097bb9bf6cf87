/*
 * Stand-in for the vendor SDK's date tools: the current hour and minute.
 */
package cn.com.broadlink.base;

import java.util.Calendar;

public final class BLDateUtils {
    private BLDateUtils() {
    }

    public static int getCurrrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrrentMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
