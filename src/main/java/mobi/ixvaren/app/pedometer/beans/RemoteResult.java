package mobi.ixvaren.app.pedometer.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of items from the server, as RemoteSkinLoadResult is for skins.
 */
public class RemoteResult<T> {

    private List<T> data;
    private int page;
    private String info;

    public static <T> RemoteResult<T> emptyResult() {
        RemoteResult<T> result = new RemoteResult<>();
        result.data = new ArrayList<>();
        result.page = 0;
        return result;
    }

    public List<T> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public String getInfo() {
        return info;
    }
}
