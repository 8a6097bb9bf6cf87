package cn.com.broadlink.sdkcloud.Result;

import cn.com.broadlink.base.BLBaseResult;

import org.json.JSONArray;

/**
 * Result of a cloud timer query: the timers the server returned.
 */
public class BLCouldTimerQueryResult extends BLBaseResult {
    private JSONArray timeArray;

    public JSONArray getTimeArray() {
        return timeArray;
    }

    public void setTimeArray(JSONArray timeArray) {
        this.timeArray = timeArray;
    }
}
