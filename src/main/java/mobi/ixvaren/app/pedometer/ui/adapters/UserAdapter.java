/*
 * Shows a ranking of AppUserBean entries, each row giving the rank, photo, name, app version and
 * total steps. The rank comes from the list position, so the list must already be in ranking
 * order. Row clicks go to an optional ItemClickListener with the position captured at bind time.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import solid.ren.skinlibrary.loader.SkinManager;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    private List<AppUserBean> users;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Groups digits in threes using the locale's separator, so 1234567 becomes 1,234,567 where the
     * separator is a comma.
     */
    private DecimalFormat stepFormat = new DecimalFormat(",###");


    public UserAdapter(Context context, List<AppUserBean> users) {
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        AppUserBean user = users.get(position);
        holder.nameView.setText(user.getName());
        // A null or empty version shows nothing; otherwise a V is prefixed, so 2.1 shows V2.1.
        holder.versionView.setText(TextUtils.isEmpty(user.getAppVersion()) ? "" : "V" + user.getAppVersion());
        holder.photoView.setImageURI(user.getPhoto());
        holder.stepsView.setText(stepFormat.format(user.getTotalSteps()) + "步 ");
        // The rank is position + 1, so the fifth row, at position 4, shows 5.
        holder.rankView.setText(position + 1 + "");
        holder.rankView.setTextColor(SkinManager.getInstance().getColor(R.color.content_color));
        // The top three ranks show a dedicated string instead of the number
        switch (position + 1) {
            case 1:
                // These strings render through the icon typeface set on rankView in
                // onCreateViewHolder. From rank 4 onward no case matches, and the number set above
                // stays.
                holder.rankView.setText(R.string.iconfont_first);
                break;
            case 2:
                holder.rankView.setText(R.string.iconfont_second);
                break;
            case 3:
                holder.rankView.setText(R.string.iconfont_third);
                break;
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks. The position is the one captured at bind.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All child views are looked up here, once per inflated row, rather than in the holder's
        // constructor.
        View view = inflater.inflate(R.layout.rank_user_item, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.versionView = (TextView) view.findViewById(R.id.version);
        holder.photoView = (SimpleDraweeView) view.findViewById(R.id.photo);
        holder.rankView = (TextView) view.findViewById(R.id.rank);
        holder.stepsView = (TextView) view.findViewById(R.id.steps);
        holder.rankView.setTypeface(PedoUtils.getIconTypeface());
        return holder;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the base adapter, which returns RecyclerView.NO_ID.
        return super.getItemId(position);
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Only rootView is set by the constructor. The other fields are filled by onCreateViewHolder
     * before the holder is returned.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView versionView;
        SimpleDraweeView photoView;
        TextView rankView;
        TextView stepsView;

        public UserViewHolder(final View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
