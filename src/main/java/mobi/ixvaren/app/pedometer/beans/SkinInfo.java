/*
 * Carries one skin's display colours as hex strings, together with its name, description, counts
 * and flags. buildFrom fills it from a stored Skin record and reads the colours out of the JSON in
 * that record's data field. buildSkinData turns it back into a SkinData with the colours parsed to
 * int values. The colour strings pass through FormatUtils.toHexColor on the way in and
 * Color.parseColor on the way out, so whatever toHexColor produces must be a form parseColor
 * accepts.
 */
package mobi.ixvaren.app.pedometer.beans;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.DateUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;

public class SkinInfo {
    private String packageName = "";
    private int revision;//版本
    /**
     * Every colour field starts as "#FFFFFF", which Color.parseColor accepts, so buildSkinData
     * works on a fresh instance.
     */
    private String main_bg_color = "#FFFFFF";
    private String bar_color3 = "#FFFFFF";
    private String content_color = "#FFFFFF";
    private String medal = "#FFFFFF";
    private String ring_bg_color = "#FFFFFF";
    private String ring_step_color = "#FFFFFF";
    private String ring_run_color = "#FFFFFF";
    private String theme_background = "";
    private String name = "";
    private String description = "";
    private long create_at;
    private int downloads;
    private int photo;
    private int zan_count;
    private int comment_count;
    /**
     * These image defaults, jpg at 600 by 600, stay in place whenever buildFrom gets no skin data
     * back from the JSON.
     */
    private String image_type = "jpg";
    private int image_width = 600;
    private int image_height = 600;
    private boolean external;
    private boolean owner;
    private boolean neew;
    private boolean local;

    /**
     * Gson returns null for null or empty JSON in skin.data, and then the colours and image
     * settings keep their defaults. Malformed JSON makes fromJson throw instead. Record metadata
     * is copied in any case, and local is always set to true here.
     */
    public static SkinInfo buildFrom(Skin skin) {
        Gson gson = new GsonBuilder().create();
        SkinData skinData = gson.fromJson(skin.data, new TypeToken<SkinData>(){}.getType());
        SkinInfo result = new SkinInfo();
		// The Skin field names (skinPackage, desc, zanCount) differ from the setters they feed, so
		// each value is mapped by hand.
		result.setPackageName(skin.skinPackage);
		result.setRevision(skin.revision);
		result.setDescription(skin.desc);
        result.setName(skin.name);
        result.setOwner(skin.isOwner);
		result.setZan_count(skin.zanCount);
		result.setComment_count(skin.commentCount);
		result.setDownloads(skin.downloads);
		result.setExternal(skin.external);
		result.setLocal(true);
		result.setCreate_at(skin.createAt);
        // SkinData holds colours as ints and SkinInfo holds them as strings, so each colour goes
        // through toHexColor. The photo value and the image type and size are copied as they are.
        if (skinData != null) {
            result.setMain_bg_color(FormatUtils.toHexColor(skinData.getMainBgColor()));
            result.setContent_color(FormatUtils.toHexColor(skinData.getContentColor()));
            result.setBar_color3(FormatUtils.toHexColor(skinData.getBar3Color()));
            result.setRing_bg_color(FormatUtils.toHexColor(skinData.getRingBgColor()));
            result.setRing_step_color(FormatUtils.toHexColor(skinData.getRingStepColor()));
            result.setRing_run_color(FormatUtils.toHexColor(skinData.getRingRunColor()));
			result.setMedal(FormatUtils.toHexColor(skinData.getMedalColor()));
			result.setPhoto(skinData.getBackground());
			result.setImage_type(skinData.getImage_type());
			result.setImage_width(skinData.getImage_width());
			result.setImage_height(skinData.getImage_height());
        }
        return result;
    }

    /**
     * Copies identity and appearance fields into a new SkinData. Downloads, the two counts and the
     * owner, external, local and neew flags are not carried over. Color.parseColor throws
     * IllegalArgumentException for a colour string it cannot read, so every colour field must hold
     * a form such as "#RRGGBB" or "#AARRGGBB".
     */
    public SkinData buildSkinData() {
        SkinData skinData = new SkinData();
        skinData.setPackageName(packageName);
        skinData.setRevision(revision);
        // For example, "#FFFFFF" parses to 0xFFFFFFFF, which is -1 as an int.
        skinData.setMainBgColor(Color.parseColor(main_bg_color));
        skinData.setBar3Color(Color.parseColor(bar_color3));
        skinData.setContentColor(Color.parseColor(content_color));
        skinData.setMedalColor(Color.parseColor(medal));
        skinData.setRingBgColor(Color.parseColor(ring_bg_color));
        skinData.setRingStepColor(Color.parseColor(ring_step_color));
        skinData.setRingRunColor(Color.parseColor(ring_run_color));
        skinData.setThemeBackground(theme_background);
        skinData.setName(name);
        // A zero or negative create_at leaves the description unchanged. A positive one appends a
        // space and the date formatted by DateUtils with pattern "yyyy.M.dd ", whose trailing
        // space ends up in the text.
        if (create_at > 0) {
        	skinData.setDesc(description + " " + DateUtils.format(DateUtils.toDate(create_at), "yyyy.M.dd "));
        } else {
            skinData.setDesc(description);
        }
		skinData.setBackground(photo);
		skinData.setImage_type(image_type);
		skinData.setImage_width(image_width);
		skinData.setImage_height(image_height);
		// The raw timestamp is copied as well, so SkinData keeps it apart from the date folded
		// into its description.
		skinData.setCreate_at(create_at);
        return skinData;
    }

    public String getBar_color3() {
        return bar_color3;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getContent_color() {
        return content_color;
    }

	public long getCreate_at() {
		return create_at;
	}

	public String getDescription() {
        return description;
    }

    public int getDownloads() {
        return downloads;
    }

	public int getImage_height() {
		return image_height;
	}

	public String getImage_type() {
		return image_type;
	}

	public int getImage_width() {
		return image_width;
	}

	public String getMain_bg_color() {
        return main_bg_color;
    }

    public String getMedal() {
        return medal;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

	public int getPhoto() {
		return photo;
	}

	public int getRevision() {
        return revision;
    }

    public String getRing_bg_color() {
        return ring_bg_color;
    }

    public String getRing_run_color() {
        return ring_run_color;
    }

    public String getRing_step_color() {
        return ring_step_color;
    }

    public String getTheme_background() {
        return theme_background;
    }

    public int getZan_count() {
        return zan_count;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isNeew() {
        return neew;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setBar_color3(String bar_color3) {
        this.bar_color3 = bar_color3;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setContent_color(String content_color) {
        this.content_color = content_color;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setImage_height(int image_height) {
        this.image_height = image_height;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setImage_width(int image_width) {
        this.image_width = image_width;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setMain_bg_color(String main_bg_color) {
        this.main_bg_color = main_bg_color;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeew(boolean neew) {
        this.neew = neew;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setRing_bg_color(String ring_bg_color) {
        this.ring_bg_color = ring_bg_color;
    }

    public void setRing_run_color(String ring_run_color) {
        this.ring_run_color = ring_run_color;
    }

    public void setRing_step_color(String ring_step_color) {
        this.ring_step_color = ring_step_color;
    }

    public void setTheme_background(String theme_background) {
        this.theme_background = theme_background;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }
}
