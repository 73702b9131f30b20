/*
 * Map helpers built on the Baidu map SDK. They convert a Baidu coordinate into formatted strings,
 * smooth a four-point path with a cubic Bézier curve, and format the distance between two points
 * with Chinese unit labels. They also launch external navigation apps with a walking or route URI.
 * Each launcher first checks through AppUtils.getPackageInfoMap that the target package is
 * installed, and returns whether it started an activity.
 */
package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtils {
    /**
     * Holds coordinates as formatted strings. The constructor takes longitude first and latitude
     * second, the reverse of the field order.
     */
    public static class CoordinatePair{
        public String latitude,longitude;
        public CoordinatePair(String lon,String lat){
            this.latitude=lat;
            this.longitude=lon;
        }
    }
    // 定义常量
    static double xPi = 52.35987755982988;

    /*
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
     * 即 百度 转 谷歌、高德
     * @param bd_lon
     * @param bd_lat
     */
    public static CoordinatePair decodeBd09(double bd_lon, double bd_lat) {
        // Formats to six decimal places, so output looks like "116.404000". The zero before the
        // point keeps a leading 0 for values under 1.
        DecimalFormat decimalFormat=new DecimalFormat("######0.000000");
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // Argument order matches the CoordinatePair constructor: longitude, then latitude.
        return new CoordinatePair(decimalFormat.format(gg_lng),decimalFormat.format(gg_lat));
    }

    private static class LatLngPoint {
        public LatLngPoint(double latitude,double longitude){
            this.latitude = latitude;
            this.longitude = longitude;
        }
        double latitude;
        double longitude;
    }

    // 以四个控制点做三阶贝塞尔插值，平滑路线
    public static List<LatLng> smoothPath(List<LatLng> locs) {
        // Expects exactly four control points. With more, the write past m[3] throws; with fewer,
        // the null slots throw in the copy below. Either way the catch returns the still-empty
        // list.
        List<LatLng> out = new ArrayList<>();
        try {
            LatLngPoint[] m = new LatLngPoint[4];
            for (int i = 0; i < locs.size(); i++) {
                m[i] = new LatLngPoint(locs.get(i).latitude, locs.get(i).longitude);
            }
            LatLngPoint[] S = new LatLngPoint[4];
            ArrayList<LatLngPoint> result2 = new ArrayList<>();
            // d1 steps by 0.08 from 0, giving 13 samples up to about 0.96, so the curve stops
            // short of the last control point.
            for (float d1 = 0; d1 <= 1; d1 += 0.08f) {
                for (int v = 0; v <= 3; v++) {
                    // Takes fresh copies each pass, because the interpolation steps below
                    // overwrite S in place.
                    S[v] = new LatLngPoint(m[v].latitude, m[v].longitude);
                }
                // Three rounds of linear interpolation between neighbours (de Casteljau) shrink
                // four points to one. S[0] is then the curve point at d1.
                for (int num = 1; num <= 3; num++) {
                    for (int v = 0; v <= 3 - num; v++) {
                        S[v].latitude = (1 - d1) * S[v].latitude + d1 * S[v + 1].latitude;
                        S[v].longitude = (1 - d1) * S[v].longitude + d1 * S[v + 1].longitude;
                    }
                }
                result2.add(S[0]);
            }
            for (LatLngPoint p : result2) {
                out.add(new LatLng(p.latitude, p.longitude));
            }
        }catch (Exception e){
            return out;
        }
        return out;
    }

    public static String formatDistance(LatLng pre, LatLng pre2) {
        double d = DistanceUtil.getDistance(pre, pre2);
        String sDis = "";
        // Above 1000 the value from DistanceUtil goes unchanged to FormatUtils.formatDecimal with
        // the 公里 label. Otherwise it is truncated to whole meters, so 999.9 shows "999米".
        if (d > 1000) {
            sDis = FormatUtils.formatDecimal(d) + "公里";
        } else {
            sDis = (int)d + "米";
        }
        return sDis;
    }

    public static boolean openBaiduMap(Context context,String lat, String lon){
        boolean result=false;
        String packageName = "com.baidu.BaiduMap";
        Map<String, String> pInfo = AppUtils.getPackageInfoMap(context, packageName);
        // An empty map means the package is not installed, and the method returns false without
        // starting anything.
        if (pInfo.size() > 0) {
            // The destination is written as "lat,lon" in walking mode.
            StringBuffer ststringBuffer = new StringBuffer(
                    "baidumap://map/direction?mode=walking&destination=")
                    .append(lat).append(",").append(lon);
            // This intent carries only the URI, with no action, package or category set.
            Intent intent = new Intent();
            intent.setData(Uri.parse(ststringBuffer.toString()));
            context.startActivity(intent);
            result=true;
        }
        return result;
    }
    public static boolean openAmap(Context ctx,String appId,String lat,String lon){
        boolean result=false;
        String packageName = "com.autonavi.minimap";
        Map<String, String> pInfo = AppUtils.getPackageInfoMap(ctx, packageName);
        if (pInfo.size() > 0) {
            String url = "amapuri://route/plan/?sourceApplication="
                    + appId
                    + "&did=BGVIS2&dev=0&t=3"
                    + "&sid=BGVIS1"
                    + "&dlat="
                    + lat
                    + "&dlon="
                    + lon;
            // Unlike openBaiduMap, this intent names the action, the package and the default
            // category explicitly.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory("android.intent.category.DEFAULT");
            ctx.startActivity(intent);
            result=true;
        }
        return result;
    }

}
