/*
 * Holds a list of text strings and a list of color strings exactly as given. Nothing here checks
 * that the two lists match in length.
 */
package mobi.ixvaren.app.pedometer.beans;

import java.util.List;

public class SearchWordsResult {

    private List<String> texts;
    private List<String> colors;

    public List<String> getColors() {
        return colors;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }
}
