package mobi.ixvaren.app.pedometer.beans;

/**
 * An article category from /article/cats: the id sent as "cat" and the name shown.
 */
public class ArticleCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
