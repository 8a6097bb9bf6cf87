/*
 * Stand-in for the vendor SDK's start-up settings, a map of named values.
 */
package cn.com.broadlink.sdk.param.controller;

import java.util.HashMap;

public class BLConfigParam extends HashMap<String, String> {
}
