/*
 * Stand-in for the vendor SDK's whole family: its record, rooms, modules, devices and
 * sub-devices, as the cloud stand-in stores them.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BLFamilyAllInfo extends BLFamilyJson {
    public BLFamilyAllInfo(JSONObject json) { super(json); }

    public BLFamilyInfo getFamilyInfo() { return new BLFamilyInfo(json); }

    public List<BLFamilyRoomInfo> getRoomInfos() {
        List<BLFamilyRoomInfo> list = new ArrayList<BLFamilyRoomInfo>();
        for (JSONObject item : items("rooms")) list.add(new BLFamilyRoomInfo(item));
        return list;
    }

    public List<BLFamilyModuleInfo> getModuleInfos() {
        List<BLFamilyModuleInfo> list = new ArrayList<BLFamilyModuleInfo>();
        for (JSONObject item : items("modules")) list.add(new BLFamilyModuleInfo(item));
        return list;
    }

    public List<BLFamilyDeviceInfo> getDeviceInfos() {
        List<BLFamilyDeviceInfo> list = new ArrayList<BLFamilyDeviceInfo>();
        for (JSONObject item : items("devices")) list.add(new BLFamilyDeviceInfo(item));
        return list;
    }

    public List<BLFamilyDeviceInfo> getSubDeviceInfos() {
        List<BLFamilyDeviceInfo> list = new ArrayList<BLFamilyDeviceInfo>();
        for (JSONObject item : items("subDevices")) list.add(new BLFamilyDeviceInfo(item));
        return list;
    }

    private List<JSONObject> items(String key) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }
}
