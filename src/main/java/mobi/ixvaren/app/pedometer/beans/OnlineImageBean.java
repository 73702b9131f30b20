package mobi.ixvaren.app.pedometer.beans;

/**
 * One picture of the online gallery: its URL (the wanted width is appended to it) and its size
 * in pixels, 0 when unknown.
 */
public class OnlineImageBean {

    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
