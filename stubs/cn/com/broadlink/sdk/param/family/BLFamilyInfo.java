/*
 * Stand-in for the vendor SDK's family record.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONObject;

public class BLFamilyInfo extends BLFamilyJson {
    public BLFamilyInfo() { this(new JSONObject()); }
    public BLFamilyInfo(JSONObject json) { super(json); }

    public String getFamilyId() { return json.optString("familyId", null); }
    public void setFamilyId(String familyId) { set("familyId", familyId); }
    public String getFamilyName() { return json.optString("name", null); }
    public String getFamilyIconPath() { return json.optString("icon", null); }
    public String getFamilyVersion() { return json.optString("version", null); }
    public void setFamilyVersion(String version) { set("version", version); }
    public String getFamilyCountry() { return json.optString("country", null); }
    public String getFamilyProvince() { return json.optString("province", null); }
    public String getFamilyCity() { return json.optString("city", null); }
}
