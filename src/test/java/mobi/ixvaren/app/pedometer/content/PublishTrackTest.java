/*
 * Prepares a saved TrackLog, a three-byte photo in the photo folder and an Upload row that points
 * at both. Constructing UploadController starts sending, and the test waits until the row's travel
 * data and its photo both carry status 1. It then checks that the server lists the travel with the
 * photo name and returns the photo's bytes.
 */
package mobi.ixvaren.app.pedometer.content;

import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.TravelUploadFileStruct;
import mobi.ixvaren.app.pedometer.sqlite.TrackLog;
import mobi.ixvaren.app.pedometer.sqlite.Upload;
import mobi.ixvaren.app.pedometer.testing.TestSupport;
import mobi.ixvaren.app.pedometer.ui.controllers.UploadController;
import mobi.ixvaren.app.pedometer.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A track's pending Upload row is sent (data, then its photo) and the travel is listed by the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTrackTest {

    @Test
    public void pendingUploadIsSentAndTheTravelListed() throws Exception {
        TestSupport.startServer();
        TrackLog track = new TrackLog();
        track.steps = 3000;
        track.save();
        // Three known bytes let the final length check confirm that the server received the whole
        // file.
        Files.write(new File(AppUtils.getPhotoDir(), "j73.jpg").toPath(), new byte[]{1, 2, 3});
        // Nothing in the app makes Upload rows yet: made here as the model is meant to be filled.
        Upload upload = new Upload();
        // The track's id exists only after save(), so the track is saved before the Upload row
        // refers to it.
        upload.trackLogId = track.getId();
        TravelUploadDataStruct data = new TravelUploadDataStruct();
        data.setName("travel");
        data.setTitle("J73 湖边健走");
        data.setSteps(3000);
        upload.setTravelData(Collections.singletonList(data));
        TravelUploadFileStruct photo = new TravelUploadFileStruct();
        // The file is named relative to the photo folder written above, not as a full path.
        photo.setFile("j73.jpg");
        upload.setTravelFiles(Collections.singletonList(photo));
        upload.save();

        new UploadController(PedoApp.getInstance()); // sends the rows still pending
        // The row is re-selected on each poll so the test sees the statuses the controller saved,
        // rather than the unchanged object it built.
        TestSupport.waitUntil(() -> {
            Upload sent = new Select().from(Upload.class).executeSingle();
            return sent.getTravelData().get(0).getStatus() == 1
                    && ((TravelUploadFileStruct) sent.getTravelFiles().get(0)).getStatus() == 1;
        }, 10000);

        String travels = TestSupport.http("/wb/travels/1", null);
        assertTrue(travels, travels.contains("J73 湖边健走") && travels.contains("\"previewPhotos\":\"j73.jpg\""));
        // The photo is fetched under the row's uploadKey; a length of 3 matches the bytes written
        // earlier.
        assertTrue(TestSupport.http("/p/" + upload.uploadKey + "/j73.jpg", null).length() == 3); // the photo arrived
    }
}
