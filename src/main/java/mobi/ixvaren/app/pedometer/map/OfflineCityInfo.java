/*
 * Value object for an offline map city that keeps only the city id and download ratio; the name,
 * server size and done setters discard their arguments.
 */
package mobi.ixvaren.app.pedometer.map;

public class OfflineCityInfo {

    private int ratio;
    private int cityId;

    public int getCityId() {
        return cityId;
    }
    public int getRatio() {
        return ratio;
    }
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setCityName(String cityName) {
        // 不保存该值
    }
    public void setServerSize(int serversize) {
        // 不保存该值
    }
    public void setDone(int i) {
        // 不保存该值
    }
}
