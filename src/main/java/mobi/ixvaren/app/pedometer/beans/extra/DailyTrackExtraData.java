/*
 * Holds location data for a daily track and converts it to and from a JSON string through the
 * ExtraData contract. The data is the coordinates, a record time, a finish time and an address.
 * parse reads with Gson and toJson writes with org.json, both using the same five key names, so
 * one's output feeds the other.
 */
package mobi.ixvaren.app.pedometer.beans.extra;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class DailyTrackExtraData extends ExtraData {
    private double latitude;
    private double longitude;
    private long recordAt;
    private long finishAt;
    private String addr;

    public String getAddr() {
        return addr;
    }

    public long getFinishAt() {
        return finishAt;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getRecordAt() {
        return recordAt;
    }

    @Override
    public void parse(String jsonStr) {
        // Null or empty input leaves every field as it was, so parsing nothing does not reset
        // earlier state.
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonParser parser = new JsonParser();
        // Each key is applied as soon as it is read, and any exception is swallowed. Example:
        // {"latitude":1.5,"longitude":"x"} sets latitude to 1.5, then fails on longitude, leaving
        // longitude, both times and addr unchanged.
        try {
            JsonObject object = parser.parse(jsonStr).getAsJsonObject();
            if (object.get("latitude") != null) {
                this.latitude = object.get("latitude").getAsDouble();
            }
            if (object.get("longitude") != null) {
                this.longitude = object.get("longitude").getAsDouble();
            }
            if (object.get("recordAt") != null) {
                this.recordAt = object.get("recordAt").getAsLong();
            }
            if (object.get("finishAt") != null) {
                this.finishAt = object.get("finishAt").getAsLong();
            }
            if (object.get("addr") != null) {
                this.addr = object.get("addr").getAsString();
            }
        } catch (Exception e) {
        }

    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setFinishAt(long finishAt) {
        this.finishAt = finishAt;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRecordAt(long recordAt) {
        this.recordAt = recordAt;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("longitude", this.longitude);
            jsonObject.put("recordAt", this.recordAt);
            jsonObject.put("finishAt", this.finishAt);
            // org.json drops a key whose value is null, so a null addr is missing from the output.
            jsonObject.put("addr", this.addr);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }
}
