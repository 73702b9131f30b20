/*
 * Plays a decoded Movie through the bitmap drawer. loadMovie decodes the stream and starts a
 * single-thread executor that reruns run about every 40 ms, invalidating the view while animating.
 * Each draw renders the movie frame for the current time into a fresh bitmap, which
 * BitmapRingDrawer then draws. stop shuts the executor down, which ends the loop.
 */
package mobi.ixvaren.app.pedometer.controls.ring.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MovieRingDrawer extends BitmapRingDrawer implements Runnable {
    private Movie movie;
    private View view;
    private int width, height;
    private ExecutorService executor;

    /**
     * The file stream is closed after decoding whether or not it succeeds; any load failure
     * surfaces as MovieLoadException.
     */
    public MovieRingDrawer(View view, String filename, int w, int h) throws MovieLoadException {
        try {
            FileInputStream stream=new FileInputStream(filename);
            try {
                loadMovie(view, stream, w, h);
            } finally {
                stream.close();
            }
        } catch(Exception ex) {
            throw new MovieLoadException();
        } finally {
            // an empty movie means the file is unusable, so it is removed
            if (movie != null && movie.duration()==0 && movie.width()==0) {
                movie = null;
                // loadMovie already started the frame loop, so its executor is shut down before
                // the file is deleted.
                executor.shutdownNow();
                File f = new File(filename);
                if (f.exists()) f.delete();
                throw new MovieLoadException();
            }
        }
    }

    public MovieRingDrawer(View view, InputStream stream, int w, int h) throws MovieLoadException {
        try {
            loadMovie(view,stream,w,h);
        } catch(Exception ex) {
            throw new MovieLoadException();
        }
    }

    private void loadMovie(View view, InputStream stream, int w, int h) throws MovieLoadException {
        this.view=view;
        width=w;
        height=h;
        // Created before decoding so that scheduleFrame can queue the first frame as soon as the
        // movie is decoded.
        executor= Executors.newSingleThreadExecutor();

        try {
            movie= Movie.decodeStream(stream);
            scheduleFrame();
        } catch (Exception e) {
        } finally {
            if (movie==null) {
                executor.shutdownNow();
                throw new MovieLoadException();
            }
        }
    }

    @Override
    public void stop() {
        // Remembering the previous flag means only the first stop call shuts the executor down.
        boolean wasStopped = stopped;
        super.stop();
        if (!wasStopped && executor!=null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    private void scheduleFrame() {
        if (executor!=null && !executor.isShutdown()) executor.execute(this);
    }

    @Override
    public void run() {
        if (animating) view.postInvalidate();
        // A 40 ms pause gives roughly 25 redraw requests per second; scheduleFrame then queues
        // this task again until the executor is shut down.
        SystemClock.sleep(40);
        scheduleFrame();
    }

    @Override
    public void draw(Canvas canvas, float a, float l, float t) {
        if (movie!=null && width>0) {
            synchronized (movie) {
                int duration = movie.duration();
                // A zero duration falls back to a 1000 ms cycle so the modulo below never divides
                // by zero.
                if (duration == 0) duration = 1000;
                // Wall-clock time modulo the duration loops playback, e.g. 12345 ms with a 2000 ms
                // movie gives frame time 345.
                int time = (int) (System.currentTimeMillis() % duration);
                movie.setTime(time);
                // Each frame allocates a new RGB_565 bitmap of the configured size, which becomes
                // the source bitmap for super.draw.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bmp);
                movie.draw(c, 0, 0);
                this.bitmap = bmp;
            }
        }
        super.draw(canvas, a, l, t);
    }
}
