/*
 * Describes one editable entry of a skin, which is a colour, a text string or an image. The
 * constructor used decides which, and image entries pick an upload path from their image or video
 * fields.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.text.TextUtils;

public class SkinEditItem {
    public static final int TYPE_COLOR = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_IMG = 2;

    /**
     * One shared instance built through the text constructor, so its type is TYPE_STRING.
     * emptyItem() returns this same object, so a setter called on it changes it for every caller.
     */
    public static SkinEditItem emptyItem = new SkinEditItem("", 0, "");
    /**
     * The colour constructor does not assign the type, so colour entries keep this initial
     * TYPE_COLOR.
     */
    private int type = TYPE_COLOR;
    private int color;
    private int resId;
    private String name;
    private String text;
    private String uploadImg;
    private String uploadVideo;
    private int imgStatus;
    public static final int IMG_STATUS_NORMAL = 0;
    public static final int IMG_STATUS_NEW = 1;
    public static final int IMG_STATUS_DELETE = 2;
    public static final int IMG_STATUS_UPDATE = 3;

    public static SkinEditItem emptyItem() { return emptyItem;}

    public SkinEditItem(String name, int resId, int color) {
        this.color = color;
        this.name = name;
        this.resId = resId;
    }

    public int getColor() {
        return color;
    }

    public int getImgStatus() {
        return imgStatus;
    }

    public String getName() {
        return name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImgStatus(int imgStatus) {
        this.imgStatus = imgStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SkinEditItem(String name, int resId, String text) {
        this.type = TYPE_STRING;
        this.text = text;
        this.name = name;
        this.resId = resId;
    }

    /**
     * Image entries get no resId or color, so both stay 0. imgStatus is meant to hold one of the
     * IMG_STATUS constants.
     */
    public SkinEditItem(String name, String text, int imgStatus) {
        this.type = TYPE_IMG;
        this.name = name;
        this.text = text;
        this.imgStatus = imgStatus;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUploadImg() {
        return uploadImg;
    }

    public String getUploadVideo() {
        return uploadVideo;
    }

    /**
     * Prefers the image path, then the video path, then an empty string. TextUtils.isEmpty counts
     * both null and "" as empty, so uploadImg "" with uploadVideo "a.mp4" gives "a.mp4".
     */
    public String getUploadPath() {
        return TextUtils.isEmpty(uploadImg) ? (TextUtils.isEmpty(uploadVideo) ? "" : uploadVideo) : uploadImg;
    }

    public void setUploadImg(String uploadImg) {
        this.uploadImg = uploadImg;
    }

    public void setUploadVideo(String uploadVideo) {
        this.uploadVideo = uploadVideo;
    }
}
