package mobi.ixvaren.app.pedometer.controls.ring.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Layer that renders the current frame of an animated {@link Movie} (GIF) into a bitmap.
 */
public class MovieDrawable extends BitmapLayer implements Runnable {

    private Movie movie;
    private ExecutorService executor;
    private View view;
    private int width;
    private int height;

    /**
     * Instantiates a new Movie drawable.
     *
     * @param view the view
     * @param src  the src
     * @param dstW the dst w
     * @param dstH the dst h
     * @throws DecodeException the decode exception
     */
    public MovieDrawable(View view, String src, int dstW, int dstH)
            throws DecodeException {
        InputStream inputStream = null;
        try {
            frameTask = new FrameRunnable(this);
            inputStream = new FileInputStream(src);
            decodeMovie(view, inputStream, dstW, dstH);
        } catch (Exception e) {
            throw new DecodeException();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            // an empty movie means the file is broken: delete it
            if (movie != null && movie.duration() == 0 && movie.width() == 0) {
                movie = null;
                File file = new File(src);
                if (file.exists()) {
                    file.delete();
                }
                throw new DecodeException();
            }
        }
    }

    /**
     * Instantiates a new Movie drawable.
     *
     * @param view        the view
     * @param inputStream the input stream
     * @param dstW        the dst w
     * @param dstH        the dst h
     * @throws DecodeException the decode exception
     */
    public MovieDrawable(View view, InputStream inputStream, int dstW, int dstH) throws DecodeException {
        try {
            frameTask = new FrameRunnable(this);
            decodeMovie(view, inputStream, dstW, dstH);
        } catch (Exception e) {
            throw new DecodeException();
        }
    }

    /**
     * Decode movie.
     *
     * @param view        the view
     * @param inputStream the input stream
     * @param dstW        the dst w
     * @param dstH        the dst h
     * @throws DecodeException the decode exception
     */
    private void decodeMovie(View view, InputStream inputStream, int dstW, int dstH) throws DecodeException {
        this.view = view;
        this.width = dstW;
        this.height = dstH;
        // Frames are queued on this single thread one task at a time. stop() shuts it down, and
        // surfaceCreated makes a new one.
        executor = Executors.newSingleThreadExecutor();
        try {
            movie = Movie.decodeStream(inputStream);
        } catch (Exception e) {
            // a failed decode is reported below
        } finally {
            // This also covers decodeStream returning null without throwing, so movie is non-null
            // once decodeMovie returns.
            if (movie == null) {
                throw new DecodeException();
            }
        }
    }

    private void scheduleNext() {
        // running becomes true in stop(), and after that no task is queued. Each frame task queues
        // the next one, so stopping ends the chain, also when stop() shuts the executor down
        // between the check and execute.
        if (!running && executor != null && !executor.isShutdown()) {
            try {
                executor.execute(frameTask);
            } catch (RejectedExecutionException e) {
                // stopped meanwhile
            }
        }
    }

    @Override
    public void stop() {
        if (!running) {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
        }
        super.stop();
    }

    @Override
    public void draw(Canvas canvas, float radius, float width, float height) {

        if (movie != null && this.width > 0) {
            // Locking on movie keeps setTime and draw together as one step for the same frame
            // time.
            synchronized (movie) {
                final long creationTime = System.currentTimeMillis();
                final int duration = movie.duration();
                // Example: at 12345 ms with a 1000 ms duration, relTime is 345. A zero duration
                // falls back to a 1000 ms cycle, so the modulo never divides by zero.
                final long relTime = creationTime % (duration == 0 ? 1000 : duration);
                movie.setTime((int) relTime);
                // A new bitmap is made on every draw, sized by the constructor's dstW and dstH,
                // not by the draw arguments.
                Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(bitmap);
                movie.draw(canvas1, 0, 0);
                frame = bitmap;
            }
        }
        super.draw(canvas, radius, width, height);
    }

    @Override
    public void run() {
        // stopped holds the value passed to setAnimating, so the view is invalidated only while
        // that value is true.
        if (stopped) {
            view.postInvalidate();
        }
        // A 40 ms pause gives roughly 25 invalidations per second.
        SystemClock.sleep(40);
        scheduleNext();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // running is cleared so scheduleNext can queue again after a stop. The executor is
        // recreated if stop() shut it down.
        running = false;
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        scheduleNext();
    }

    private FrameRunnable frameTask;

    /**
     * The type Frame runnable.
     */
    private static class FrameRunnable implements Runnable {

        /**
         * A soft reference lets the drawable be collected. The task then returns without queuing
         * another.
         */
        private SoftReference<MovieDrawable> viewRef;

        /**
         * Instantiates a new Frame runnable.
         *
         * @param view the view
         */
        public FrameRunnable(MovieDrawable view) {
            viewRef = new SoftReference<MovieDrawable>(view);
        }

        @Override
        public void run() {
            MovieDrawable view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.stopped) {
                // postInvalidate is used because this runs on the executor thread, not the UI
                // thread.
                view.view.postInvalidate();
            }
            SystemClock.sleep(40);
            view.scheduleNext();
        }

    }
}
