/*
 * Turns phrases and numbers into lists of raw clip ids for SoundManager. addSoundByText looks the
 * whole string up in soundMap and appends its id only on an exact match, ignoring anything else.
 * addNumber feeds each token from PedometerUtils.toChineseNumerals through the same lookup. Calls
 * chain, so one builder can append words and numbers in speaking order.
 */
package mobi.ixvaren.app.pedometer.audio;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class VoiceSequenceBuilder {
    /**
     * Every id here is also a soundTable key in SoundManager, which PlayTask depends on, so any
     * new entry needs a matching soundTable entry.
     */
    private static Map<String,Integer> soundMap=new ArrayMap<>();
    static{
        soundMap.put("零", R.raw.zero);
        soundMap.put("一", R.raw.one);
        soundMap.put("二", R.raw.two);
        soundMap.put("三", R.raw.three);
        soundMap.put("四", R.raw.four);
        soundMap.put("五", R.raw.five);
        soundMap.put("六", R.raw.six);
        soundMap.put("七", R.raw.seven);
        soundMap.put("八", R.raw.eight);
        soundMap.put("九", R.raw.nine);
        soundMap.put("拾", R.raw.ten);

        soundMap.put("佰", R.raw.bai);
        soundMap.put("仟", R.raw.qian);
        soundMap.put("万", R.raw.wan);
        soundMap.put("亿", R.raw.yii);

        soundMap.put("点", R.raw.dian);

        soundMap.put("公里", R.raw.gongli);
        soundMap.put("步", R.raw.bu);
        soundMap.put("米", R.raw.meter);

        soundMap.put("您已经走了", R.raw.ninyijingzoule);
        soundMap.put("您已经跑了", R.raw.ninyijingpaole);

        soundMap.put("关闭语音播报", R.raw.close_sound);
        soundMap.put("打开语音播报", R.raw.open_sound);
        soundMap.put("加油", R.raw.comeon);
        soundMap.put("计步开始", R.raw.walkstart);
        soundMap.put("开启隐私模式", R.raw.private_on);
        soundMap.put("关闭隐私模式", R.raw.private_off);
        soundMap.put("圈", R.raw.lap);
        soundMap.put("打开自动计圈", R.raw.autolap);
        soundMap.put("关闭自动计圈", R.raw.closelap);
        soundMap.put("设备未连接心率带", R.raw.shebeiweilianjiexinlvdai);
        soundMap.put("GPS_LOW",R.raw.gps_low);
        soundMap.put("GPS_HIGH",R.raw.gps_high);
        soundMap.put("accented",R.raw.accented);
        soundMap.put("unaccented",R.raw.unaccented);
        soundMap.put("当前步频",R.raw.dangqianbuping);
        soundMap.put("低于目标步频",R.raw.diyumubiaobupin);
        soundMap.put("户外计步开始",R.raw.modeout);
        soundMap.put("自由跑开始",R.raw.modefree);
        soundMap.put("节拍匀速跑开始",R.raw.modetempo);
        soundMap.put("MAF心率跑开始",R.raw.modemaf);

        soundMap.put("心率低于减脂下限",R.raw.low);
        soundMap.put("心率高于减脂上限",R.raw.upper);

        soundMap.put("请减慢步伐",R.raw.jianmanbufa);
        soundMap.put("请加快步伐",R.raw.jiakuaibufa);
        soundMap.put("心率每分钟",R.raw.xinlvmeifenzhong);
    }

    private List<Integer> soundIds=new ArrayList<>();

    /**
     * An unknown text, or a sentence made of several keys, adds nothing: "加油" adds R.raw.comeon,
     * but "加油!" adds nothing.
     */
    public VoiceSequenceBuilder addSoundByText(String sound){
        Integer  soundId=soundMap.get(sound);
        if(soundId!=null)
            soundIds.add(soundId);
        return this;
    }

    /**
     * If the conversion yields 一, 拾, 二, the ids one, ten and two are appended; any token without a
     * key is dropped.
     */
    public VoiceSequenceBuilder addNumber(int n) {
        String[] chs = PedometerUtils.toChineseNumerals(String.valueOf(n));
        for (String ch : chs) {
            addSoundByText(ch);
        }
        return this;
    }

    /**
     * Returns the builder's own list, not a copy, so later additions change a list already given
     * to SoundManager.
     */
    public List<Integer> getSoundIds() {
        return soundIds;
    }
}
