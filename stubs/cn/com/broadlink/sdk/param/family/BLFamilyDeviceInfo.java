/*
 * Stand-in for the vendor SDK's record of a device in a family; sDid is set for a sub-device.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONObject;

public class BLFamilyDeviceInfo extends BLFamilyJson {
    public BLFamilyDeviceInfo() { this(new JSONObject()); }
    public BLFamilyDeviceInfo(JSONObject json) { super(json); }

    public void setFamilyId(String familyId) { set("familyId", familyId); }
    public void setRoomId(String roomId) { set("roomId", roomId); }
    public String getDid() { return json.optString("did", null); }
    public void setDid(String did) { set("did", did); }
    public String getsDid() { return json.optString("sdid", null); }
    public void setsDid(String sDid) { set("sdid", sDid); }
    public String getMac() { return json.optString("mac", null); }
    public void setMac(String mac) { set("mac", mac); }
    public int getPassword() { return json.optInt("password"); }
    public void setPassword(int password) { set("password", password); }
    public String getPid() { return json.optString("pid", null); }
    public void setPid(String pid) { set("pid", pid); }
    public String getName() { return json.optString("name", null); }
    public void setName(String name) { set("name", name); }
    public int getType() { return json.optInt("type"); }
    public void setType(int type) { set("type", type); }
    public boolean isLock() { return json.optBoolean("lock"); }
    public void setLock(boolean lock) { set("lock", lock); }
    public String getAeskey() { return json.optString("aeskey", null); }
    public void setAeskey(String aeskey) { set("aeskey", aeskey); }
    public int getTerminalId() { return json.optInt("terminalId"); }
    public void setTerminalId(int terminalId) { set("terminalId", terminalId); }
    public String getExtend() { return json.optString("extend", null); }
    public void setExtend(String extend) { set("extend", extend); }
}
