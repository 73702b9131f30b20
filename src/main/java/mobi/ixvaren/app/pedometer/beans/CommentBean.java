/*
 * Holds one comment: its author, creation text, body, reply and like counts, flags, first reply
 * and the list of users in zanUsers. It is built from JSON through fromJson, or rebuilt from a
 * Parcel. The parcel nests AppUserBean values through writeParcelable and writeTypedList, so
 * AppUserBean's parcel layout forms part of this class's layout.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CommentBean implements Parcelable {
    private long id;
    private AppUserBean fromUser;
    private String createAt;
    private String comments;
    private int replyCount;
    private int zanCount;
    private boolean poster;
    private int replyId;
    private boolean appendReplyTo = false;
    private String firstReply;
    private List<AppUserBean> zanUsers;

    public CommentBean() {
    }

    /**
     * Builds a new Gson on every call and fills fields by matching JSON keys to field names.
     * Missing keys keep the defaults set by the no-arg constructor and initializers, a null json
     * returns null, and malformed JSON throws JsonSyntaxException. The TypeToken resolves to the
     * same type as CommentBean.class.
     */
    public static CommentBean fromJson(String json) {
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        return gson.fromJson(json, new TypeToken<CommentBean>(){}.getType());
    }

    public String getComments() {
        return comments;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getFirstReply() {
        return firstReply;
    }

    public AppUserBean getFromUser() {
        return fromUser;
    }

    public long getId() {
        return id;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getReplyId() {
        return replyId;
    }

    public int getZanCount() {
        return zanCount;
    }

    public List<AppUserBean> getZanUsers() {
        return zanUsers;
    }

    public boolean isAppendReplyTo() {
        return appendReplyTo;
    }

    public boolean isPoster() {
        return poster;
    }

    public void setAppendReplyTo(boolean appendReplyTo) {
        this.appendReplyTo = appendReplyTo;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setFirstReply(String firstReply) {
        this.firstReply = firstReply;
    }

    public void setFromUser(AppUserBean fromUser) {
        this.fromUser = fromUser;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPoster(boolean poster) {
        this.poster = poster;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public void setZanUsers(List<AppUserBean> zanUsers) {
        this.zanUsers = zanUsers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // Writes the class name along with the value, so a null fromUser is allowed; the Parcel
        // constructor reads it back through AppUserBean's class loader.
        dest.writeParcelable(this.fromUser, flags);
        dest.writeString(this.createAt);
        dest.writeString(this.comments);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.zanCount);
        // Both booleans are written as a single byte each, 1 or 0, and read back as true for any
        // nonzero byte.
        dest.writeByte(this.poster ? (byte) 1 : (byte) 0);
        dest.writeInt(this.replyId);
        dest.writeByte(this.appendReplyTo ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstReply);
        // Writes no class names, so the reader must use AppUserBean.CREATOR. A null list is
        // written as -1, and createTypedArrayList then returns null, so null survives the round
        // trip.
        dest.writeTypedList(this.zanUsers);
    }

    /**
     * The reads must follow writeToParcel exactly: long, parcelable, two strings, two ints, byte,
     * int, byte, string, typed list.
     */
    protected CommentBean(Parcel in) {
        this.id = in.readLong();
        this.fromUser = in.readParcelable(AppUserBean.class.getClassLoader());
        this.createAt = in.readString();
        this.comments = in.readString();
        this.replyCount = in.readInt();
        this.zanCount = in.readInt();
        this.poster = in.readByte() != 0;
        this.replyId = in.readInt();
        this.appendReplyTo = in.readByte() != 0;
        this.firstReply = in.readString();
        this.zanUsers = in.createTypedArrayList(AppUserBean.CREATOR);
    }

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
