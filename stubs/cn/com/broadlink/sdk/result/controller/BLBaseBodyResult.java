/*
 * Stand-in for the vendor SDK's result that carries a cloud reply body.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLBaseBodyResult extends BLBaseResult {
    private String responseBody;

    public String getResponseBody() { return responseBody; }
    public void setResponseBody(String responseBody) { this.responseBody = responseBody; }
}
