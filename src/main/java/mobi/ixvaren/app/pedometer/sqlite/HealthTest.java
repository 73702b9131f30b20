/*
 * Stores health measurements as text values, each with a test type, a log time and a moment code.
 * The class also defines integer codes for test kinds and for measuring moments.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "health_tests")
public class HealthTest extends Model {
    /**
     * The TEST_ codes run from 0 to 2 and the TYPE_ codes from 0 to 4; the class checks neither
     * range, so its int columns accept any value.
     */
    public static final int TEST_HEARTRATE = 0;
    public static final int TEST_BLOODOXGEN = 1;
    public static final int TEST_BREATH = 2;
    public static final int TYPE_NOMAL = 0;//日常测试
    public static final int TYPE_REST = 1;//休息
    public static final int TYPE_BEFORE_TRAINING = 2;//训练前
    public static final int TYPE_AFTER_TRAINING = 3;//训练后
    public static final int TYPE_MAX = 4;//最大值
    @Column(index = true, name = "test_type")
    public int testType;
    @Column(name = "value")
    public String value;
    @Column(name = "log_date")
    public long logDate;
    @Column(name = "test_moment")
    public int testMoment;
    @Column(name = "extra")
    public String extra;
}
