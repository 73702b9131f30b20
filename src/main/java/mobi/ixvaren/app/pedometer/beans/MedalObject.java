/*
 * Pairs a medal string with a text string. Both start null and are stored and returned unchanged.
 */
package mobi.ixvaren.app.pedometer.beans;

public class MedalObject {
    private String medal;
    private String text;

    public String getMedal() {
        return medal;
    }

    public String getText() {
        return text;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public void setText(String text) {
        this.text = text;
    }
}
