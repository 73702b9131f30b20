/*
 * Counts laps from a stream of map points and reports each new total to the listener. Each point
 * widens a bounding box, and the detector measures the angle at the box's center between the first
 * point and the current one. Small and large angles advance a chain of flags, and once the chain
 * completes on the starting latitude side, one lap is counted.
 */
package mobi.ixvaren.app.pedometer.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public class LapCounter {

    private int lapCount = 0;
    /**
     * Set only by the first point after construction or restart, so every angle is measured
     * against it.
     */
    private LatLng lastPoint;
    private TurnDetector detector = new TurnDetector();
    private LatLngBounds.Builder bounds = new LatLngBounds.Builder();
    private CountChangeListener listener;

    public LapCounter(CountChangeListener listener) {
        this.listener = listener;
        detector.reset();
    }

    protected int getLapCount() {
        return lapCount;
    }

    public void addPoint(LatLng point) {
        if (point != null) {
            bounds.include(point);
            if (lastPoint == null) {
                lastPoint = point;
            } else {
                if (detector.detectLap(point)) {
                    lapCount++;
                    if (listener != null) {
                        listener.onCountChanged(lapCount);
                    }
                }
            }
        }
    }

    /**
     * Keeps the lap total; a null point leaves the anchor empty until the next non-null point.
     */
    public void restart(LatLng point) {
        detector.reset();
        bounds = new LatLngBounds.Builder();
        lastPoint = null;
        addPoint(point);
    }

    /**
     * Non-static, so it reads the outer bounds and lastPoint and sees the fresh builder after
     * restart.
     */
    private class TurnDetector {
        private boolean startSeen = false;
        private boolean farSeen = false;
        private boolean nearSeen = false;
        private boolean crossed = false;
        private int startSide = 0;

        public TurnDetector() {
        }

        public void reset() {
            startSeen = false;
            farSeen = false;
            nearSeen = false;
            crossed = false;
            startSide = 0;
        }

        public boolean detectLap(LatLng point) {

            LatLng center = bounds.build().getCenter();

            double a = DistanceUtil.getDistance(lastPoint, center);
            double b = DistanceUtil.getDistance(point, center);
            double c = DistanceUtil.getDistance(point, lastPoint);

            // Law of cosines for the angle at the center: a = b = c = 100 gives 0.5, so p = π/3, a
            // large angle. A zero a or b makes p NaN, which matches no branch.
            double cosP = (a * a + b * b - c * c) / (2 * a * b);

            double p = Math.acos(cosP);

            if (p < Math.PI / 4) {
                if (!startSeen) {
                    startSeen = true;
                    startSide = (point.latitude - lastPoint.latitude) > 0 ? 1: -1;
                } else if (!crossed && nearSeen) {
                    crossed = true;
                } else if (startSeen && farSeen && nearSeen && crossed) {
                    if (sideOf(point) == startSide) {
                        reset();
                        return true;
                    }
                }
            } else if (p < Math.PI && p > Math.PI / 4) {
                if (!farSeen) {
                    farSeen = true;
                } else if (farSeen && !nearSeen) {
                    nearSeen = true;
                }
            }
            return false;
        }

        private int sideOf(LatLng point) {
            return (point.latitude - lastPoint.latitude) > 0 ? 1 : -1;
        }
    }

}
