/*
 * Stand-in for the vendor SDK's passthrough result: the device's reply bytes.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLPassthroughResult extends BLBaseResult {
    private byte[] data;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
