/*
 * Holds two integer ranks, today and total. Each starts at -1 rather than 0 until its setter runs.
 */
package mobi.ixvaren.app.pedometer.beans;

public class RankBean {

    private int today = -1;

    private int total = -1;

    public int getToday() {
        return today;
    }

    public int getTotal() {
        return total;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
