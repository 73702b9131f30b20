/*
 * Describes an image or a video through public fields for a thumbnail bitmap, a thumbnail URL, an
 * image path, a video URL and a title.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.graphics.Bitmap;

public class ShareContent {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public Bitmap videoThumb;
    public String thumbUrl;
    public String imagePath;
    public String videoUrl;
    public String title;

    /**
     * Set only by the constructor. Any value other than 0 or 1 makes both isImage and isVideo
     * return false.
     */
    private int type = TYPE_IMAGE;

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public ShareContent() {
    }

    public ShareContent(int type) {
        this.type = type;
    }
}
