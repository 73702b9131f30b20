/*
 * ActiveAndroid entity for one day's weather in the Weather table, keyed by the day as an integer
 * in yyyyMMdd form. Lookups use that integer, and today() derives it from the current time.
 * buildMsg turns the stored text fields into a multi-line display message. The extra JSON column
 * is read and written through WeatherExtraData, and writes are saved at once.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import mobi.ixvaren.app.pedometer.R;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.Date;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.extra.WeatherExtraData;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

@Table(name = "Weather")
public class Weather extends Model {
    @Column(name = "date", index = true)
    public int date;
    @Column(name = "name")
    public String name;
    @Column(name = "city")
    public String city;
    @Column(name = "temperature")
    public String temperature;
    @Column(name = "aqi")
    public String aqi;
    @Column(name = "fengxiang")
    public String fengxiang;
    @Column(name = "fengli")
    public String fengli;
    @Column(name = "sport_suggest")
    public String sportSuggest;
    @Column(name = "clothes_suggest")
    public String clothesSuggest;
    @Column(name = "shidu")
    public String shidu;
    @Column(name = "uv")
    public String uv;
    @Column(name = "icon")
    public String icon;
    @Column(name = "extra")
    public String extra;

    public static Weather findWeather(int d) {
        From s = new Select().from(Weather.class).where("date=?", d);
        // Returns the row whose date equals d, or null when none matches.
        return (Weather) s.executeSingle();
    }

    public static Weather today() {
        Date n = DateUtils.now();
        // Formats now as yyyyMMdd and parses it, so the lookup key has the same shape as the
        // stored date column.
        return findWeather(Integer.parseInt(DateUtils.format(n, "yyyyMMdd")));
    }

    public String buildMsg() {
        final PedoApp app = PedoApp.getInstance();
        String header = app.getResources().getString(R.string.iconfont_dot);
        StringBuilder sb = new StringBuilder();
        // The city and date line is only added when city is set, and the date is parsed back from
        // the stored integer and shown in Chinese year-month-day form.
        if (city != null) {
            sb.append(city).append(" ").append(DateUtils.format(DateUtils.parseDate(String.valueOf(date), "yyyyMMdd"), "yyyy年MM月dd日")).append("\n");
        }
        sb.append(header).append(" 天气").append(name).append(",").append(temperature).append("\n")
                .append(header).append(" 空气质量").append(aqi).append(",").append(fengxiang).append(fengli).append("\n")
                .append(header).append(" 穿衣指数:\n").append("  ").append(clothesSuggest).append("\n")
                .append(header).append(" 运动指数:\n").append("  ").append(sportSuggest);
        return sb.toString();
    }

    public WeatherExtraData getExtraDataObject() {
        WeatherExtraData weatherExtraData = new WeatherExtraData();
        // With no extra JSON, an empty WeatherExtraData is returned rather than null.
        if (this.extra != null) {
            weatherExtraData.parse(this.extra);
        }
        return weatherExtraData;
    }

    public void saveExtraDataObject(WeatherExtraData weatherExtraData) {
        // Unlike plain field updates, this writes the JSON and then persists the row itself
        // through saveWithRetry.
        this.extra = weatherExtraData.toJson();
        SqlColumnMigrator.saveWithRetry(this, 0);
    }

}
