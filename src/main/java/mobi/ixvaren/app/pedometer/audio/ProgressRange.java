/*
 * Holds fixed start and end bounds plus a progress value, which starts at 0 and is never checked
 * against those bounds.
 */
package mobi.ixvaren.app.pedometer.audio;

public class ProgressRange {
    private int progress;
    private boolean finished = false;
    private int start;
    private int end;

    public ProgressRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
