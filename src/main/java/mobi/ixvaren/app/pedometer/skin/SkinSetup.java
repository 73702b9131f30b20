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

/**
 * Registers skin attribute handlers and seeds the built-in skins. It keeps no state of its own.
 */
public class SkinSetup {
    /**
     * 注册/设定各类皮肤
     */
    public static void registerSkins(){
        solid.ren.skinlibrary.c_2.j(true);
        solid.ren.skinlibrary.c_2.i(false);
        solid.ren.skinlibrary.c_2.k(false);

        // Each string key is an attribute name, and each name gets its own new handler instance.
        solid.ren.skinlibrary.c_2.a("tabLayoutIndicator",new TabLayoutIndicatorSkin());
        solid.ren.skinlibrary.c_2.a("ringBackgroundColor",new RingBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("ringRunBackgroundColor",new RingRunBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("ringStepBackgroundColor",new RingStepBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("ringPhotoAttr",new RingPhotoSkin());
        solid.ren.skinlibrary.c_2.a("ringCanvasBackgroundColor",new RingCanvasBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("measureViewBackgroundColor",new MeasureViewBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("measureViewStepBackgroundColor",new MeasureViewStepSkin());
        solid.ren.skinlibrary.c_2.a("wbCheckboxTextColor",new WbCheckboxTextSkin());
        solid.ren.skinlibrary.c_2.a("wbMedalBackground",new WbMedalBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("wbMedalTextColor",new MedalTextColorSkin());
        solid.ren.skinlibrary.c_2.a("wbMessageboxContentBackgroundColor",new MessageBoxContentBgSkin());
        solid.ren.skinlibrary.c_2.a("wbMessageboxContentTextColor",new MessageBoxContentTextSkin());
        solid.ren.skinlibrary.c_2.a("wbMessageboxTitleBackgroundColor",new MessageBoxTitleBgSkin());
        solid.ren.skinlibrary.c_2.a("wbMessageboxTitleTextColor",new MessageBoxTitleTextSkin());
        solid.ren.skinlibrary.c_2.a("wbMessageboxActButtonBackground",new MessageBoxButtonSkin());
        solid.ren.skinlibrary.c_2.a("wbProcessbarActivedColor",new ProgressBarActivedSkin());
        solid.ren.skinlibrary.c_2.a("wbProcessbarTextColor",new ProgressBarTextSkin());
        solid.ren.skinlibrary.c_2.a("wbProcessbarBarColor",new ProgressBarBarSkin());
        solid.ren.skinlibrary.c_2.a("wbRadiogroupSelectedTextColor",new RadioGroupSelectedTextSkin());
        solid.ren.skinlibrary.c_2.a("wbRadiogroupTextColor",new RadioGroupTextSkin());
        solid.ren.skinlibrary.c_2.a("wbRadiogroupSelectBg",new RadioGroupSelectedBgSkin());
        solid.ren.skinlibrary.c_2.a("wbRunMessageboxContentLabelColor",new RunMessageBoxLabelTextSkin());
        solid.ren.skinlibrary.c_2.a("wbRunMessageboxContentTextColor",new RunMessageBoxContentTextSkin());
        solid.ren.skinlibrary.c_2.a("wbSpinerBackgroundSelected",new SpinerBackgroundSelectedSkin());
        solid.ren.skinlibrary.c_2.a("wbSpinerBackgroundUnSelected",new SpinerBackgroundUnSelectedSkin());
        solid.ren.skinlibrary.c_2.a("wbSpinerButtonColor",new SpinerButtonColorSkin());
        solid.ren.skinlibrary.c_2.a("wbSpinerTextColor",new SpinerTextColorSkin());
        solid.ren.skinlibrary.c_2.a("wbYesterdayMessageBoxContentLabelColor",new YesterdayContentLabelSkin());
        solid.ren.skinlibrary.c_2.a("wbYesterdayMessageBoxContentTextColor",new YesterdayContentTextSkin());
        solid.ren.skinlibrary.c_2.a("wbYesterdayMessageBoxRingStepColor",new YesterdayRingStepSkin());


        // Both of these handlers replace the whole view background and accept any view type.
        solid.ren.skinlibrary.c_2.a("CustBackgroundAttr",new CustBackgroundSkin());
        solid.ren.skinlibrary.c_2.a("OvalBackgroundAttr",new OvalBackgroundSkin());


        // Runs after every handler is registered. It only inserts skin rows that are missing.
        addDefaultSkins();
    }

    /**
     * 为日历控件设置皮肤颜色
     * @param calendarView 日历控件
     */
    public static void applyCalendarColors(CalendarView calendarView){
        // Colors are read once per call, so call this again after a skin change to refresh the
        // calendar.
        solid.ren.skinlibrary.g.b_2 mgr = solid.ren.skinlibrary.g.b_2.n();

        // 当前的主题配色
        int bgColor = mgr.i(R.color.themeBackgroudColor);
        int textColor = mgr.i(R.color.themeForegroundColor);
        int sc = mgr.i(R.color.sportsMarkCircleBlue);
        // 以下取值的结果未被使用
        mgr.i(2131099807);
        mgr.i(2131099806);
        mgr.i(2131099680);
        mgr.i(R.color.sportsLightOrange);

        // textColor fills most of the arguments below; only bgColor and sc differ.
        calendarView.o(bgColor,textColor);
        calendarView.p(textColor,textColor,textColor);
        calendarView.n(textColor,textColor,sc,sc,sc);
    }

    public static void addDefaultSkins() {
        // The context is needed for the name and description strings of each new row.
        Context mContext = PedoApp.gpsLocation();
        // Complex map key serialization writes non-string map keys as JSON values instead of their
        // toString text.
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

        // The package string is the lookup key. Renaming one inserts a second row and leaves the
        // old row in place.
        String pkg = "mobi.ixvaren.app.wewalk.skin.skinapp.default";
        // Rows are only inserted, never updated. Repeated calls create no duplicates, and existing
        // rows keep their stored data even if the skin file changes.
        if (Skin.findSkinByPackage(pkg)==null){
            Skin skin = new Skin();
            skin.name = mContext.getString(R.string.skin_default);
            skin.createAt = System.currentTimeMillis();
            skin.external = false;
            // Built-in skins start at revision 0 and are marked non-external.
            skin.revision = 0;
            skin.skinFile = "default.skin";
            skin.desc = mContext.getString(R.string.skin_unknown);
            // Only the default skin uses 0 here; the other three built-in skins use 1.
            skin.currentDayOrNight = 0;
            skin.skinPackage = pkg;
            // The parsed skin file is stored in the row as JSON text.
            skin.data = gson.toJson(PedoUtils.loadSkinData("default.skin", null));
            SqlColumnMigrator.saveWithRetry(skin, 0);
        }

        // Same insert-if-missing pattern as above, repeated for each remaining built-in skin.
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
