/*
 * Stand-in for the vendor SDK's whole family: its record, rooms, modules, devices and
 * sub-devices, as the cloud stand-in stores them.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONObject;

import java.util.List;

public class BLFamilyAllInfo extends BLFamilyJson {
    public BLFamilyAllInfo(JSONObject json) { super(json); }

    public BLFamilyInfo getFamilyInfo() { return new BLFamilyInfo(json); }

    public List<BLFamilyRoomInfo> getRoomInfos() { return items("rooms", BLFamilyRoomInfo::new); }
    public List<BLFamilyModuleInfo> getModuleInfos() { return items("modules", BLFamilyModuleInfo::new); }
    public List<BLFamilyDeviceInfo> getDeviceInfos() { return items("devices", BLFamilyDeviceInfo::new); }
    public List<BLFamilyDeviceInfo> getSubDeviceInfos() { return items("subDevices", BLFamilyDeviceInfo::new); }
}
