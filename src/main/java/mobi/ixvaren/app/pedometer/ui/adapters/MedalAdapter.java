/*
 * Binds a list of Medal records into a RecyclerView, one WbMedal view per row showing the medal's
 * name as its label and its amount. A static table maps known medal names to string resources;
 * when a name is found, that resource's text goes to setMedal, and other names get only label,
 * amount and background. Holders are created and bound through the two public helper methods,
 * which the RecyclerView callbacks call directly.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbMedal;
import mobi.ixvaren.app.pedometer.sqlite.Medal;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;
import solid.ren.skinlibrary.loader.SkinManager;

public class MedalAdapter extends RecyclerView.Adapter {

    /**
     * Keyed by the exact text stored in Medal.name, so a lookup needs an exact string match; the
     * table is static and shared by all adapter instances.
     */
    private static Map<String, Integer> medalNameToRes = new ArrayMap<>();

    static {
        medalNameToRes.put("耕地牛", R.string.iconfont_medal_cow);
        medalNameToRes.put("牧羊犬", R.string.iconfont_medal_dog);
        medalNameToRes.put("千里马", R.string.iconfont_medal_horse);
        medalNameToRes.put("懒羊羊", R.string.iconfont_medal_sheep);
        medalNameToRes.put("树懒", R.string.iconfont_medal_sloth);
        medalNameToRes.put("超人", R.string.iconfont_medal_superman);
        medalNameToRes.put("虎虎生风", R.string.iconfont_medal_tiger);
        medalNameToRes.put("忍者神龟", R.string.iconfont_medal_tortoise);
        medalNameToRes.put("忍者神龟", R.string.iconfont_medal_tortoise);
        medalNameToRes.put("5公里跑", R.string.medal_5km);
        medalNameToRes.put("3公里跑", R.string.medal_3km);
        medalNameToRes.put("1万米跑", R.string.medal_10km);
        medalNameToRes.put("半程马拉松", R.string.medal_21km);
        medalNameToRes.put("全程马拉松", R.string.medal_42km);
    }

    private Context context;
    private List<Medal> medals;

    public MedalAdapter(Context context, List<Medal> medals) {
        this.context = context;
        this.medals = medals;
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMedalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from
        // createMedalViewHolder.
        bindMedal((MedalViewHolder) holder, position);
    }

    public MedalViewHolder createMedalViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the view layout params from the
        // parent without adding it; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.medal_item, parent, false);
        MedalViewHolder viewHolder = new MedalViewHolder(itemView);
        return viewHolder;
    }

    public void bindMedal(MedalViewHolder holder, int position) {
        Medal medal = medals.get(position);
        holder.medalView.setLabel(medal.name);
        holder.medalView.setAmount(medal.amount);
        // A new circle drawable is built on every bind from the skin manager's current medal
        // colour, so after a skin change, rebound rows show the new colour.
        holder.medalView.setBackground(PedometerUtils.createCircleDrawable(SkinManager.getInstance().getColor(R.color.medal)));
        Integer res = medalNameToRes.get(medal.name);
        // A null result means the name is not in the table, and setMedal is not called.
        if (res != null) {
            holder.medalView.setMedal(context.getString(res));
        }
    }

    class MedalViewHolder extends RecyclerView.ViewHolder {
        WbMedal medalView;

        public MedalViewHolder(View itemView) {
            super(itemView);
            medalView = (WbMedal) itemView.findViewById(R.id.wbMedal);
        }
    }
}
