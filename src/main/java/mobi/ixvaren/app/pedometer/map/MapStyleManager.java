/*
 * Offers a fixed set of named custom map styles and applies one. selectStyle accepts only known
 * keys and copies the matching JSON asset from customConfigdir into the app's files directory. It
 * then points the MapView at that copy, enables custom styling and records the key in the
 * curr_map_style preference. getStyles exposes the key-to-display-name table as a read-only view.
 */
package mobi.ixvaren.app.pedometer.map;

import android.content.Context;

import com.baidu.mapapi.map.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobi.ixvaren.app.pedometer.utils.AppUtils;

/**
 * 地图样式管理器
 *
 */
public class MapStyleManager {
    private Context context;
    private MapView mapView;
    /**
     * Maps a style key to its display name; the key also forms part of the asset file name
     * map_style_<key>.json.
     */
    private Map<String, String> styles = new HashMap<>();

    public MapStyleManager(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;

        initStyles();
    }

    private void initStyles() {
        styles.put("teaground", "茶田");
        styles.put("pink", "浪漫粉");
        styles.put("qinghuaci", "青花瓷");
        styles.put("light", "清新蓝");
        styles.put("eye", "眼眸");
        styles.put("darkgreen", "苹果绿");
        styles.put("wizardoz", "绿野仙踪");
        styles.put("grassgreen", "自然绿");
        styles.put("zhusha", "朱砂红");
        styles.put("midnight", "午夜蓝");
        styles.put("candy", "糖果");

        styles.put("private", "隐私模式");
    }

    public Map<String,String> getStyles(){
        return Collections.unmodifiableMap(styles);
    }

    /**
     * The map style call takes a file path, so the asset is first copied to a real file. Any
     * existing copy is deleted and recreated so the new bytes fully replace it.
     */
    public void applyCustomStyle(String filename) {
        InputStream is = null;
        FileOutputStream fos = null;
        String fileDir = null;
        try {
            is = context.getAssets().open("customConfigdir/" + filename);

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            fileDir = context.getFilesDir().getAbsolutePath();// 获得应用程序的私有目录/data/data/包名/files目录
            File file = new File(fileDir + "/" + filename);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Both streams are closed in the finally block before the map is pointed at the copied
        // file.
        mapView.setMapCustomStylePath(fileDir + "/" + filename);
        mapView.setMapCustomStyleEnable(true);
    }

    public void selectStyle(String key) {
        if (styles.keySet().contains(key)) {
            applyCustomStyle("map_style_" + key + ".json");
            AppUtils.setStringPref("curr_map_style", key);
        }
    }
}
