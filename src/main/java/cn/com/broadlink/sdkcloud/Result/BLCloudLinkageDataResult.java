/*
 * Carries a linkage query's result on top of BLBaseResult's status. It holds three JSON arrays,
 * for the device info, linkages and modules, as set by the code that parses the reply. Each array
 * is null until it is set.
 */
package cn.com.broadlink.sdkcloud.Result;

import cn.com.broadlink.base.BLBaseResult;

import org.json.JSONArray;

/**
 * Result of a linkage query: the devices, linkages and modules the server returned.
 */
public class BLCloudLinkageDataResult extends BLBaseResult {
    private JSONArray devinfoArray;
    private JSONArray linkageArray;
    private JSONArray moduleArray;

    public void setDevinfoArray(JSONArray devinfoArray) {
        this.devinfoArray = devinfoArray;
    }

    public JSONArray getLinkageArray() {
        return linkageArray;
    }

    public void setLinkageArray(JSONArray linkageArray) {
        this.linkageArray = linkageArray;
    }

    public void setModuleArray(JSONArray moduleArray) {
        this.moduleArray = moduleArray;
    }
}
