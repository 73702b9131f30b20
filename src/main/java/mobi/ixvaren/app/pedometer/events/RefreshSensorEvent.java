package mobi.ixvaren.app.pedometer.events;

/**
 * 传感器变动事件
 */
public class RefreshSensorEvent {
}
