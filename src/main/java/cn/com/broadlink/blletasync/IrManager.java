/*
 * Serves IR code lookups by posting JSON to the IR code endpoints through
 * BLLet.Product.productHttpPost, like ProductApiHelper: set-top boxes by operator, TVs and air
 * conditioners by brand, and the common request that ProductApiHelper passes straight through.
 * Missing required input yields -3002, and a null reply gives a null result.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.sdk.BLLet;

import java.util.HashMap;

import org.json.JSONObject;

final class IrManager {

    private static final String URL_STB_LIST = "/ircode/stb";
    private static final String URL_TV_LIST = "/ircode/tv";
    private static final String URL_AC_LIST = "/ircode/ac";

    private IrManager() {

    }

    private static IrManager instance;

    public static IrManager getInstance() {
        synchronized (IrManager.class) {
            if (instance == null) {
                instance = new IrManager();
            }
        }
        return instance;
    }

    static String getStbListByOperator(JSONObject appData) throws Exception {
        return queryList(URL_STB_LIST, "providerid", appData.optString("providerId"));
    }

    static String getTvListByBrand(JSONObject appData) throws Exception {
        return queryList(URL_TV_LIST, "brandid", appData.optString("brandId"));
    }

    static String getAcListByBrand(JSONObject appData) throws Exception {
        return queryList(URL_AC_LIST, "brandid", appData.optString("brandId"));
    }

    /**
     * Posts the one key to the list endpoint and returns the status, message and list from the
     * reply.
     */
    private static String queryList(String url, String key, String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return ResponseBuilder.build(-3002);
        }
        JSONObject postParam = new JSONObject();
        postParam.put(key, value);
        String json = BLLet.Product.productHttpPost(url, null, postParam.toString());
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("msg", jsonObj.optString("msg"));
            result.put("list", jsonObj.optJSONArray("list"));
            return ResponseBuilder.build(jsonObj.optInt("error"), result);
        }
        return null;
    }

    /**
     * The same pass-through as ProductApiHelper.productCommonHttpRequest.
     */
    static String iRCommonHttpRequest(JSONObject appData) throws Exception {
        return ProductApiHelper.productCommonHttpRequest(appData);
    }
}
