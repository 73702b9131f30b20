/*
 * Parses a "hours:minutes" string into two ints; for example "8:30" gives 8 and 30, "7" gives 7
 * and 0, and null leaves both 0.
 */
package mobi.ixvaren.app.pedometer.utils;

/**
 * 一天中的某一个时间。
 *
 */
public class TimeOfDay {

    /**
     * 小时。
     */
    private int hours;
    /**
     * 分钟
     */
    private int minutes;

    /**
     * 根据格式化字符串创建。
     * @param timeOfDayStr
     */
    public TimeOfDay(String  timeOfDayStr) {
        if(timeOfDayStr != null){
            String[] sections = timeOfDayStr.split(":");
            if(sections.length > 0){
                // A part that is not a number makes parseInt throw NumberFormatException out of
                // the constructor; values are not range-checked, so "25:99" is kept as is.
                hours = Integer.parseInt(sections[0]);
            }
            if(sections.length > 1){
                minutes = Integer.parseInt(sections[1]);
            }
        }
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
