/*
 * Part of the vendor SDK stand-in: the family records keep their fields in one JSON object, the
 * form in which the cloud stand-in stores them.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BLFamilyJson {
    final JSONObject json;

    BLFamilyJson(JSONObject json) {
        this.json = json;
    }

    final void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final JSONObject toJson() {
        return json;
    }
}
