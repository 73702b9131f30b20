/*
 * Configures the skin library and seeds the local skin table. registerSkins sets global skin
 * options and maps each custom attribute name to the SkinAttr subclass that applies it. It then
 * calls addDefaultSkins, which inserts four built-in skins only when their package is not yet
 * stored. applyCalendarColors separately reads the current theme colors from the skin manager and
 * pushes them onto a calendar view.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.haibin.calendarview.CalendarView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import mobi.ixvaren.app.pedometer.utils.SqlColumnMigrator;

public class SkinSetup {
    /**
     * 注册/设定各类皮肤
     */
    public static void registerSkins(){
        // Status bar colors may follow the skin, fonts are not switched by skins, and library
        // debug output is off.
        solid.ren.skinlibrary.SkinConfig.setCanChangeStatusColor(true);
        solid.ren.skinlibrary.SkinConfig.setCanChangeFont(false);
        solid.ren.skinlibrary.SkinConfig.setDebug(false);

        // Each string is the view attribute name the skin library looks for; the paired SkinAttr
        // object's apply method then restyles the views carrying it.
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("tabLayoutIndicator",new TabLayoutIndicatorSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("ringBackgroundColor",new RingBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("ringRunBackgroundColor",new RingRunBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("ringStepBackgroundColor",new RingStepBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("ringPhotoAttr",new RingPhotoSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("ringCanvasBackgroundColor",new RingCanvasBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("measureViewBackgroundColor",new MeasureViewBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("measureViewStepBackgroundColor",new MeasureViewStepSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbCheckboxTextColor",new WbCheckboxTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMedalBackground",new WbMedalBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMedalTextColor",new MedalTextColorSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMessageboxContentBackgroundColor",new MessageBoxContentBgSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMessageboxContentTextColor",new MessageBoxContentTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMessageboxTitleBackgroundColor",new MessageBoxTitleBgSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMessageboxTitleTextColor",new MessageBoxTitleTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbMessageboxActButtonBackground",new MessageBoxButtonSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbProcessbarActivedColor",new ProgressBarActivedSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbProcessbarTextColor",new ProgressBarTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbProcessbarBarColor",new ProgressBarBarSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbRadiogroupSelectedTextColor",new RadioGroupSelectedTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbRadiogroupTextColor",new RadioGroupTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbRadiogroupSelectBg",new RadioGroupSelectedBgSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbRunMessageboxContentLabelColor",new RunMessageBoxLabelTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbRunMessageboxContentTextColor",new RunMessageBoxContentTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbSpinerBackgroundSelected",new SpinerBackgroundSelectedSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbSpinerBackgroundUnSelected",new SpinerBackgroundUnSelectedSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbSpinerButtonColor",new SpinerButtonColorSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbSpinerTextColor",new SpinerTextColorSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbYesterdayMessageBoxContentLabelColor",new YesterdayContentLabelSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbYesterdayMessageBoxContentTextColor",new YesterdayContentTextSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("wbYesterdayMessageBoxRingStepColor",new YesterdayRingStepSkin());


        // These two handlers have no view-type check in their apply methods and restyle whatever
        // view carries the attribute.
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("CustBackgroundAttr",new CustBackgroundSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("OvalBackgroundAttr",new OvalBackgroundSkin());


        // Seeding the default skin rows is part of registration, so each call to registerSkins
        // also checks for them and inserts any that are missing.
        addDefaultSkins();
    }

    /**
     * 为日历控件设置皮肤颜色
     * @param calendarView 日历控件
     */
    public static void applyCalendarColors(CalendarView calendarView){
        // Colors come from the skin manager, so they reflect whichever skin is active at the
        // moment this method is called.
        solid.ren.skinlibrary.loader.SkinManager mgr = solid.ren.skinlibrary.loader.SkinManager.getInstance();

        // 当前的主题配色
        int bgColor = mgr.getColor(R.color.themeBackgroudColor);
        int textColor = mgr.getColor(R.color.themeForegroundColor);
        int sc = mgr.getColor(R.color.sportsMarkCircleBlue);
        // 以下取值的结果未被使用
        mgr.getColor(R.color.ring_step_color);
        mgr.getColor(R.color.ring_run_color);
        mgr.getColor(R.color.bar_color3);
        mgr.getColor(R.color.sportsLightOrange);

        // The week bar gets the background and foreground pair; all three scheme color slots get
        // the foreground color.
        calendarView.setWeekColor(bgColor,textColor);
        calendarView.setSchemeColor(textColor,textColor,textColor);
        // The first two text color arguments use the foreground, and the last three use
        // sportsMarkCircleBlue.
        calendarView.setTextColor(textColor,textColor,sc,sc,sc);
    }

    /**
     * Inserts each of four built-in skins only if no row with its package exists, so repeated
     * calls add no duplicates and leave existing rows as they are.
     */
    public static void addDefaultSkins() {
        Context mContext = PedoApp.getInstance();
        // Complex map key serialization lets Gson write maps with non-string keys as arrays of
        // entries instead of using the key's toString.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        // The package name is the lookup key; RingPhotoSkin later finds a row by the current skin
        // package in the same way.
        String pkg = "mobi.ixvaren.app.wewalk.skin.skinapp.default";
        if (Skin.findSkinByPackage(pkg)==null){
            Skin skin = new Skin();
            skin.name = mContext.getString(R.string.skin_default);
            skin.createAt = System.currentTimeMillis();
            skin.external = false;
            // The revision feeds into skin file names elsewhere: RingPhotoSkin builds
            // package.0.skin for this row.
            skin.revision = 0;
            skin.skinFile = "default.skin";
            skin.desc = mContext.getString(R.string.skin_unknown);
            // The default skin is the only one seeded with currentDayOrNight 0; night, fuzi and
            // suoh all use 1.
            skin.currentDayOrNight = 0;
            skin.skinPackage = pkg;
            // The JSON stored in data is what RingPhotoSkin parses back into SkinData to choose
            // its image type and background.
            skin.data = gson.toJson(PedoUtils.loadSkinData("default.skin", null));
            SqlColumnMigrator.saveWithRetry(skin, 0);
        }

        // pkg is reused for each block; the same check, fill and save steps repeat, and only the
        // name, file, string resource and day-or-night flag change.
        pkg = "mobi.ixvaren.app.wewalk.skin.skinapp.night";
        if (Skin.findSkinByPackage(pkg)==null){
            Skin skin = new Skin();
            skin.name = mContext.getString(R.string.skin_night);
            skin.createAt = System.currentTimeMillis();
            skin.external = false;
            skin.revision = 0;
            skin.skinFile = "night.skin";
            skin.desc = mContext.getString(R.string.skin_unknown);
            skin.currentDayOrNight = 1;
            skin.skinPackage = pkg;
            skin.data = gson.toJson(PedoUtils.loadSkinData("night.skin", null));
            SqlColumnMigrator.saveWithRetry(skin, 0);
        }

        pkg = "mobi.ixvaren.app.wewalk.skin.skinapp.fuzi";
        if (Skin.findSkinByPackage(pkg)==null){
            Skin skin = new Skin();
            skin.name = mContext.getString(R.string.skin_fuzi);
            skin.createAt = System.currentTimeMillis();
            skin.external = false;
            skin.revision = 0;
            // The file name is the short skin name plus .skin, the same string passed to
            // loadSkinData below.
            skin.skinFile = "fuzi.skin";
            skin.desc = mContext.getString(R.string.skin_unknown);
            skin.currentDayOrNight = 1;
            skin.skinPackage = pkg;
            skin.data = gson.toJson(PedoUtils.loadSkinData("fuzi.skin", null));
            SqlColumnMigrator.saveWithRetry(skin, 0);
        }

        pkg = "mobi.ixvaren.app.wewalk.skin.skinapp.suoh";
        if (Skin.findSkinByPackage(pkg)==null){
            Skin skin = new Skin();
            // Name and description text is fixed at insertion; this method never rewrites it for a
            // row that already exists.
            skin.name = mContext.getString(R.string.skin_suoh);
            skin.createAt = System.currentTimeMillis();
            skin.external = false;
            skin.revision = 0;
            skin.skinFile = "suoh.skin";
            skin.desc = mContext.getString(R.string.skin_unknown);
            skin.currentDayOrNight = 1;
            skin.skinPackage = pkg;
            skin.data = gson.toJson(PedoUtils.loadSkinData("suoh.skin", null));
            SqlColumnMigrator.saveWithRetry(skin, 0);
        }
    }
}
