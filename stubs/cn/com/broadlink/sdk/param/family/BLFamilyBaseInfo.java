/*
 * Stand-in for the vendor SDK's entry of the family list.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONObject;

public class BLFamilyBaseInfo extends BLFamilyJson {
    public BLFamilyBaseInfo(JSONObject json) { super(json); }

    public BLFamilyInfo getFamilyInfo() { return new BLFamilyInfo(json); }
}
