/*
 * Holds the reply to an upload: an integer succ, result and error strings, and a string k. All
 * four are read and set through plain accessors, with no checks and no defaults beyond null and 0.
 */
package mobi.ixvaren.app.pedometer.beans;

public class CalorieUploadResult {
    private int succ;
    private String result;
    private String error;
    private String k;

    public String getError() {
        return error;
    }

    public String getK() {
        return k;
    }

    public String getResult() {
        return result;
    }

    public int getSucc() {
        return succ;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSucc(int succ) {
        this.succ = succ;
    }
}
