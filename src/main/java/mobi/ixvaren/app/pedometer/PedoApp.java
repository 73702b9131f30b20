package mobi.ixvaren.app.pedometer;

import android.app.Application;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import mobi.ixvaren.app.pedometer.ad.AdController;
import mobi.ixvaren.app.pedometer.audio.AudioFocusHelper;
import mobi.ixvaren.app.pedometer.core.CrashHandler;
import mobi.ixvaren.app.pedometer.events.DownloadCompletedEvent;
import mobi.ixvaren.app.pedometer.events.DownloadErrorEvent;
import mobi.ixvaren.app.pedometer.map.LocationReceiver;
import mobi.ixvaren.app.pedometer.skin.SkinSetup;
import mobi.ixvaren.app.pedometer.sqlite.GpsLocation;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.ui.controllers.HeartController;
import mobi.ixvaren.app.pedometer.ui.controllers.ReminderController;
import mobi.ixvaren.app.pedometer.ui.controllers.ShareController;
import mobi.ixvaren.app.pedometer.ui.controllers.SyncController;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.UserSession;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * The application: opens the database, the skin library and the crash handler, and holds the
 * controllers that live as long as the process.
 */
public class PedoApp extends Application {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static PedoApp instance;

    private GpsLocation lastLocation;
    private LocationClient locationClient;
    private RequestQueue requestQueue;
    private ThinDownloadManager downloadManager;
    private ReminderController reminderController;
    private AdController adController;
    private AudioFocusHelper audioFocusHelper;
    private HeartController heartController;
    private ShareController shareController;
    private SyncController syncController;
    private IWXAPI wxApi;
    private UserSession userSession;
    private String uniqueId = "";
    private String shareText = "";

    public static PedoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new CrashHandler(this);
        ActiveAndroid.initialize(this);
        SkinManager.getInstance().init(this);
        SkinSetup.registerSkins();
    }

    public void initFresco() {
        Fresco.initialize(this);
    }

    /**
     * Opens the database again, after a restore replaced its file.
     */
    public void reinitDatabase() {
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(this);
    }

    /**
     * A new day asks for a new fix, so the day's steps go to the city where they are taken.
     */
    public void onDayChanged() {
        requestLocation();
    }

    public GpsLocation getLastLocation() {
        return lastLocation;
    }

    public void updateLocation(GpsLocation location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    /**
     * Starts one location fix; LocationReceiver stores it and announces it.
     */
    public synchronized void requestLocation() {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setAddrType("all");
            option.setCoorType("bd09ll");
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new LocationReceiver());
        }
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        locationClient.start();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public synchronized ThinDownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new ThinDownloadManager();
        }
        return downloadManager;
    }

    public synchronized ReminderController getReminderController() {
        if (reminderController == null) {
            reminderController = new ReminderController();
        }
        return reminderController;
    }

    public synchronized AdController getAdController() {
        if (adController == null) {
            adController = new AdController(this);
        }
        return adController;
    }

    public synchronized AudioFocusHelper getAudioFocusHelper() {
        if (audioFocusHelper == null) {
            audioFocusHelper = new AudioFocusHelper();
        }
        return audioFocusHelper;
    }

    public synchronized HeartController getHeartController() {
        if (heartController == null) {
            heartController = new HeartController(this);
        }
        return heartController;
    }

    public synchronized ShareController getShareController() {
        if (shareController == null) {
            shareController = new ShareController(this);
        }
        return shareController;
    }

    public synchronized SyncController getSyncController() {
        if (syncController == null) {
            syncController = new SyncController(this);
        }
        return syncController;
    }

    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }

    /**
     * The id the server gave this install; it is sent as "sid" with shares.
     */
    public String getSid() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public synchronized UserSession getUserSession() {
        if (userSession == null) {
            userSession = new UserSession();
        }
        return userSession;
    }

    /**
     * Queues the download of an article's video into mediaDir/<articleKey>.mp4, the path the
     * download list and ArticleDetailActivity read. The Media row is saved with status 0 and the
     * download id (did) while it runs; when it ends the row becomes status 1 with the file's size,
     * or -1 with size 0 after a failure, and DownloadCompletedEvent / DownloadErrorEvent carry the
     * article key to the list. A row deleted meanwhile is not written back.
     */
    public void enqueueDownload(Media media) {
        final String key = media.articleKey;
        final String path = AppUtils.getMediaDir() + "/" + key + ".mp4";
        DownloadRequest request = new DownloadRequest(
                Uri.parse("http://api.stepcounter.example:10080/article/video" + File.separator + key))
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(Uri.parse(path))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        Media row = new Select().from(Media.class).where("article_key=?", key).executeSingle();
                        if (row != null) {
                            row.status = 1;
                            row.downloadSize = new File(path).length();
                            row.save();
                        }
                        EventBus.getDefault().post(new DownloadCompletedEvent(key));
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        Media row = new Select().from(Media.class).where("article_key=?", key).executeSingle();
                        if (row != null) {
                            row.status = -1;
                            row.downloadSize = 0;
                            row.save();
                        }
                        new File(path).delete();
                        EventBus.getDefault().post(new DownloadErrorEvent(key, errorCode, errorMessage));
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        // The download list measures the file's growth itself (its SpeedTask).
                    }
                });
        media.status = 0;
        media.downloadSize = 0;
        if (media.createAt == 0) {
            media.createAt = System.currentTimeMillis();
        }
        media.did = getDownloadManager().add(request);
        media.save();
    }
}
