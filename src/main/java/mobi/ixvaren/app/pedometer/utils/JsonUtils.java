/*
 * Parses a JSON string into a WbJsonObject, returning null instead of throwing when the
 * constructor reports a JsonSyntaxException.
 */
package mobi.ixvaren.app.pedometer.utils;

import com.google.gson.JsonSyntaxException;

import mobi.ixvaren.app.pedometer.beans.WbJsonObject;

public class JsonUtils {
    public static WbJsonObject parse(String json){
        WbJsonObject jo = null;
        try {
            jo = new WbJsonObject(json);
        } catch ( JsonSyntaxException e) {
            //pass
        }
        return jo;
    }
}
