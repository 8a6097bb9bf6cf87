/*
 * Stand-in for the vendor SDK's result of a module change: the family's new version and the module.
 */
package cn.com.broadlink.sdk.result.family;

import cn.com.broadlink.base.BLBaseResult;

public class BLModuleControlResult extends BLBaseResult {
    private String version;
    private String moduleId;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getModuleId() { return moduleId; }
    public void setModuleId(String moduleId) { this.moduleId = moduleId; }
}
