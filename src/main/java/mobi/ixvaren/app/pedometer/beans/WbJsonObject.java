/*
 * Wraps a Gson JsonObject and offers typed lookups that fall back to a default, or to null, when a
 * key is absent. A wrapper is built either by parsing a JSON string or around an existing object.
 * getWbJsonObject nests wrappers over child objects that share the same tree.
 */
package mobi.ixvaren.app.pedometer.beans;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WbJsonObject {
    JsonObject root;

    public WbJsonObject(String jsonStr) {
        // Throws if the text is not valid JSON or if its top level is not an object, for example
        // [1,2].
        root = new JsonParser().parse(jsonStr).getAsJsonObject();
    }

    public WbJsonObject(JsonObject obj) {
        this.root = obj;

    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Absent means Gson returned no element for the key. A key present with JSON null yields a
        // JsonNull, which getAsBoolean does not accept, so the default covers only missing keys.
        // Every getter here follows the same rule.
        if (root.get(key) != null) {
            return root.get(key).getAsBoolean();
        }
        return defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        if (root.get(key) != null) {
            return root.get(key).getAsDouble();
        }
        return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        if (root.get(key) != null) {
            return root.get(key).getAsFloat();
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        if (root.get(key) != null) {
            return root.get(key).getAsInt();
        }
        return defaultValue;
    }

    public JsonArray getJsonArray(String key) {
        if (root.get(key) != null) {
            return root.get(key).getAsJsonArray();
        }
        return null;
    }

    public long getLong(String key, long defaultValue) {
        if (root.get(key) != null) {
            return root.get(key).getAsLong();
        }
        return defaultValue;
    }

    public String getString(String key) {
        if (root.get(key) != null) {
            return root.get(key).getAsString();
        }
        return null;
    }

    public WbJsonObject getWbJsonObject(String key) {
        if (root.get(key) != null) {
            return new WbJsonObject(root.get(key).getAsJsonObject());
        }
        return null;
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
