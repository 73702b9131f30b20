/*
 * ActiveAndroid entity for a queued upload in the uploads table, tied to a track log id, with a
 * status and a try count. Its data and file lists are stored as Gson JSON strings. Each getter
 * decodes the stored text into a new list, and each setter re-encodes it, all synchronized on the
 * instance. Each new object gets an upload key made from the device identifier and the creation
 * time in milliseconds.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.beans.TravelUploadDataStruct;
import mobi.ixvaren.app.pedometer.beans.TravelUploadFileStruct;
import mobi.ixvaren.app.pedometer.utils.DeviceIdentifier;

/***
 * 上传对像
 */
@Table(name = "uploads")
public class Upload extends Model {
    @Column(name = "track_log_id")
    public long trackLogId = -1;
    @Column(name = "data")
    public String data;
    @Column(name = "extra")
    public String extra;
    @Column(name = "files")
    public String files;
    @Column(name = "status")
    public int status;
    @Column(name = "try_count")
    public int tryCount;
    /**
     * upload key
     */
    @Column(name = "upload_key")
    public String uploadKey;
    @Column(name = "create_at")
    public long createAt;

    public Upload() {
        createKey();
    }

    private void createKey() {
        PedoApp app = PedoApp.getInstance();
        DeviceIdentifier did = DeviceIdentifier.getInstance(app.getApplicationContext());
        // For example, device id abc at 1234 ms gives the key abc_1234.
        this.uploadKey = did.getId().toString() + "_" + System.currentTimeMillis();
    }

    /**
     * Reads the files column as plain strings, while getTravelFiles reads the same column as
     * TravelUploadFileStruct objects, so the reader must match whichever setter wrote it.
     */
    public synchronized List getFiles() {
        List l = new ArrayList();
        if (this.files != null) {
            Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
            l = g.fromJson(this.files, new TypeToken<List<String>>() {
            }.getType());
        }
        return l;
    }

    /**
     * Unlike the other getters, any parse error here is printed and the empty list is returned.
     */
    public synchronized List<TravelUploadDataStruct> getTravelData() {
        List<TravelUploadDataStruct> l = new ArrayList<>();
        try {
            if (this.data != null) {
                Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
                l = g.fromJson(this.data, new TypeToken<List<TravelUploadDataStruct>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public synchronized List getTravelFiles() {
        List d = new ArrayList();
        if (this.files != null) {
            Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
            d = g.fromJson(this.files, new TypeToken<List<TravelUploadFileStruct>>() {
            }.getType());
        }
        return d;
    }

    /**
     * setFiles and setTravelFiles both overwrite the files column, and neither one saves the row.
     */
    public synchronized void setFiles(List<String> d) {
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
        this.files = g.toJson(d);
    }

    public synchronized void setTravelData(List<TravelUploadDataStruct> d) {
        try {
            Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
            this.data = g.toJson(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setTravelFiles(List<TravelUploadFileStruct> d) {
        Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
        this.files = g.toJson(d);
    }
}
