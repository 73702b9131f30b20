/*
 * Sets up theming in three steps. registerAttrs sets the skin library flags, maps each custom skin
 * attribute name to its handler object, and then seeds four built-in skins through
 * initDefaultSkins. Each built-in skin is stored once, keyed by its package string, with its
 * parsed skin file serialized to JSON. applyCalendarTheme separately pushes colors from
 * SkinManager into a CalendarView, which the attribute handlers do not reach.
 */
package mobi.ixvaren.app.pedometer.skin;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.haibin.calendarview.CalendarView;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.utils.ModelSaver;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.SkinConfig;

/**
 * Only static methods: the registrations are kept in SkinConfig and the seeded skins as stored
 * Skin records, with no state held in this class.
 */
public class SkinInitializer {

    /**
     * 将定义的ResourceType注册到换肤框架里
     */
    public static void registerAttrs() {
        // These flags are set before any attribute is registered: the status bar color follows the
        // skin, while fonts stay fixed and library debug output is off.
        SkinConfig.setCanChangeStatusColor(true);
        SkinConfig.setCanChangeFont(false);
        SkinConfig.setDebug(false);
        // Each attribute name gets one handler instance. For example, ringStepBackgroundColor goes
        // to RingStepColorSkin, which sets the step color on a RingView2.
        SkinConfig.addSupportAttr("tabLayoutIndicator", new TabLayoutIndicatorSkin());
        SkinConfig.addSupportAttr("ringBackgroundColor", new RingBackgroundSkin());
        SkinConfig.addSupportAttr("ringRunBackgroundColor", new RingRunColorSkin());
        SkinConfig.addSupportAttr("ringStepBackgroundColor", new RingStepColorSkin());
        SkinConfig.addSupportAttr("ringPhotoAttr", new RingPhotoSkin());
        SkinConfig.addSupportAttr("ringCanvasBackgroundColor", new RingCanvasBackgroundSkin());
        SkinConfig.addSupportAttr("measureViewBackgroundColor", new MeasureViewBackgroundSkin());
        SkinConfig.addSupportAttr("measureViewStepBackgroundColor", new MeasureViewStepBackgroundSkin());
        SkinConfig.addSupportAttr("wbCheckboxTextColor", new CheckboxTextSkin());
        SkinConfig.addSupportAttr("wbMedalBackground", new MedalBackgroundSkin());
        SkinConfig.addSupportAttr("wbMedalTextColor", new MedalTextSkin());
        SkinConfig.addSupportAttr("wbMessageboxContentBackgroundColor", new MessageBoxContentBackgroundSkin());
        SkinConfig.addSupportAttr("wbMessageboxContentTextColor", new MessageBoxContentTextSkin());
        SkinConfig.addSupportAttr("wbMessageboxTitleBackgroundColor", new MessageBoxTitleBackgroundSkin());
        SkinConfig.addSupportAttr("wbMessageboxTitleTextColor", new MessageBoxTitleTextSkin());
        SkinConfig.addSupportAttr("wbMessageboxActButtonBackground", new MessageBoxActButtonBackgroundSkin());
        SkinConfig.addSupportAttr("wbProcessbarActivedColor", new ProgressBarActivedColorSkin());
        SkinConfig.addSupportAttr("wbProcessbarTextColor", new ProgressBarTextSkin());
        SkinConfig.addSupportAttr("wbProcessbarBarColor", new ProgressBarBarColorSkin());
        SkinConfig.addSupportAttr("wbRadiogroupSelectedTextColor", new RadioGroupSelectedTextSkin());
        SkinConfig.addSupportAttr("wbRadiogroupTextColor", new RadioGroupTextSkin());
        SkinConfig.addSupportAttr("wbRadiogroupSelectBg", new RadioGroupSelectedBackgroundSkin());
        SkinConfig.addSupportAttr("wbRunMessageboxContentLabelColor", new RunMessageBoxLabelTextSkin());
        SkinConfig.addSupportAttr("wbRunMessageboxContentTextColor", new RunMessageBoxContentTextSkin());
        SkinConfig.addSupportAttr("wbSpinerBackgroundSelected", new SpinerBackgroundSelectedSkin());
        SkinConfig.addSupportAttr("wbSpinerBackgroundUnSelected", new SpinerBackgroundUnSelectedSkin());
        SkinConfig.addSupportAttr("wbSpinerButtonColor", new SpinerButtonColorSkin());
        SkinConfig.addSupportAttr("wbSpinerTextColor", new SpinerTextColorSkin());
        SkinConfig.addSupportAttr("wbYesterdayMessageBoxContentLabelColor", new YesterdayContentLabelColorSkin());
        SkinConfig.addSupportAttr("wbYesterdayMessageBoxContentTextColor", new YesterdayContentTextColorSkin());
        SkinConfig.addSupportAttr("wbYesterdayMessageBoxRingStepColor", new YesterdayRingStepColorSkin());

        SkinConfig.addSupportAttr("CustBackgroundAttr", new CustBackgroundSkin());
        SkinConfig.addSupportAttr("OvalBackgroundAttr", new OvalBackgroundSkin());

        // Seeding runs last, after every handler is registered. Because it checks for existing
        // rows first, calling registerAttrs again adds no duplicate skins.
        initDefaultSkins();
    }

