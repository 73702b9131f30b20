package mobi.ixvaren.app.pedometer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场 工具类
 */
public class AppStoreUtils {

    /**
     * Full list of market package names, filled once in the static block and read by
     * getMarketApps.
     */
    private static List<String> marketPackages = new ArrayList<String>();
    
    /**
     * Shorter subset used by getPreferredMarketApps; the order of the additions below is the order
     * of the returned list.
     */
    private static List<String> preferredMarketPackages = new ArrayList<String>();

    static {
        // 初始化应用市场包名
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
    
    /**
     * 获取手机中应用市场
     * 
     * @param _context
     * @return
     */
    public static List<ApplicationInfo> getMarketApps(Context _context) {
        return getInstalledPackages(_context, marketPackages);
    }

    /**
     * 获取手机中首选的应用市场
     * @param _context
     * @return
     */
    public static List<ApplicationInfo> getPreferredMarketApps(Context _context) {
        return getInstalledPackages(_context, preferredMarketPackages);
    }

    public static List<ApplicationInfo> getInstalledPackages(Context _context,List<String> pkgs){
        List<ApplicationInfo> packageList = new ArrayList<ApplicationInfo>();
        // With a null context an empty list comes back, and the PackageManager is never touched.
        if (_context == null || marketPackages == null
                || marketPackages.size() == 0) {
            return packageList;
        }
        PackageManager localPackageMgr = _context.getPackageManager();
        for (int i = 0, l = pkgs.size(); i < l; i++) {
            try {
                String marketPackage = pkgs.get(i);
                ApplicationInfo applicationInfo = null;
                // getPackageInfo throws for a package that is not installed; the catch below
                // swallows it, so that name is skipped and the result holds only installed apps,
                // in the order of pkgs.
                applicationInfo = localPackageMgr.getPackageInfo(marketPackage, 0).applicationInfo;
                packageList.add(applicationInfo);
            }
            catch (Exception e) {}
        }
        return packageList;
    }

    /**
     * 调用应用市场
     * 
     * @param context
     * @param appId
     * @param marketPkg 如果为空，则使用缺省的市场打开。
     * @param host market:// 之后的路径
     */
    public static void openAppStore(Context context,String appId,String marketPkg,String host) {
        try {
            if (TextUtils.isEmpty(appId)) {
                return;
            }
            Uri uri = Uri.parse("market://"+host+"?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // With no package set, the system may show a chooser of all markets that handle the
            // link.
            if(!TextUtils.isEmpty(marketPkg)){
              intent.setPackage(marketPkg);
            }
            // Needed because context may be a non-activity context such as a service or the
            // application, which cannot start an activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> rs = context.getPackageManager().queryIntentActivities(intent, 0);
            //返回可用的能够处理该 Intent 的 Activity 列表。
            if (rs.size() > 0) {
                context.startActivity(intent); // 如果上面的一个也没有，则不会打开应用市场客户端。如果没有指定去哪个应用市场，则会显示可用的应用市场。
            }
        } catch (Exception e) {
            // Any failure, such as a null context, is only logged; the caller gets no signal that
            // nothing opened.
            e.printStackTrace();
        }
    }
}
