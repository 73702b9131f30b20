/*
 * Robolectric shadow for Geocoder. It reports a geocoder as present and answers every reverse
 * lookup with one fixed address that carries the queried coordinates. The listener form hands that
 * same list to onGeocode on the calling thread, so the callback runs before the call returns.
 */
package mobi.ixvaren.app.pedometer.testing;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder, which places every point on 文三路, 西湖区, 杭州市. */
@Implements(Geocoder.class)
public class CityGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // maxResults is ignored: the answer always has exactly one entry. Country, province, city,
        // district and street are all set, so code reading any of those levels gets a value.
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("浙江省");
        address.setLocality("杭州市");
        address.setSubLocality("西湖区");
        address.setThoroughfare("文三路");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
