package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    private static List<String> marketPackages;

    private static List<String> preferredMarketPackages;

    static {
        marketPackages = new ArrayList<>();
        preferredMarketPackages = new ArrayList<>();

        //market
        marketPackages.add("com.xiaomi.market");
        marketPackages.add("com.oppo.market");
        marketPackages.add("com.tencent.android.qqdownloader");
        marketPackages.add("com.qihoo.appstore");
        marketPackages.add("com.wandoujia.phoenix2");
        marketPackages.add("com.baidu.appsearch");
        marketPackages.add("com.sec.android.app.samsungapps");
        marketPackages.add("com.huawei.appmarket");
        marketPackages.add("com.meizu.mstore");
        marketPackages.add("com.bbk.appstore");
        marketPackages.add("com.pp.assistant");


        preferredMarketPackages.add("com.xiaomi.market");
        preferredMarketPackages.add("com.oppo.market");
        preferredMarketPackages.add("com.tencent.android.qqdownloader");
        preferredMarketPackages.add("com.sec.android.app.samsungapps");

        preferredMarketPackages.add("com.pp.assistant");
        preferredMarketPackages.add("com.huawei.appmarket");
    }
    public static List<ApplicationInfo> queryInstalledApps(Context context, List<String> packages){
        List<ApplicationInfo> markets=new ArrayList<>();
        // Returns an empty list when context is null. The emptiness check is on marketPackages,
        // not on the packages argument.
        if(context==null || marketPackages==null || marketPackages.size()==0) return markets;
        PackageManager pm = context.getPackageManager();
        // Results follow the order of the given list, so preferred stores come back in the order
        // they were added.
        for(int i = 0,len=packages.size(); i<len; i++){
            String clzName=packages.get(i);
            try{
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and the catch simply skips it.
                PackageInfo packInfo = pm.getPackageInfo(clzName,0);
                markets.add(packInfo.applicationInfo);
            }catch(Exception e){
                //pass
            }
        }
        return markets;
    }

    public static List<ApplicationInfo> getPreferredMarketApps(Context context){
        return queryInstalledApps(context,preferredMarketPackages);
    }
    public static List<ApplicationInfo> getMarketApps(Context context){
        return queryInstalledApps(context,marketPackages);
    }

    /**
     *
     * @param context
     * @param id            应用id
     * @param market        应用商店的pkg
     */
    public static void openMarketPage(Context context, String id, String market, String scheme){
        try {
            // Nothing happens for a null or empty id.
            if(TextUtils.isEmpty(id)) {
                return;
            }
            Uri uri = Uri.parse("market://" + scheme + "?id=" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(market)) intent.setPackage(market);
            // NEW_TASK lets this start from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolving first means startActivity is only called when some app, or the pinned
            // package, handles the URI.
            if(context.getPackageManager().queryIntentActivities(intent,0).size()>0){
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
