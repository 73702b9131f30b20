/*
 * Holds one page of travel entries with its page number. data stays null until setData runs, and
 * nothing checks the page value.
 */
package mobi.ixvaren.app.pedometer.beans;

import java.util.List;

public class RemoteTravelListLoadResult {

    private List<TravelUploadDataStruct> data;
    private int page;

    public List<TravelUploadDataStruct> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public void setData(List<TravelUploadDataStruct> data) {
        this.data = data;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
