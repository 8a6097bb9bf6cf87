package cn.com.broadlink.sdkcloud.Result;

import cn.com.broadlink.base.BLBaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a scene detail or running-scene query: one BLSceneDetail per task.
 */
public class BLSceneDetailResult extends BLBaseResult {
    private List<BLSceneDetail> detail = new ArrayList<BLSceneDetail>();

    public List<BLSceneDetail> getDetail() {
        return detail;
    }
}
