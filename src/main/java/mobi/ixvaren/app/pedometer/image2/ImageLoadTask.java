/*
 * Loads one image for an ImageView off the main thread: it looks first in the photo cache
 * directory under the given file name, otherwise downloads from the URL and saves the result
 * there, then on the main thread shows it only if the view's tag still equals that name. The view
 * is held weakly, and the outcome is stored under the image_load_result tag, with a failed load
 * turning the view into a retry button.
 */
package mobi.ixvaren.app.pedometer.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoHelper;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

/**
 * 异步的图片加载,加载结果保存在tag R.id.image_load_result中
 * 如果值true,代表加载成功了,如果有false表示加载失败,点击图片可重新加载
 */

public class ImageLoadTask extends AsyncTask<String, Object, Bitmap> {

    private String url;
    private boolean compress = false;
    private boolean useThumbnail = true;
    private String path;
    private WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(ImageView imageView, String url, boolean compress, boolean useThumbnail) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.url = url;
        this.compress = compress;
        this.useThumbnail = useThumbnail;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showResult(bitmap);
    }

    protected Bitmap downloadImage(String... params) {
        // The file name passed to execute; it is also compared with the view's tag later, since a
        // reused view may by then belong to another image.
        path = params[0];

        StringBuffer buffer = new StringBuffer(PedoHelper.getCachePhotoDir());
        buffer.append(File.separator);
        buffer.append(path);

        //加载缓存图片
        Bitmap bitmap = null;
        // Thumbnail mode goes through ImageCache and is kept there weakly; otherwise the file is
        // decoded directly and not cached.
        if (useThumbnail) {
            bitmap = ImageCache.loadBitmap(buffer.toString(), 30);
        } else if ((new File(buffer.toString())).exists()) {
            bitmap = PedometerUtils.decodeScaledBitmap(buffer.toString(), 60);
        }

        if (bitmap == null) {
            ImageDownloader download = new ImageDownloader(null, url);
            byte[] data = download.downloadToBytes();
            if (data.length != 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    // Compressed images are stored as the circle-cropped PNG, so later cache hits
                    // return the cropped version; the uncropped bitmap is recycled at once.
                    if (compress) {
                        Bitmap small = PedoHelper.circleCrop(bitmap);
                        bitmap.recycle();
                        bitmap = small;
                        PedoHelper.bitmap2file(buffer.toString(), bitmap, Bitmap.CompressFormat.PNG);
                    } else {
                        // Otherwise the downloaded bytes are written to the cache path as
                        // received.
                        PedoHelper.bytes2file(buffer.toString(), data);
                    }
                }
            }
        }
        return bitmap;
    }

    protected void showResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (imageViewRef == null || imageViewRef.get() == null) {
            return;
        }
        final ImageView imageView = imageViewRef.get();
        if (bitmap != null) {
            // Skips the update when the view has been rebound to another path in the meantime.
            if (imageView.getTag() != null && imageView.getTag().equals(path)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                imageView.setTag(R.id.image_load_result, true);
            }
        } else if (imageView.getTag() != null && imageView.getTag().equals(path)) {
            showRetry();
        }
    }

    /**
     * Each click starts a fresh task with the same URL, path and options; the failed task itself
     * is not reused, since an AsyncTask runs only once.
     */
    private void showRetry() {
        if (imageViewRef != null && imageViewRef.get() != null) {
            final ImageView imageView;
            imageView = imageViewRef.get();
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setTag(R.id.image_load_result, false);
            imageView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImageLoadTask(imageView, url, compress, useThumbnail).execute(path);
                }
            }));
        }
    }
}
