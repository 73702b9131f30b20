/*
 * Holds one material entry with image, url, id and version strings, a presents count and an
 * image-loaded flag. Entries sort by their presents count.
 */
package mobi.ixvaren.app.pedometer.beans;

public class MaterialBean implements Comparable {

    private String img;
    private String url;
    private String id;
    /**
     * ver starts as an empty string and imgLoaded as false, so a new entry has a non-null version
     * and reads as not yet loaded.
     */
    private String ver = "";
    private int presents = 0;
    private boolean imgLoaded = false;

    /**
     * Sorts ascending by presents: 3 against 5 gives -1, and equal counts give 0. Explicit
     * branches avoid the overflow that a subtraction could hit. The argument is cast without a
     * check, so any object that is not a MaterialBean throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        MaterialBean compare = (MaterialBean) o;
        return this.presents > compare.presents ? 1 : (this.presents < compare.presents ? -1 : 0);
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getPresents() {
        return presents;
    }

    public String getUrl() {
        return url;
    }

    public String getVer() {
        return ver;
    }

    public boolean isImgLoaded() {
        return imgLoaded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgLoaded(boolean imgLoaded) {
        this.imgLoaded = imgLoaded;
    }

    public void setPresents(int presents) {
        this.presents = presents;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
