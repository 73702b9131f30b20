/*
 * Counts loops in a stream of points. Each point's bearing around the centre of the growing
 * bounding box is compared with that of the first point, the anchor. addPoint widens the bounds
 * and feeds LoopState, which steps through a fixed sequence of near and far angles. When the
 * sequence completes, the count rises and the listener hears the new total. reset clears the
 * bounds, the anchor and the state but keeps the count.
 */
package mobi.ixvaren.app.pedometer.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;

public class TurnDetector {
    private LatLngBounds.Builder bounds;
    private TurnCountListener listener;

    private int count = 0;

    public TurnDetector(TurnCountListener listener) {
        this.listener = listener;

        // Field initializers run before the constructor body, so detector already exists here.
        detector.clearState();
        bounds = new LatLngBounds.Builder();
    }

    protected int getCount() {
        return count;
    }

    private LatLng anchor;
    private LoopState detector = new LoopState();

    private class LoopState {
        private boolean startSeen;
        private boolean farSeen;
        private boolean nearSeen;
        private boolean backSeen;

        private int direction;

        public LoopState() {
            startSeen = false;
            farSeen = false;
            nearSeen = false;
            backSeen = false;

            direction = 0;
        }

        private int sideOfBounds(LatLng pt) {
            return pt.latitude - anchor.latitude > 0 ? 1 : -1;
        }

        /**
         * The law of cosines gives the angle at the centre between the anchor and pt. Below 45
         * degrees counts as near, and between 45 and 180 as far. One count needs near, far, far,
         * near, near in that order, with the last point on the same latitude side of the anchor as
         * the first. If the anchor or pt sits on the centre, the result is NaN and neither branch
         * runs.
         */
        public boolean matches(LatLng pt) {
            LatLngBounds lb = bounds.build();

            LatLng center = lb.getCenter();

            double hb = DistanceUtil.getDistance(anchor, center);
            double bc = DistanceUtil.getDistance(pt, center);
            double ab = DistanceUtil.getDistance(pt, anchor);

            double rad = Math.acos((hb * hb + bc * bc - ab * ab) / (2 * hb * bc));// 由余弦定理可以得到cosA

            if (rad < Math.PI / 4) {
                if (!startSeen) {
                    startSeen = true;
                    direction = pt.latitude - anchor.latitude > 0 ? 1 : -1;
                } else {
                    if (!backSeen && nearSeen) {
                        backSeen = true;
                    } else if (startSeen && farSeen && nearSeen && backSeen) {
                        if (sideOfBounds(pt) == direction) {
                            clearState();
                            return true;
                        }
                    }
                }
            } else if (rad < Math.PI && rad > Math.PI / 4) {
                if (!farSeen) {
                    farSeen = true;
                } else {
                    if (!nearSeen) {
                        nearSeen = true;
                    }
                }
            }
            return false;
        }

        public void clearState() {
            startSeen = false;
            farSeen = false;
            nearSeen = false;
            backSeen = false;

            direction = 0;
        }
    }

    public void addPoint(LatLng pt) {
        if (pt != null) {
            bounds.include(pt);
            // The first non-null point becomes the anchor and is never classified itself.
            if (anchor == null) {
                anchor = pt;
            } else {
                if (detector.matches(pt)) {
                    count++;
                    if (listener != null) {
                        listener.onTurnCount(count);
                    }
                }
            }
        }
    }

    public void reset(LatLng first) {
        detector.clearState();
        bounds = new LatLngBounds.Builder();
        anchor = null;

        addPoint(first);
    }
}
