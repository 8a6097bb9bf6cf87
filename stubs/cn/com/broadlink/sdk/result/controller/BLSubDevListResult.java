/*
 * Stand-in for the vendor SDK's sub-device list result: one page of sub-devices and the total.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import java.util.ArrayList;
import java.util.List;

public class BLSubDevListResult extends BLBaseResult {
    private final Data data = new Data();

    public Data getData() { return data; }

    public static class Data {
        private final List<BLDNADevice> list = new ArrayList<BLDNADevice>();
        private int total;

        public List<BLDNADevice> getList() { return list; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
    }
}
