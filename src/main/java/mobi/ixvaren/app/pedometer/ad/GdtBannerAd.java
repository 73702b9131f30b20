/*
 * Banner ad that keeps its outcome in an AdBean keyed "gdtbanner" with the host activity's class.
 * The no-ad, exposure and click callbacks each set their flag to 1 and never reset it. destroy
 * sends the bean once, as a one-element JSON array of its @Expose fields.
 */
package mobi.ixvaren.app.pedometer.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qq.e.comm.util.AdError;

import mobi.ixvaren.app.adlibgdt.BannerAdController;
import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.AdBean;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class GdtBannerAd extends BannerAdController {
    private AdBean bannerBean;
    public GdtBannerAd(Activity activity, ViewGroup container, String placementId, String appId,boolean darkMode) {
        super(activity, container, placementId, appId,darkMode);
        bannerBean=new AdBean("gdtbanner",activity.getClass());
    }

    @Override
    public void destroy(){
        super.destroy();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .create();

        PedometerUtils.requestAd(PedoApp.getInstance(),gson.toJson(new AdBean[]{bannerBean}));
    }

    @Override
    public void onNoAD(AdError adError) {
        super.onNoAD(adError);
        bannerBean.setNoad(1);
    }

    @Override
    public void onADReceive() {
        super.onADReceive();

    }

    @Override
    public void onADExposure() {
        super.onADExposure();
        bannerBean.setPresent(1);
    }

    @Override
    public void onADClosed() {
        super.onADClosed();

    }

    @Override
    public void onADClicked() {
        super.onADClicked();
        bannerBean.setClick(1);
    }
}
