package mobi.ixvaren.app.pedometer.algorithm;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

public class LinePair {
    public Segment start;
    public Segment end;

    public LinePair(Vector2D p1, Vector2D p2) {
        start = new Segment(p1);
        end = new Segment(p2);
    }

    public LinePair(Vector2D p1, Vector2D p2, Vector2D sp, Vector2D ep) {
        start = new Segment(p1, sp);
        end = new Segment(p2, ep);
    }

    /**
     * Compares only the end field of each Segment against (0.0, 0.0) using equals. The start
     * fields are not checked.
     */
    public boolean isZero() {
        if(start.end.equals(new Vector2D(0.0, 0.0))
                && end.end.equals(new Vector2D(0.0, 0.0))) {
            return true;
        }
        return false;
    }
}
