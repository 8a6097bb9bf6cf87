/*
 * Stand-in for the vendor SDK's result of a family change: the family and its rooms.
 */
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.param.family.BLFamilyInfo;
import cn.com.broadlink.sdk.param.family.BLFamilyRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class BLFamilyInfoResult extends BLBaseResult {
    private BLFamilyInfo familyInfo;
    private final List<BLFamilyRoomInfo> roomInfos = new ArrayList<BLFamilyRoomInfo>();

    public BLFamilyInfo getFamilyInfo() { return familyInfo; }
    public void setFamilyInfo(BLFamilyInfo familyInfo) { this.familyInfo = familyInfo; }
    public List<BLFamilyRoomInfo> getRoomInfos() { return roomInfos; }
}
