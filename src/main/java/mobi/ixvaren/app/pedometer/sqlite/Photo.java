/*
 * Records a photo linked to a TrackLog, with its file name under the app photo directory, time,
 * step count, distance, coordinates, description, extra text and creation time.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import android.graphics.Bitmap;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.File;

import mobi.ixvaren.app.pedometer.core.MealConstants;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

@Table(name = "photoes")
public class Photo extends Model {
    /**
     * Deletes the image file if present, ignoring whether the delete succeeds, then deletes the
     * row in every case, so a missing file does not block removal.
     */
    public void deleteWithFile(){
        File file=new File(AppUtils.getPhotoDir()+File.separator+photoFile);
        if(file.exists()){
            file.delete();
        }
        this.delete();
    }
    @Column(name="photo_file")
    public String photoFile;
    @Column(name="track_log_id")
    public TrackLog trackLog;
    @Column(name="time")
    public int time;
    @Column(name="steps")
    public int steps;
    @Column(name="distance")
    public double distance;
    @Column(name="longitude")
    public double longitude;
    @Column(name="latitude")
    public double latitude;


    @Column(name="description")
    public String description;
    @Column(name="extra")
    public String extra;
    @Column(name="create_at")
    public long createAt;
    /**
     * Builds the same path as deleteWithFile and hands it to PedoUtils.getSkinIcon with
     * MealConstants.referenceSize.
     */
    public Bitmap getPhotoIcon(){
        return PedoUtils.getSkinIcon(AppUtils.getPhotoDir()+ File.separator +photoFile, MealConstants.referenceSize);
    }
}
