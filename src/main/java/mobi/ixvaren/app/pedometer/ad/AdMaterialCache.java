/*
 * Keeps ad materials and their images in an "ads" folder under the app data directory. init
 * creates the folder and asks for the material list. On a successful reply it parses the JSON into
 * materials, deletes PNG files that no material names, downloads images still missing, and only
 * then sets ready. Any failure is swallowed and leaves ready false, and materials stays null until
 * that reply has been parsed.
 */
package mobi.ixvaren.app.pedometer.ad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.MaterialBean;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import mobi.ixvaren.app.pedometer.utils.StatusCallback;

public class AdMaterialCache {
    private static String adsDirName="ads";
    private static String baseDir;
    private static List<MaterialBean> materials;
    private static boolean ready=false;

    public static void init(){
        try {
            baseDir=PedoApp.getInstance().getApplicationInfo().dataDir;
            File adsd=new File(baseDir+"/"+adsDirName);
            if(!adsd.exists()){
                adsd.mkdir();
            }
            PedometerUtils.requestAdInit(PedoApp.getInstance(), new StatusCallback() {
                @Override
                public void onStatus(int result, String message) {
                    if(result==1){
                        try {
                            Gson adgson=new GsonBuilder().enableComplexMapKeySerialization().create();
                            Type type = new TypeToken<List<MaterialBean>>() {}.getType();
                            materials=adgson.fromJson(new StringReader(message),type);
                            deleteStaleImages();
                            downloadMissingImages();
                            ready=true;
                        }catch (Exception ex){

                        }
                    }
                }
            });
        }catch (Exception e){

        }
    }

    public static boolean isReady(){
        return ready;
    }

    /**
     * The trailing slash is included so callers can append an image name.
     */
    public static String getDirectory(){
        return baseDir+"/"+adsDirName+"/";
    }

    /**
     * materials is set only by the init reply, so this expects isReady() to be true. A null
     * comparator sorts by MaterialBean's natural order, and the shared list is reordered in place.
     */
    public static MaterialBean getTopMaterial(){
        if(materials.size()>0) {
            Collections.sort(materials,null);
            return materials.get(0);
        }
        return null;
    }

    /**
     * Non-PNG files are left alone. A PNG matching a material's image name marks that material
     * loaded and is kept; any other PNG is deleted.
     */
    private static void deleteStaleImages(){
        try{
            String dir=baseDir+"/"+adsDirName;
            File directory= new  File(dir);
            String[] files=directory.list();
            for(String f:files){
                if(f.endsWith(".png")){
                    String fn=dir+"/"+f;
                    File cf= new File(fn);
                    if(!markImageLoaded(f))
                        cf.delete();
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Only the first material with that exact image name is marked.
     */
    private static boolean markImageLoaded(String f){
        for(MaterialBean bb:materials){
            if(f.equals(bb.getImg())){
                bb.setImgLoaded(true);
                return true;
            }
        }
        return false;
    }

    private static void downloadMissingImages(){
        String dir=baseDir+"/"+adsDirName+"/";
        for(MaterialBean bb:materials){
            if(!bb.isImgLoaded()){
                String fn=bb.getImg();
                // Names that would resolve outside the ads folder are skipped, so nothing is
                // written elsewhere.
                if(!isInsideDirectory(dir, fn))
                    continue;
                // ready does not depend on this callback; a material becomes loaded only when its
                // download reports 1.
                PedometerUtils.downloadImage(PedoApp.getInstance(), "http://api.pedometer.example:10080/ads/" + fn, dir + fn, new StatusCallback() {
                    @Override
                    public void onStatus(int result, String message) {
                        if(result==1){
                            bb.setImgLoaded(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares canonical paths: with dir /d/ads/, "a.png" gives /d/ads/a.png and passes, while
     * "../a.png" gives /d/a.png and fails. The added separator also rejects siblings such as
     * /d/ads2.
     */
    private static boolean isInsideDirectory(String dir, String name){
        if(name==null)
            return false;
        try {
            String base=new File(dir).getCanonicalPath();
            String target=new File(dir, name).getCanonicalPath();
            return target.startsWith(base+File.separator);
        }catch (IOException ex){
            return false;
        }
    }


}
