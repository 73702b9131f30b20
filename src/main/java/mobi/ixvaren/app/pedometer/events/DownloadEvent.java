/*
 * Immutable message wrapping one Article reference, assigned in the constructor.
 */
package mobi.ixvaren.app.pedometer.events;

import mobi.ixvaren.app.pedometer.beans.Article;

public class DownloadEvent {
    public final Article article;

    public DownloadEvent(Article art) {
        article = art;
    }
}
