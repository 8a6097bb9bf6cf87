/*
 * Stand-in for the vendor SDK's whole families, one per id asked for.
 */
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.param.family.BLFamilyAllInfo;

import java.util.ArrayList;
import java.util.List;

public class BLAllFamilyInfoResult extends BLBaseResult {
    private final List<BLFamilyAllInfo> allInfos = new ArrayList<BLFamilyAllInfo>();

    public List<BLFamilyAllInfo> getAllInfos() { return allInfos; }
}
