/*
 * Holds two Segment objects, start and end, each built from one a_2 value alone or paired with a
 * second one, and reports whether both segments' end fields equal a_2(0.0, 0.0).
 */
package mobi.ixvaren.app.pedometer.algorithm;

import org.apache.a.a.a.a_2;

public class LinePair {
    public Segment start;
    public Segment end;

    public LinePair(a_2 p1, a_2 p2) {
        start = new Segment(p1);
        end = new Segment(p2);
    }

    public LinePair(a_2 p1, a_2 p2, a_2 sp, a_2 ep) {
        start = new Segment(p1, sp);
        end = new Segment(p2, ep);
    }

    public boolean isZero() {
        if(start.end.equals(new a_2(0.0, 0.0))
                && end.end.equals(new a_2(0.0, 0.0))) {
            return true;
        }
        return false;
    }
}
