package mobi.ixvaren.app.pedometer.beans;

/**
 * One entry of a period list (a week, a month or a year): its first and last day as "yyyyMMdd",
 * the label shown, and for year entries the year itself.
 */
public class WbDateBean {
    public String from;
    public String to;
    public String label;
    private int year;

    public WbDateBean(String from, String to, String label) {
        this.from = from;
        this.to = to;
        this.label = label;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
