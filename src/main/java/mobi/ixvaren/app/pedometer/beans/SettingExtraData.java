/*
 * Holds profile settings and converts them to and from JSON. parse reads them with Gson and toJson
 * writes them with org.json, both using the same key names, so toJson output can be fed back to
 * parse.
 */
package mobi.ixvaren.app.pedometer.beans;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class SettingExtraData extends ExtraData {
  private String nickName;
  private String photo;
  /**
   * These defaults remain whenever parse finds no matching key.
   */
  private String strStartWalkTime = "06:30";
  private String strEndWalkTime = "22:00";
  private boolean showPressure;

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public String getStrStartWalkTime() {
    return strStartWalkTime;
  }

  public void setStrStartWalkTime(String strStartWalkTime) {
    this.strStartWalkTime = strStartWalkTime;
  }

  public String getStrEndWalkTime() {
    return strEndWalkTime;
  }

  public void setStrEndWalkTime(String strEndWalkTime) {
    this.strEndWalkTime = strEndWalkTime;
  }

  public boolean isShowPressure() {
    return showPressure;
  }

  public void setShowPressure(boolean showPressure) {
    this.showPressure = showPressure;
  }

  @Override
  public void parse(String json) {
    // Null or empty input leaves every field unchanged.
    if (json == null || json.length() == 0) {
      return;
    }
    JsonParser parser = new JsonParser();
    try {
      // If parsing or a value conversion throws, reading stops silently: fields already read keep
      // their new values, and later ones keep their old values.
      JsonObject object = parser.parse(json).getAsJsonObject();
      // A missing key yields null here, so that field is skipped and keeps its current value.
      if (object.get("nickName") != null) {
        nickName = object.get("nickName").getAsString();
      }
      if (object.get("photo") != null) {
        photo = object.get("photo").getAsString();
      }
      if (object.get("strStartWalkTime") != null) {
        strStartWalkTime = object.get("strStartWalkTime").getAsString();
      }
      if (object.get("strEndWalkTime") != null) {
        strEndWalkTime = object.get("strEndWalkTime").getAsString();
      }
      if (object.get("showPressure") != null) {
        showPressure = object.get("showPressure").getAsBoolean();
      }
    } catch (Exception ignored) {

    }
  }

  @Override
  public String toJson() {
    JSONObject object = new JSONObject();
    try {
      // org.json drops a key whose value is null, so a null nickName or photo is omitted and parse
      // later leaves that field untouched.
      object.put("nickName", nickName);
      object.put("photo", photo);
      object.put("strStartWalkTime", strStartWalkTime);
      object.put("strEndWalkTime", strEndWalkTime);
      object.put("showPressure", showPressure);
    } catch (Exception ignored) {
    }
    return object.toString();
  }
}
