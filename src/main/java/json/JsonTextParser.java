/*
 * Turns JSON text into plain Java values. It reads one value with JSONTokener, then walks it
 * recursively: objects become insertion-ordered maps, arrays become lists and JSONObject.NULL
 * becomes Java null. Strings, numbers and booleans pass through as org.json produced them.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parses JSON text into maps, lists, numbers, strings, booleans and null. */
public class JsonTextParser {

    public Object parse(String text) throws JSONException {
        // Only the first value in the text is read; anything after it is not looked at.
        return convert(new JSONTokener(text).nextValue());
    }

    private Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // Nulls nested in objects or arrays become Java null too, so a map entry can hold null and
        // ConfigValues then falls back to its default.
        return value == JSONObject.NULL ? null : value;
    }
}
