/*
 * Stand-in for the vendor SDK's room record; action says what a room change does (add, modify,
 * delete).
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONObject;

public class BLFamilyRoomInfo extends BLFamilyJson {
    public BLFamilyRoomInfo() { this(new JSONObject()); }
    public BLFamilyRoomInfo(JSONObject json) { super(json); }

    public String getRoomId() { return json.optString("roomId", null); }
    public void setRoomId(String roomId) { set("roomId", roomId); }
    public String getName() { return json.optString("name", null); }
    public void setName(String name) { set("name", name); }
    public int getType() { return json.optInt("type"); }
    public void setType(int type) { set("type", type); }
    public void setAction(String action) { set("action", action); }
}
