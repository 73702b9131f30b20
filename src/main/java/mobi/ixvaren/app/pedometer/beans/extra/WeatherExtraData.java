/*
 * Stores one flag, sportAdviseSpeaked, and converts it to and from JSON under that key through the
 * ExtraData contract.
 */
package mobi.ixvaren.app.pedometer.beans.extra;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class WeatherExtraData extends ExtraData {
    private boolean sportAdviseSpeaked;

    public boolean isSportAdviseSpeaked() {
        return sportAdviseSpeaked;
    }

    @Override
    public void parse(String jsonStr) {
        // Null or empty input, a missing key or unparseable text all leave the flag as it was; it
        // starts false.
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonParser parser = new JsonParser();
        try {
            JsonObject object = parser.parse(jsonStr).getAsJsonObject();
            if (object.get("sportAdviseSpeaked") != null) {
                this.sportAdviseSpeaked = object.get("sportAdviseSpeaked").getAsBoolean();
            }
        } catch (Exception e) {
        }

    }

    public void setSportAdviseSpeaked(boolean sportAdviseSpeaked) {
        this.sportAdviseSpeaked = sportAdviseSpeaked;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Produces a single-key object, for example {"sportAdviseSpeaked":true}.
            jsonObject.put("sportAdviseSpeaked", this.sportAdviseSpeaked);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }
}
