/*
 * An image holder that inflates an ImageView, a download progress bar and an icon-font label, and
 * takes its scale type and placeholder from XML. As a download listener it pushes each progress
 * value into the bar. Setting a bitmap or resource hides the bar, and a placeholder hides it from
 * the start.
 */
package mobi.ixvaren.app.pedometer.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.image2.DownloadListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class WbImage extends RelativeLayout implements DownloadListener
{
    ImageView  imageView;
    TextView labelView;
    ProgressBar progressBar;
    private Drawable placeholder;
    private int scaleType;

    public WbImage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wb_image, this, true);
        this.imageView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.pbDownload);
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                R.styleable.WbImage);
        // The default 6 matches no case in toScaleType and so gives FIT_CENTER.
        scaleType = styledAttrs.getInt(R.styleable.WbImage_scaleType, 6);
        placeholder = styledAttrs.getDrawable(R.styleable.WbImage_placeholder);
        styledAttrs.getBoolean(R.styleable
                .WbImage_showDownloadSize, false);
        styledAttrs.recycle();
        this.imageView.setScaleType(toScaleType(scaleType));
        // Copies this layout's minimum height onto the image, so an empty image still takes that
        // height.
        imageView.setMinimumHeight(getMinimumHeight());
        labelView = (TextView) findViewById(R.id.label);
        labelView.setTypeface(PedoUtils.getIconTypeface());

        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Maps the attribute integer to a scale type: 0 CENTER, 1 CENTER_CROP, 2 CENTER_INSIDE, 4
     * FIT_END, 5 FIT_START; 3 and any other value keep FIT_CENTER.
     */
    private ImageView.ScaleType toScaleType(int scaleValue)
    {
        ImageView.ScaleType ret = ImageView.ScaleType.FIT_CENTER;

        switch (scaleValue) {
            case 0:
                ret = ImageView.ScaleType.CENTER;
                break;

            case 1:
                ret = ImageView.ScaleType.CENTER_CROP;
                break;

            case 2:
                ret = ImageView.ScaleType.CENTER_INSIDE;
                break;

            case 3:
                break;

            case 4:
                ret = ImageView.ScaleType.FIT_END;
                break;

            case 5:
                ret = ImageView.ScaleType.FIT_START;
                break;
        }

        return ret;
    }

    @Override
    public void onComplete(boolean state, String message)
    {

    }

    @Override
    public void onProgress(int total, String message)
    {
        // Passes total straight to the bar, so it is measured against the bar's max set in the
        // layout.
        progressBar.setProgress(total);
    }

    /**
     * Hides only the progress bar, while setImageResource also hides the label.
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
    }

    public void setImageResource(int draewableId)
    {
        progressBar.setVisibility(View.GONE);
        labelView.setVisibility(View.GONE);
        imageView.setImageResource(draewableId);
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        imageView.setScaleType(scaleType);
    }
}
