/*
 * Stores a position with its place names in gps_locations, with indexed country, province, city,
 * district, street and cityCode columns beside the coordinates, and turns the place names into a
 * display label.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="gps_locations")
public class GpsLocation extends Model {
    /**
     * Declared explicitly because the field constructor below would otherwise remove the implicit
     * no-argument one.
     */
    public GpsLocation(){

    }
    /**
     * Joins city, district and street with no separator, skipping any that are null or the
     * placeholder 未知; for city "X", a null district and street "Y" the result is "XY", and when
     * all three are skipped it returns 未知位置.
     */
    public String makeCityAdress(){
        StringBuffer address=new StringBuffer();
        if(this.city!=null && !"未知".equals(this.city)){
            address.append(this.city);
        }
        if(this.district!=null && !"未知".equals(this.district)){
            address.append(this.district);
        }
        if(this.street!=null && !"未知".equals(this.street)){
            address.append(this.street);
        }
        if(address.length()<=0){
            address.append("未知位置");
        }
        return address.toString();
    }
    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;

    public GpsLocation(String country,String province,String city,String cityCode,String district,String street,double latitude,double longitude){
        this.country=country;
        this.province=province;
        this.city=city;
        this.district=district;
        this.street=street;
        this.latitude=latitude;
        this.longitude=longitude;
        this.cityCode=cityCode;
    }

    @Column(name = "country",index = true)
    public String country;
    @Column(name = "province",index = true)
    public String province;
    @Column(name = "city",index = true)
    public String city;
    @Column(name = "district",index = true)
    public String district;
    @Column(name = "street",index = true)
    public String street;

    @Column(name = "extraData")
    public String extraData;
    @Column(name = "cityCode",index = true)
    public String cityCode;
    public long updateAt;
}
