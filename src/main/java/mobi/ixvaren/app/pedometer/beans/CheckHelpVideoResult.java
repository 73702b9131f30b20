/*
 * Holds an integer has_video flag and a url string, set and read through plain accessors with no
 * validation.
 */
package mobi.ixvaren.app.pedometer.beans;

public class CheckHelpVideoResult {
    private int has_video;
    private String url;

    public int getHas_video() {
        return has_video;
    }

    public String getUrl() {
        return url;
    }

    public void setHas_video(int has_video) {
        this.has_video = has_video;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
