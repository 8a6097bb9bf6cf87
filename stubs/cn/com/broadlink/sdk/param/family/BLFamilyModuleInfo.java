/*
 * Stand-in for the vendor SDK's module record: an entry of a family, such as a device or a scene,
 * with the devices it uses.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class BLFamilyModuleInfo extends BLFamilyJson {
    public BLFamilyModuleInfo() { this(new JSONObject()); }
    public BLFamilyModuleInfo(JSONObject json) { super(json); }

    public void setFamilyId(String familyId) { set("familyId", familyId); }
    public String getRoomId() { return json.optString("roomId", null); }
    public void setRoomId(String roomId) { set("roomId", roomId); }
    public String getModuleId() { return json.optString("moduleId", null); }
    public void setModuleId(String moduleId) { set("moduleId", moduleId); }
    public String getIconPath() { return json.optString("icon", null); }
    public void setIconPath(String iconPath) { set("icon", iconPath); }
    public String getName() { return json.optString("name", null); }
    public void setName(String name) { set("name", name); }
    public int getOrder() { return json.optInt("order"); }
    public void setOrder(int order) { set("order", order); }
    public void setFlag(int flag) { set("flag", flag); }
    public int getModuleType() { return json.optInt("type"); }
    public void setModuleType(int moduleType) { set("type", moduleType); }
    public int getFollowDev() { return json.optInt("followDev"); }
    public void setFollowDev(int followDev) { set("followDev", followDev); }
    public String getExtend() { return json.optString("extend", null); }
    public void setExtend(String extend) { set("extend", extend); }

    public List<ModuleDeviceInfo> getModuleDevs() {
        return items("moduleDevs", ModuleDeviceInfo::new);
    }

    public void setModuleDevs(List<ModuleDeviceInfo> moduleDevs) {
        JSONArray array = new JSONArray();
        for (ModuleDeviceInfo dev : moduleDevs) {
            array.put(dev.json);
        }
        set("moduleDevs", array);
    }

    public static class ModuleDeviceInfo extends BLFamilyJson {
        public ModuleDeviceInfo() { this(new JSONObject()); }
        public ModuleDeviceInfo(JSONObject json) { super(json); }

        public String getDid() { return json.optString("did", null); }
        public void setDid(String did) { set("did", did); }
        public String getSdid() { return json.optString("sdid", null); }
        public void setSdid(String sdid) { set("sdid", sdid); }
        public String getContent() { return json.optString("content", null); }
        public void setContent(String content) { set("content", content); }
    }
}
