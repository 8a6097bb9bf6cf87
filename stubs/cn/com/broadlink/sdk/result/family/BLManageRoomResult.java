/*
 * Stand-in for the vendor SDK's result of a room change: the family's new version.
 */
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.base.BLBaseResult;

public class BLManageRoomResult extends BLBaseResult {
    private String familyVersion;

    public String getFamilyVersion() { return familyVersion; }
    public void setFamilyVersion(String familyVersion) { this.familyVersion = familyVersion; }
}