    /**
     * Can also be called on its own, but it takes its Context from PedoApp.getInstance(), so the
     * application instance must already exist.
     */
    public static void initDefaultSkins() {
        Context context = PedoApp.getInstance();
        // enableComplexMapKeySerialization makes Gson write maps with object keys as arrays of
        // key-value pairs instead of using the keys' toString() values.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        // Looking the skin up by package string first means an existing row, with whatever
        // revision and data it now holds, is left untouched; only a missing one is created.
        Skin sysThemeSkin = Skin.findSkinByPackage("mobi.ixvaren.app.wewalk.skin.skinapp.default");
        if(sysThemeSkin == null) {
            sysThemeSkin = new Skin();
            sysThemeSkin.name = context.getString(R.string.skin_default_day);
            // createAt is wall-clock milliseconds at the time of seeding, so each skin created
            // here gets its own timestamp.
            sysThemeSkin.createAt = System.currentTimeMillis();
            sysThemeSkin.external = false;
            sysThemeSkin.revision = 0;
            sysThemeSkin.skinFile = "default.skin";
            sysThemeSkin.desc = context.getString(R.string.sys_theme_desc);
            // currentDayOrNight is 0 only for this skin; the night, fuzi and suoh skins below all
            // store 1.
            sysThemeSkin.currentDayOrNight = 0;
            sysThemeSkin.skinPackage = "mobi.ixvaren.app.wewalk.skin.skinapp.default";
            // The skin file is parsed into SkinData and stored as JSON in data, so the row carries
            // the skin contents and not only the file name.
            SkinData skinData = PedometerUtils.loadSkinFromPackage("default.skin", null);
            sysThemeSkin.data = gson.toJson(skinData);
            ModelSaver.saveWithRetry(sysThemeSkin, 0);
        }

        // Same steps as the block above. The four blocks differ only in the name resource, the
        // .skin file, the package string and currentDayOrNight.
        Skin sysNightSkin = Skin.findSkinByPackage("mobi.ixvaren.app.wewalk.skin.skinapp.night");
        if(sysNightSkin == null) {
            sysNightSkin = new Skin();
            sysNightSkin.name = context.getString(R.string.skin_default_night);
            sysNightSkin.createAt = System.currentTimeMillis();
            sysNightSkin.external = false;
            sysNightSkin.revision = 0;
            sysNightSkin.skinFile = "night.skin";
            sysNightSkin.desc = context.getString(R.string.sys_theme_desc);
            sysNightSkin.currentDayOrNight = 1;
            sysNightSkin.skinPackage = "mobi.ixvaren.app.wewalk.skin.skinapp.night";
            SkinData skinData = PedometerUtils.loadSkinFromPackage("night.skin", null);
            sysNightSkin.data = gson.toJson(skinData);
            ModelSaver.saveWithRetry(sysNightSkin, 0);
        }


        // The fuzi skin, which also stores currentDayOrNight as 1.
        Skin secondSysThemeSkin = Skin.findSkinByPackage("mobi.ixvaren.app.wewalk.skin.skinapp.fuzi");
        if(secondSysThemeSkin == null) {
            secondSysThemeSkin = new Skin();
            secondSysThemeSkin.name = context.getString(R.string.skin_default_fuzi);
            secondSysThemeSkin.createAt = System.currentTimeMillis();
            secondSysThemeSkin.external = false;
            secondSysThemeSkin.revision = 0;
            secondSysThemeSkin.skinFile = "fuzi.skin";
            secondSysThemeSkin.desc = context.getString(R.string.sys_theme_desc);
            secondSysThemeSkin.currentDayOrNight = 1;
            secondSysThemeSkin.skinPackage = "mobi.ixvaren.app.wewalk.skin.skinapp.fuzi";
            SkinData skinData = PedometerUtils.loadSkinFromPackage("fuzi.skin", null);
            secondSysThemeSkin.data = gson.toJson(skinData);
            ModelSaver.saveWithRetry(secondSysThemeSkin, 0);
        }

        // Last of the four skins; its fields match the fuzi block apart from the name, file and
        // package.
        Skin thirdSysThemeSkin = Skin.findSkinByPackage("mobi.ixvaren.app.wewalk.skin.skinapp.suoh");
        if(thirdSysThemeSkin == null) {
            thirdSysThemeSkin = new Skin();
            thirdSysThemeSkin.name = context.getString(R.string.skin_default_suoh);
            thirdSysThemeSkin.createAt = System.currentTimeMillis();
            thirdSysThemeSkin.external = false;
            thirdSysThemeSkin.revision = 0;
            thirdSysThemeSkin.skinFile = "suoh.skin";
            thirdSysThemeSkin.desc = context.getString(R.string.sys_theme_desc);
            thirdSysThemeSkin.currentDayOrNight = 1;
            thirdSysThemeSkin.skinPackage = "mobi.ixvaren.app.wewalk.skin.skinapp.suoh";
            SkinData skinData = PedometerUtils.loadSkinFromPackage("suoh.skin", null);
            thirdSysThemeSkin.data = gson.toJson(skinData);
            ModelSaver.saveWithRetry(thirdSysThemeSkin, 0);
        }
    }

    /**
     * 针对内部框架内的部分页面本身的设置，无法通过换肤框架来设置属性，所以需要单独设置
     * @param calendarView 日历控件
     */
    public static void applyCalendarTheme(CalendarView calendarView) {
        // Colors are read from SkinManager at call time, so they match whichever skin is loaded
        // when this runs.
        SkinManager skinManager = SkinManager.getInstance();
        int colorMain = skinManager.getColor(R.color.main_bg_color);
        int colorYellow = skinManager.getColor(R.color.content_color);
        int colorTitle = skinManager.getColor(R.color.ring_bgcolor);
        int colorB = skinManager.getColor(R.color.ring_step_color);
        int colorA = skinManager.getColor(R.color.ring_run_color);

        int color6 = skinManager.getColor(R.color.bar_color3);
        int colorMedal = skinManager.getColor(R.color.medal);
        // The week colors take the main background color and the content color.
        calendarView.setWeekColor(colorMain, colorYellow);
        // The content color fills all three scheme colors.
        calendarView.setSchemeColor(colorYellow, colorYellow, colorYellow);
        // The first two text colors use the content color, and the last three use the ring
        // background color.
        calendarView.setTextColor(colorYellow, colorYellow, colorTitle, colorTitle, colorTitle);
    }


}
