/*
 * Receives the id of a photo whose map marker was tapped.
 */
package mobi.ixvaren.app.pedometer.map;

public interface PhotoClickListener {
    void onPhotoClick(long id);
}
