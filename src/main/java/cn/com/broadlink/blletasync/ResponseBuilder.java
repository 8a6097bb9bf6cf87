/*
 * Builds the JSON reply string every entry point returns: the status, a msg, and the entries of
 * the given map (which may replace msg). Also encodes the device cookie as Base64 of its JSON.
 */
package cn.com.broadlink.blletasync;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseBuilder {

    private ResponseBuilder() {

    }

    static String build(int status) {
        return build(status, null);
    }

    static String build(int status, Map<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("msg", status == 0 ? "success" : "failed");
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                }
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return json.toString();
    }

    static String encodeCookie(String cookie) {
        return Base64.encodeToString(cookie.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decodeCookie(String cookie) {
        return new String(Base64.decode(cookie, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
