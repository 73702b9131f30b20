/*
 * Shows a chain of ad activities for one caller position and then routes the user on. reloadAds
 * must run before showAd, since it alone fills adQueue, in the order of the "adlist" preference.
 * showAd resets the run and starts the first ad. advanceAd stores the outcome of the ad that ended
 * on currentAd and starts the next, until the queue is spent. finishWithResult then passes the
 * used ads to PedometerUtils.requestAd and, by position, opens MainActivity, sends an exit
 * broadcast or just finishes the activity.
 */
package mobi.ixvaren.app.pedometer.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.beans.AdBean;
import mobi.ixvaren.app.pedometer.ui.MainActivity;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class AdController {
    private Context context;
    private List<AdBean> allAds = new ArrayList<>();
    private List<AdBean> adQueue = new ArrayList<>();
    private int position;
    private int queueIndex = 0;
    private boolean fromSettings = false;
    private AdBean currentAd = null;
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .enableComplexMapKeySerialization()
            .create();

    public AdController(Context context) {
        this.context = context;
    }

    /**
     * Each key gets a trailing comma, so keys a and b give "a,b,".
     */
    public String joinAdKeys(){
        StringBuffer sb= new StringBuffer();
        for(AdBean o:allAds){
            sb.append(o.getKey());
            sb.append(",");
        }
        return sb.toString();
    }

    public void addAd(AdBean ad) {
        if(!allAds.contains(ad))
            allAds.add(ad);
    }

    /**
     * position and fromSettings are kept for finishWithResult, and each ad left in adQueue by the
     * last reloadAds is recycled before the run starts.
     */
    public void showAd(Activity activity, int position, boolean fromSettings) {
        queueIndex=0;
        this.position=position;
        this.fromSettings=fromSettings;
        currentAd=null;
        recycleAds();
        if(!isPositionMatched() || adQueue.size()<=0){
            finishWithResult(activity,0,0,0,"","-1");
            return;
        }
        showNextAd(activity);
    }

    /**
     * The "adposition" preference, 1 when unset, picks where ads show: 0 only at position 0, 1
     * only at position 1, 2 anywhere, and other values nowhere.
     */
    private boolean isPositionMatched() {
        int ap= PedoHelper.getPrefInt("adposition",1);
        switch (ap){
            case 0:
                return position==0;
            case 1:
                return position==1;
            case 2:
                return true;
            default:
                return false;
        }
    }

    public void showNextAd(Activity activity) {
        advanceAd(activity,0,0,0,"","-1");
    }

    /**
     * The arguments describe the ad that just ended and are stored on it. A null queue entry is
     * skipped by recursing, and the calling activity is finished once the next ad's activity has
     * been started.
     */
    public void advanceAd(Activity a,int present,int click,int noad,String err,String errCode){
        if(currentAd!=null){
            currentAd.setClick(click);
            currentAd.setPresent(present);
            currentAd.setNoad(noad);
            currentAd.setErr(err);
        }
        // currentAd is cleared first so that finishWithResult does not overwrite the outcome just
        // stored on the last ad.
        if(adQueue.size()<=0 || queueIndex >= adQueue.size()){
            currentAd=null;
            finishWithResult(a,0,0,0,"","-1");
            return;
        }
        currentAd=adQueue.get(queueIndex);
        queueIndex++;
        if(currentAd!=null){
            Intent in=new Intent(a,currentAd.getActivityClass());
            a.startActivity(in);
        }else{
            showNextAd(a);
        }
        if(!a.isDestroyed()){
            a.finish();
        }
    }

    public void finishWithResult(Activity a,int present,int click,int noad,String err,String errCode) {
        if(currentAd!=null){
            currentAd.setClick(click);
            currentAd.setPresent(present);
            currentAd.setNoad(noad);
            currentAd.setErr(err);
        }
        saveUsedAds();
        switch (position) {
            case 0:
                launchMainActivity(a);
                break;
            case 1:
                sendExitBroadcast(a);
                break;
            default:
                if(!a.isDestroyed())
                    a.finish();
                break;
        }
    }

    private void launchMainActivity(Activity a){
        Intent mi=new Intent(a, MainActivity.class);
        a.startActivity(mi);
        if(!a.isDestroyed())
            a.finish();
    }

    /**
     * Type 3 is sent when the run began from settings and 1 otherwise, through the stored
     * context's LocalBroadcastManager.
     */
    private void sendExitBroadcast(Activity a){
        if(fromSettings){
            Intent bi = new Intent();
            bi.setAction("mobi.ixvaren.app.pedometer.action.exit");
            bi.putExtra("type", 3);
            LocalBroadcastManager.getInstance(context).sendBroadcast(bi);
        }else{
            Intent bi = new Intent();
            bi.setAction("mobi.ixvaren.app.pedometer.action.exit");
            bi.putExtra("type", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(bi);
        }
        if(!a.isDestroyed())
            a.finish();
        System.gc();
        System.runFinalization();
    }

    /**
     * Each "adlist" key found in allAds is queued with its index in that list as its weight;
     * unknown keys are skipped but still use up an index. For "b,x,a" the queue is b with weight
     * 0, then a with weight 2. Without the preference, allAds is copied in its own order.
     */
    public synchronized void reloadAds() {
        adQueue.clear();
        String order = PedoHelper.getPrefString("adlist");
        if (order != null) {
            String[] ids = order.split(",");
            for (int i = 0; i < ids.length; i++) {
                AdBean ad = findAdByKey(ids[i], allAds);
                if (ad != null) {
                    ad.setWeight(i);
                    adQueue.add(ad);
                }
            }
        } else {
            copyList(allAds, adQueue);
        }
    }

    private AdBean findAdByKey(String key,List<AdBean> ads){
        for (AdBean o:ads){
            if(o.getKey().equals(key))
                return o;
        }
        return null;
    }

    private void copyList(List<AdBean> fromList, List<AdBean> toList) {
        toList.clear();
        for (Object o : fromList) {
            toList.add((AdBean) o);
        }
    }

    private void recycleAds() {
        for (AdBean ad : adQueue) {
            ad.recycle();
        }
    }

    private void saveUsedAds() {
        try {
            //check the final status
            List<AdBean> results = new ArrayList<>();
            for (AdBean ad : adQueue) {
                if (ad.isUsed()) {
                    results.add(ad);
                }
            }
            String report = gson.toJson(results);
            if (report == null)
                report = "[]";
            PedometerUtils.requestAd(context, report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
