/*
 * Plain holder for two integers, act and cities, and a message string. The ints start at 0 and msg
 * starts null until their setters run.
 */
package mobi.ixvaren.app.pedometer.beans;

public class LightMyCityBean {

    private int act;
    private int cities;
    private String msg;

    public int getAct() {
        return act;
    }

    public int getCities() {
        return cities;
    }

    public String getMsg() {
        return msg;
    }

    public void setAct(int act) {
        this.act = act;
    }

    public void setCities(int cities) {
        this.cities = cities;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
