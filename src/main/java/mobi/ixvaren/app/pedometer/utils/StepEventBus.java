package mobi.ixvaren.app.pedometer.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each accelerometer sample that PedoManager passes to its step counter (the averaged x, y
 * and z) on to the listeners, e.g. TestActivity's charts.
 */
public class StepEventBus {
    private static final StepEventBus instance = new StepEventBus();

    public interface Listener {
        /** Called on the thread that delivers the sensor events. */
        void onSample(float x, float y, float z);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static StepEventBus getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void post(float x, float y, float z) {
        for (Listener listener : listeners) {
            listener.onSample(x, y, z);
        }
    }
}
