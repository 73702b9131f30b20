package mobi.ixvaren.app.pedometer.beans;

/**
 * One lit city from the server's list (/app/lightcities): the city, the name and photo URL of
 * the user who lit it last, how many users lit it, and where it is.
 */
public class LightCityBean {

    private String city;
    private String name;
    private String photo;
    private int total;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTotal() {
        return total;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
