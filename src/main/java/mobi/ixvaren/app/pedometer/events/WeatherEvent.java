/*
 * Bundles weather, message and city strings into one object whose fields are set once and never
 * reassigned.
 */
package mobi.ixvaren.app.pedometer.events;

public class WeatherEvent {
    public final String weather;
    public final String msg;
    public final String city;
    public WeatherEvent(String weather,String msg,String city){
        this.weather = weather;
        this.msg = msg;
        this.city = city;
    }
}
