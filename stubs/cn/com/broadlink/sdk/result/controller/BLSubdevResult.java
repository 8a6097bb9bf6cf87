/*
 * Stand-in for the vendor SDK's result of a sub-device change.
 */
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLSubdevResult extends BLBaseResult {
}
