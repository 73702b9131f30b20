/*
 * Holds one content item (article, video or sound, chosen by media_type) with its key, publish
 * time, HTML body, like count and media details, and passes it through Parcel. The images field is
 * a comma-separated string, and getImageArray splits it into imageArray and keeps the result. The
 * parcel carries both the raw string and the cached array, so the array is sent in whatever state
 * it was last left.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable {
    /**
     * Values for media_type. A new Article has media_type 0, so it counts as MEDIA_TYPE_ARTICLE
     * until the field is set.
     */
    public static final int MEDIA_TYPE_ARTICLE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_SOUND = 2;
    private long id;
    private String article_key;
    private long publish_time;
    private String title;
    private String content_html;
    private String images;
    private int zan_count;
    /**
     * Starts empty so getImageArray returns a non-null array when images is null or empty.
     */
    private String[] imageArray = new String[0];
    private int media_type;
    private long media_size;
    private String media_fmt;
    private int video_duration;
    private String video_id;
    public Article() {
    }

    public String getArticle_key() {
        return article_key;
    }

    public String getContent_html() {
        return content_html;
    }

    public long getId() {
        return id;
    }

    /**
     * Each call with a non-empty images string splits it again on commas and stores the result.
     * For example, "a.jpg,b.jpg" gives two entries, and a trailing comma adds no empty entry
     * because split drops trailing empty strings. With null or empty images, the array from an
     * earlier call or from the parcel is returned unchanged.
     */
    public String[] getImageArray() {
        if(images != null && images.length() > 0) {
            imageArray = images.split(",");
        }
        return imageArray;
    }

    public String getImages() {
        return images;
    }

    public String getMedia_fmt() {
        return media_fmt;
    }

    public long getMedia_size() {
        return media_size;
    }

    public int getMedia_type() {
        return media_type;
    }

    public long getPublish_time() {
        return publish_time;
    }

    public String getTitle() {
        return title;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public String getVideo_id() {
        return video_id;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setArticle_key(String article_key) {
        this.article_key = article_key;
    }

    public void setContent_html(String content_html) {
        this.content_html = content_html;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setMedia_fmt(String media_fmt) {
        this.media_fmt = media_fmt;
    }

    public void setMedia_size(long media_size) {
        this.media_size = media_size;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setPublish_time(long publish_time) {
        this.publish_time = publish_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.article_key);
        dest.writeLong(this.publish_time);
        dest.writeString(this.title);
        dest.writeString(this.content_html);
        dest.writeString(this.images);
        dest.writeInt(this.zan_count);
        // The cached array is written as it stands. If getImageArray was never called, this is the
        // empty initial array even when images is set.
        dest.writeStringArray(this.imageArray);
        dest.writeInt(this.media_type);
        dest.writeLong(this.media_size);
        dest.writeString(this.media_fmt);
        dest.writeInt(this.video_duration);
        dest.writeString(this.video_id);
    }

    /**
     * The read order must match writeToParcel field for field; here imageArray comes between
     * zan_count and media_type.
     */
    protected Article(Parcel in) {
        this.id = in.readLong();
        this.article_key = in.readString();
        this.publish_time = in.readLong();
        this.title = in.readString();
        this.content_html = in.readString();
        this.images = in.readString();
        this.zan_count = in.readInt();
        this.imageArray = in.createStringArray();
        this.media_type = in.readInt();
        this.media_size = in.readLong();
        this.media_fmt = in.readString();
        this.video_duration = in.readInt();
        this.video_id = in.readString();
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
