/*
 * Holds user settings and converts them to and from JSON through the ExtraData contract. The
 * settings are a nickname, a photo, start and end walk times, a pressure display flag and a sensor
 * mode. parse overwrites only the keys present in the input, so absent fields keep their defaults
 * or earlier values. toJson writes all six under the same key names.
 */
package mobi.ixvaren.app.pedometer.beans.extra;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class SettingExtraData extends ExtraData {
    /**
     * Sensor mode values; the field starts at SENSOR_MODE_GREEN (0), and neither parse nor
     * setSensorMode limits it to these two.
     */
    public static final int SENSOR_MODE_GREEN = 0;
    public static final int SENSOR_MODE_PERFORMANCE = 1;
    private String nickName;
    private String photo;
    /**
     * Walk times are kept as hour:minute text, and nothing checks the format. Parsing
     * {"strEndWalkTime":"21:30"} keeps the start at 06:30 and changes only the end.
     */
    private String strStartWalkTime = "06:30";
    private String strEndWalkTime = "22:00";
    private boolean showPressure;
    private int sensorMode = SENSOR_MODE_GREEN;

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSensorMode() {
        return sensorMode;
    }

    public String getStrEndWalkTime() {
        return strEndWalkTime;
    }

    public String getStrStartWalkTime() {
        return strStartWalkTime;
    }

    public boolean isShowPressure() {
        return showPressure;
    }

    @Override
    public void parse(String jsonStr) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return;
        }
        JsonParser parser = new JsonParser();
        // A failed conversion stops at that key, and the exception is discarded. For
        // {"nickName":"a","sensorMode":"x"}, nickName becomes a and sensorMode keeps its previous
        // value. A top-level array changes nothing at all.
        try {
            JsonObject object = parser.parse(jsonStr).getAsJsonObject();
            if (object.get("nickName") != null) {
                this.nickName = object.get("nickName").getAsString();
            }
            if (object.get("photo") != null) {
                this.photo = object.get("photo").getAsString();
            }
            if (object.get("strStartWalkTime") != null) {
                this.strStartWalkTime = object.get("strStartWalkTime").getAsString();
            }
            if (object.get("strEndWalkTime") != null) {
                this.strEndWalkTime = object.get("strEndWalkTime").getAsString();
            }
            if (object.get("showPressure") != null) {
                this.showPressure = object.get("showPressure").getAsBoolean();
            }
            if (object.get("sensorMode") != null) {
                this.sensorMode = object.get("sensorMode").getAsInt();
            }

        } catch (Exception e) {
        }

    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSensorMode(int sensorMode) {
        this.sensorMode = sensorMode;
    }

    public void setShowPressure(boolean showPressure) {
        this.showPressure = showPressure;
    }

    public void setStrEndWalkTime(String strEndWalkTime) {
        this.strEndWalkTime = strEndWalkTime;
    }

    public void setStrStartWalkTime(String strStartWalkTime) {
        this.strStartWalkTime = strStartWalkTime;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null nickName or photo is left out of the result, because org.json removes keys
            // put with null; the walk times appear unless a setter has cleared them.
            jsonObject.put("nickName", this.nickName);
            jsonObject.put("photo", this.photo);
            jsonObject.put("strStartWalkTime", this.strStartWalkTime);
            jsonObject.put("strEndWalkTime", this.strEndWalkTime);
            jsonObject.put("showPressure", this.showPressure);
            jsonObject.put("sensorMode", this.sensorMode);
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }
}
