/*
 * Binds a mixed feed of AdSlot<Article> entries into four row layouts: a single cover image, three
 * images, a video cover, or an embedded ad view. getItemViewType returns each slot's getPosition()
 * value, onCreateViewHolder turns that value into a holder class, and onBindViewHolder picks its
 * binding branch by the holder's class. Article rows show the title, a like count with the publish
 * date, and images loaded by URL. Video rows load their cover through ImageLoadTask, using a file
 * name derived from the image URL. Clicks on article rows go to one shared ItemClickListener with
 * the adapter position at click time.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URI;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.Article;
import mobi.ixvaren.app.pedometer.image2.ImageLoadTask;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ItemClickListener listener;
    private List<AdSlot<Article>> items;
    /**
     * Width in pixels given to the single-image cover. The default of 100 is replaced in the
     * constructor.
     */
    private int itemWidth = 100;

    public ArticleAdapter(Context context, List<AdSlot<Article>> items) {
        this.context = context;
        this.items = items;
        // This is a third of the screen width after 30dp of margins. With a 1080-pixel screen and
        // dpToPx returning 90, (1080 - 90) / 3 = 330 pixels.
        itemWidth = (AppUtils.getDisplayMetrics2(context).widthPixels - AppUtils.dpToPx(context, 30f)) / 3;
    }

    /**
     * Turns an image URL into a flat file name: the URL path with each slash replaced by an
     * underscore, plus a .jpg suffix. A path of /a/b.png becomes _a_b.png.jpg. URI.create throws
     * IllegalArgumentException for a string that is not a valid URI.
     */
    private String toCacheFileName(String url) {
        String name = URI.create(url).getPath();
        name = name.replace("/", "_") + ".jpg";
        return name;
    }

    /**
     * Publish times arrive in seconds and are multiplied by 1000 to get milliseconds, so 60
     * becomes 60000. Any exception during conversion or formatting yields an empty string, so the
     * info line still shows the like count.
     */
    private String formatDate(long ts) {
        String ret = "";
        try {
            ret = DateUtils.format(DateUtils.toDate(ts * 1000), "M月d日");
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * The cast requires the cover's parent in the layout to be a RelativeLayout. Only the width
     * changes; the height stays as the layout sets it.
     */
    private void setImageWidth(SimpleDraweeView imageView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = itemWidth;
        imageView.setLayoutParams(params);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives, so it decides
        // which layout and holder a slot gets.
        return items.get(position).getPosition();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdSlot<Article> adSlot = items.get(position);
        if (holder instanceof SingleImageViewHolder) {
            SingleImageViewHolder singleImageViewHolder = (SingleImageViewHolder) holder;
            singleImageViewHolder.titleView.setText(adSlot.getData().getTitle());
            // The info line is the like count, its label, two spaces and the formatted publish
            // date.
            singleImageViewHolder.infoView.setText(adSlot.getData().getZan_count() + "赞  " + formatDate(adSlot.getData().getPublish_time()));
            setImageWidth(singleImageViewHolder.coverImage);
            // Holders are recycled, so the duration line is hidden first and shown again only for
            // a video article. Without this reset, a text row could keep an earlier video's
            // duration.
            singleImageViewHolder.durationView.setVisibility(View.GONE);
            if (adSlot.getData().getImageArray().length > 0) {
                toCacheFileName(adSlot.getData().getImageArray()[0]);
                // Media type 1 marks a video. The video placeholder is set and the play icon plus
                // the formatted duration is shown. After that, setImageURI below is called with
                // the first image, as for any other article.
                if (adSlot.getData().getMedia_type() == 1) {
                    singleImageViewHolder.coverImage.setImageResource(R.mipmap.ic_video_cover);
                    singleImageViewHolder.durationView.setVisibility(View.VISIBLE);
                    singleImageViewHolder.durationView.setText(context.getString(R.string.iconfont_play) + " " + FormatUtils.formatTimeOptionalHours(adSlot.getData().getVideo_duration()));
                }
                singleImageViewHolder.coverImage.setImageURI(adSlot.getData().getImageArray()[0]);
            }
        } else if (holder instanceof ThreeImageViewHolder) {
            ThreeImageViewHolder threeImageViewHolder = (ThreeImageViewHolder) holder;
            threeImageViewHolder.titleView.setText(adSlot.getData().getTitle());
            threeImageViewHolder.infoView.setText(adSlot.getData().getZan_count() + "赞  " + formatDate(adSlot.getData().getPublish_time()));
            String[] imgArray = adSlot.getData().getImageArray();
            // With fewer than three images, all three views are cleared.
            if (imgArray.length >= 3) {
                threeImageViewHolder.firstImage.setImageURI(imgArray[0]);
                threeImageViewHolder.secondImage.setImageURI(imgArray[1]);
                threeImageViewHolder.thirdImage.setImageURI(imgArray[2]);
            } else {
                threeImageViewHolder.firstImage.setImageURI((String) null);
                threeImageViewHolder.secondImage.setImageURI((String) null);
                threeImageViewHolder.thirdImage.setImageURI((String) null);
            }
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            if (adSlot.getView() != null) {
                // Clearing the container drops whatever ad this recycled holder showed before.
                adViewHolder.adContainer.removeAllViews();
                // The ad view may still sit in another holder's container.
                if (adSlot.getView().getParent() instanceof ViewGroup) {
                    ((ViewGroup) adSlot.getView().getParent()).removeView(adSlot.getView());
                }
                // addView needs the view to have no parent, which the detach above ensures. The
                // slot's listener is notified only after its view is attached.
                adViewHolder.adContainer.addView(adSlot.getView());
                adSlot.notifyAdListener();
            }
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.titleView.setText(adSlot.getData().getTitle());
            videoViewHolder.infoView.setText(adSlot.getData().getZan_count() + "赞  " + formatDate(adSlot.getData().getPublish_time()));
            videoViewHolder.durationView.setText(context.getString(R.string.iconfont_play) + " " + FormatUtils.formatTimeOptionalHours(adSlot.getData().getVideo_duration()));
            String[] imgArray = adSlot.getData().getImageArray();
            if (imgArray.length >= 1) {
                String cacheFile = toCacheFileName(imgArray[0]);
                // The cover is tagged with the cache name before the task starts, and the task
                // receives that same name along with the original URL.
                videoViewHolder.coverView.setTag(cacheFile);
                new ImageLoadTask(videoViewHolder.coverView, imgArray[0], false, false).execute(cacheFile);
            }
        }
    }

    // View types: 0 single image, 1 three images, 2 video, anything else an ad slot
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SingleImageViewHolder(LayoutInflater.from(context).inflate(R.layout.article_list_item1, parent, false));
        } else if (viewType == 1) {
            return new ThreeImageViewHolder(LayoutInflater.from(context).inflate(R.layout.article_list_item3, parent, false));
        } else if (viewType == 2) {
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.article_list_item_video, parent, false));
        } else {
            // Any view type other than 0, 1 or 2 gets the ad layout, so an article slot must
            // report one of those three values to be shown as an article.
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.article_list_item_ad, parent, false));
        }
    }

    /**
     * Holds the title, info and three image views. The whole row is the click target.
     */
    class ThreeImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView infoView;
        private SimpleDraweeView firstImage;
        private SimpleDraweeView secondImage;
        private SimpleDraweeView thirdImage;

        public ThreeImageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            infoView = (TextView) view.findViewById(R.id.info);
            firstImage = (SimpleDraweeView) view.findViewById(R.id.first_image);
            secondImage = (SimpleDraweeView) view.findViewById(R.id.second_image);
            thirdImage = (SimpleDraweeView) view.findViewById(R.id.third_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is read at click time, so the index reflects inserts and
                // removals made since binding. It is RecyclerView.NO_POSITION if the row has been
                // removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holds only the container that receives the ad view supplied by the slot.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup adContainer;

        public AdViewHolder(View view) {
            super(view);
            adContainer = (ViewGroup) view.findViewById(R.id.container);
        }
    }

    /**
     * durationView uses the icon typeface so the play-icon string in its text renders as a glyph.
     * coverImage is the view whose width setImageWidth adjusts.
     */
    class SingleImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView infoView;
        private TextView durationView;
        private SimpleDraweeView coverImage;

        public SingleImageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            infoView = (TextView) view.findViewById(R.id.info);
            durationView = (TextView) view.findViewById(R.id.duration);
            durationView.setTypeface(PedoUtils.getIconTypeface());
            coverImage = (SimpleDraweeView) view.findViewById(R.id.first_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holds the video row's views. coverView is a plain ImageView that ImageLoadTask fills, rather
     * than a view loaded by URI.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView infoView;
        private TextView durationView;
        private TextView authorView;
        private TextView sourceView;
        private ImageView coverView;

        public VideoViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            infoView = (TextView) view.findViewById(R.id.info);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            durationView.setTypeface(PedoUtils.getIconTypeface());
            authorView = (TextView) view.findViewById(R.id.author);
            authorView.setTypeface(PedoUtils.getIconTypeface());
            sourceView = (TextView) view.findViewById(R.id.source);
            sourceView.setTypeface(PedoUtils.getIconTypeface());
            coverView = (ImageView) view.findViewById(R.id.cover_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
