/*
 * Part of the vendor SDK stand-in: the family records keep their fields in one JSON object, the
 * form in which the cloud stand-in stores them.
 */
package cn.com.broadlink.sdk.param.family;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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

    /** The entries of the array under key, each made into a record. */
    final <T> List<T> items(String key, Function<JSONObject, T> make) {
        List<T> list = new ArrayList<T>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(make.apply(array.optJSONObject(i)));
        }
        return list;
    }

    public final JSONObject toJson() {
        return json;
    }
}
