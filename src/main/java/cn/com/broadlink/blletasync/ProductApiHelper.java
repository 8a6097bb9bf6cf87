/*
 * Serves product catalogue lookups by posting JSON to product endpoints through
 * BLLet.Product.productHttpPost and reshaping the replies for the app. The brand and product-list
 * queries send a category, plus a brand for products, and return the server's status, message and
 * list. The common request passes a caller-given URL path, headers and body straight through and
 * returns the raw reply text. Missing required input yields -3002, an unknown method name yields
 * -3007, and a null reply from the HTTP call gives a null result.
 */
package cn.com.broadlink.blletasync;

import android.text.TextUtils;

import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.sdk.BLLet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProductApiHelper {

    private ProductApiHelper() {

    }

    private static ProductApiHelper instance;

    /**
     * Creates the sole instance lazily while holding a lock on the class object.
     */
    public static ProductApiHelper getInstance() {
        synchronized (ProductApiHelper.class) {
            if (instance == null) {
                instance = new ProductApiHelper();
            }
        }
        return instance;
    }

    private static String dispatch(String method, JSONObject appData) throws Exception {
        // Matches method names exactly; the first two branches repeat getBrandList and
        // getProductListByBrand.
        if (method.equals("GetBrandList")) {
            String category = appData.optString("category");
            // An empty or missing category returns -3002 without sending any request.
            if (TextUtils.isEmpty(category)) {
                return ResponseBuilder.build(-3002);
            }
            JSONObject postParam = new JSONObject();
            postParam.put("categoryid", category);
            String json = BLLet.Product.productHttpPost(BLApiUrls.APPManager.QUERY_BRADN_LIST(), null,
                    postParam.toString());
            if (json != null) {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray brandnamelist = jsonObj.optJSONArray("brandnamelist");
                // status and msg come from the reply body, defaulting to 0 and an empty string
                // when absent, and the status is passed through as the response status.
                int status = jsonObj.optInt("status");
                String msg = jsonObj.optString("msg");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("msg", msg);
                // brands holds the reply's brandnamelist array, or null when the reply has none.
                data.put("brands", brandnamelist);
                return ResponseBuilder.build(status, data);
            }
            return null;
        } else if (method.equals("GetProductListByBrand")) {
            String category = appData.optString("category");
            String brand = appData.optString("brand");
            if (TextUtils.isEmpty(category)) {
                return ResponseBuilder.build(-3002);
            }
            JSONObject postParam = new JSONObject();
            postParam.put("categoryid", category);
            // Only category is checked, so brand is sent even when the caller omitted it.
            postParam.put("brandname", brand);
            String json = BLLet.Product.productHttpPost(BLApiUrls.APPManager.QUERY_PRODUCT_LIST_BY_BRADN(), null,
                    postParam.toString());
            if (json != null) {
                JSONObject jsonObj = new JSONObject(json);
                JSONArray productlist = jsonObj.optJSONArray("productlist");
                int status = jsonObj.optInt("status");
                String msg = jsonObj.optString("msg");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("msg", msg);
                data.put("products", productlist);
                return ResponseBuilder.build(status, data);
            }
            return null;
        } else if (method.equals("ProductCommonHttpRequest")) {
            return productCommonHttpRequest(appData);
        }

        return ResponseBuilder.build(-3007);
    }

    /**
     * Posts the category as categoryid to the brand-list endpoint and returns the status, message
     * and brand array from the reply.
     */
    static String getBrandList(JSONObject appData) throws Exception {

        String category = appData.optString("category");
        if (TextUtils.isEmpty(category)) {
            return ResponseBuilder.build(-3002);
        }
        JSONObject postParam = new JSONObject();
        postParam.put("categoryid", category);
        String json = BLLet.Product.productHttpPost(BLApiUrls.APPManager.QUERY_BRADN_LIST(), null, postParam.toString());
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray brandnamelist = jsonObj.optJSONArray("brandnamelist");
            int status = jsonObj.optInt("status");
            String msg = jsonObj.optString("msg");
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("msg", msg);
            result.put("brands", brandnamelist);
            return ResponseBuilder.build(status, result);
        }

        return null;
    }

    static String getProductListByBrand(JSONObject appData) throws Exception {

        String category = appData.optString("category");
        String brand = appData.optString("brand");
        if (TextUtils.isEmpty(category)) {
            return ResponseBuilder.build(-3002);
        }
        JSONObject postParam = new JSONObject();
        postParam.put("categoryid", category);
        postParam.put("brandname", brand);
        String json = BLLet.Product.productHttpPost(BLApiUrls.APPManager.QUERY_PRODUCT_LIST_BY_BRADN(), null,
                postParam.toString());
        if (json != null) {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray productlist = jsonObj.optJSONArray("productlist");
            int status = jsonObj.optInt("status");
            String msg = jsonObj.optString("msg");
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("msg", msg);
            result.put("products", productlist);
            return ResponseBuilder.build(status, result);
        }

        return null;
    }

    /**
     * Requires head and body objects and a non-empty urlPath, and returns -3002 otherwise.
     */
    static String productCommonHttpRequest(JSONObject appData) throws Exception {

        JSONObject head = appData.optJSONObject("head");
        JSONObject body = appData.optJSONObject("body");
        String urlPath = appData.optString("urlPath", null);
        if (head != null && body != null && !TextUtils.isEmpty(urlPath)) {
            Map<String, String> headMap = new HashMap<String, String>();

            Iterator<?> it = head.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Header values are turned into text with toString, so a number or a nested JSON
                // value becomes its string form.
                String value = head.get(key).toString();
                headMap.put(key, value);
            }

            // The reply is returned exactly as received, without ResponseBuilder wrapping, unlike
            // the other requests here.
            return BLLet.Product.productHttpPost(urlPath, headMap, body.toString());
        } else {
            return ResponseBuilder.build(-3002);
        }
    }
}
