/*
 * Keeps downloadable media for articles in a table keyed by a unique article key, tracking each
 * download's id, size and status. newFromArticle turns an article into a row, and toArticle turns
 * a row back into an article.
 */
package mobi.ixvaren.app.pedometer.sqlite;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import mobi.ixvaren.app.pedometer.beans.Article;

@Table(name = "medias")
public class Media extends Model {
    @Column(name = "article_key", unique = true, index = true)
    public String articleKey;
    @Column(name = "video_id")
    public String videoid;
    @Column(name = "cover_image")
    public String coverImage;
    @Column(name = "media_type")
    public int mediaType;
    @Column(name = "title")
    public String title;
    @Column(name = "disk_size")
    public long diskSize;
    @Column(name = "duration")
    public int duration;
    /**
     * The download id, download size, status and creation time are never set by this class and
     * stay 0 on new rows.
     */
    @Column(name = "download_id", index = true)
    public long did;
    @Column(name = "download_size")
    public long downloadSize;
    @Column(name = "status")
    public int status;
    @Column(name = "create_at")
    public long createAt;

    /**
     * Looks up the row for the article key first, so the unique key is not duplicated, and returns
     * an existing row as it is without copying the article's values onto it. A new row is not
     * saved here; the caller has to call save().
     */
    public static Media newFromArticle(Article a) {
        Media m = new Select().from(Media.class).where("article_key=?", a.getArticle_key()).executeSingle();
        if(m==null) {
            m = new Media();
            m.articleKey = a.getArticle_key();
            m.coverImage = a.getImages();
            m.diskSize = a.getMedia_size();
            m.duration = a.getVideo_duration();
            m.title = a.getTitle();
            m.videoid = a.getVideo_id();
            m.mediaType = a.getMedia_type();
        }
        return m;
    }

    /**
     * Builds a fresh article from the stored fields only; the video id and the download state are
     * not copied back.
     */
    public Article toArticle() {
        Article a = new Article();
        a.setArticle_key(articleKey);
        a.setImages(coverImage);
        a.setMedia_type(mediaType);
        a.setTitle(title);
        a.setMedia_size(diskSize);
        a.setVideo_duration(duration);
        return a;
    }
}
