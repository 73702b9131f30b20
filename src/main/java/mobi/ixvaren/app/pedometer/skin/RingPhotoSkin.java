/*
 * Skin attribute that picks a RingControl's photo for the current skin. It reads the stored Skin
 * row for the current package and parses its JSON data into SkinData. By image type, it then loads
 * a GIF stream, sets an MP4 path, or fetches a static image through ImageLoader.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.controls.ring.RingControl;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class RingPhotoSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof RingControl){
            final RingControl ring = (RingControl) view;
            // Clearing first means every early return below leaves the ring without a photo,
            // rather than keeping the previous skin's.
            ring.setPhoto(null);
            String skinPackage = solid.ren.skinlibrary.loader.SkinManager.getInstance().getCurSkinPackageName();
            if (skinPackage==null)return;
            final Skin skin = Skin.findSkinByPackage(skinPackage);
            if (skin==null)return;
            if (skin.data==null)return;

            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<SkinData>(){}.getType();
            SkinData skinData = gson.fromJson(skin.data, type);
            if ("gif".equalsIgnoreCase(skinData.getImage_type())){
                try {
                    // Reads the file package.revision.skin, so revision 3 gives pkg.3.skin; any
                    // exception is swallowed, leaving the photo cleared.
                    ring.loadPhoto(PedoUtils.openSkinGifStream(skinPackage+"."+skin.revision + ".skin"),skinData.getImage_width(),skinData.getImage_height());
                } catch (Exception e) {
                }
            }else if("mp4".equalsIgnoreCase(skinData.getImage_type())){
                try {
                    // Here the name is built from the package stored in the skin data, not from
                    // the manager's current package.
                    ring.setPhotoPath(PedoUtils.extractMp4Path(skinData.getPackageName()+"."+skin.revision + ".skin"));
                } catch (Exception e) {}
            }else{
                // Only a background value of 1 loads a static image, which the callback sets on
                // success and clears on error.
                if (skinData.getBackground()==1){
                    ImageLoader loader = ImageLoader.getInstance();
                    ImageCallback callback = new ImageCallback() {
                        @Override
                        public void onSuccess(Bitmap img) {
                            ring.setPhoto(img);
                        }

                        @Override
                        public void onError(String message) {
                            ring.setPhoto(null);
                        }
                    };
                    loader.loadSkinImage(skinPackage,callback);
                }else{
                    ring.setPhoto(null);
                }
            }
        }
    }

}
