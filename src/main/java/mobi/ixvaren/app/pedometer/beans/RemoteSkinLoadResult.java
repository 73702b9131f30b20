/*
 * Holds one page of skin entries along with its page number.
 */
package mobi.ixvaren.app.pedometer.beans;

import java.util.ArrayList;
import java.util.List;

public class RemoteSkinLoadResult {

    private List<SkinInfo> data;
    private int page;

    /**
     * Gives callers a result with an empty, non-null list and page 0, so they can iterate without
     * a null check. A plain new instance has a null list instead.
     */
    public static RemoteSkinLoadResult emptyResult() {
        RemoteSkinLoadResult result = new RemoteSkinLoadResult();
        result.setData(new ArrayList<>());
        result.setPage(0);
        return result;
    }

    public List<SkinInfo> getData() {
        return data;
    }

    public int getPage() {
        return page;
    }

    public void setData(List<SkinInfo> data) {
        this.data = data;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
