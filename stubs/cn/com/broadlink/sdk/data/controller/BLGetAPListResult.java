/*
 * Stand-in for the vendor SDK's access point list result.
 */
package cn.com.broadlink.sdk.data.controller;

import cn.com.broadlink.base.BLBaseResult;

import java.util.ArrayList;
import java.util.List;

public class BLGetAPListResult extends BLBaseResult {
    private final List<BLAPInfo> list = new ArrayList<BLAPInfo>();

    public List<BLAPInfo> getList() { return list; }
}
