/*
 * Shows a RecyclerView list of users, each row with a name and a photo loaded from the user's
 * photo URI. Child views are looked up once when a holder is created. Binding fills them from the
 * AppUserBean at that position and attaches a click handler, which passes the view and position to
 * the optional click listener.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.AppUserBean;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private List<AppUserBean> users;
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private Context context;
    private OnUserClickListener clickListener;

    /**
     * Holds the row root for click handling, plus name and photo views that onCreateViewHolder
     * fills in after construction.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameView;
        SimpleDraweeView photoView;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    public interface OnUserClickListener {
        void onItemClick(View v, int position);
    }

    public UserListAdapter(Context context, List<AppUserBean> users) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the row the parent's layout params without adding
        // it to the parent yet; RecyclerView adds it later.
        View view = inflater.inflate(R.layout.user_list_item, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        holder.nameView = (TextView) view.findViewById(R.id.userName);
        holder.photoView = (SimpleDraweeView) view.findViewById(R.id.userPhoto);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        AppUserBean bean = users.get(position);
        holder.nameView.setText(bean.getName());
        // The photo string is handed straight to the image view as a URI, so it must be a form
        // that view can load.
        holder.photoView.setImageURI(bean.getPhoto());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setClickListener is called; the position passed is the
                // one captured at bind time.
                if (clickListener != null)
                    clickListener.onItemClick(v, position);
            }
        });
    }

    public void setClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public long getItemId(int position) {
        // Delegates to RecyclerView.Adapter's default, so rows have no stable ids.
        return super.getItemId(position);
    }
}
