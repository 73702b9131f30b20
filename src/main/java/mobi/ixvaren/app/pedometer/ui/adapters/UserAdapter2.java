/*
 * RecyclerView adapter that shows each AppUserBean's name and photo and forwards row taps to an
 * OnItemClickListener with the tapped view and the bound position.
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

public class UserAdapter2 extends RecyclerView.Adapter<UserAdapter2.UserHolder> {

    private LayoutInflater inflater;
    private List<AppUserBean> users;
    private OnItemClickListener listener;

    public class UserHolder extends RecyclerView.ViewHolder {
        TextView        nameText;
        SimpleDraweeView photoView;
        /**
         * Kept so onBindViewHolder can attach the click listener to the whole row.
         */
        View            rootView;

        public UserHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }

    public UserAdapter2(Context context, List<AppUserBean> users) {
        inflater   = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public void onBindViewHolder(UserHolder holder, final int position) {
        AppUserBean user = users.get(position);
        holder.nameText.setText(user.getName());
        holder.photoView.setImageURI(user.getPhoto());
        // The listener field is read at tap time, so a listener set after binding still gets the
        // taps.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row layout params from the
        // RecyclerView, which attaches the row itself.
        View             v      = inflater.inflate(R.layout.family_user_item2, parent, false);
        UserHolder       holder = new UserHolder(v);
        holder.nameText         = (TextView)        v.findViewById(R.id.name);
        holder.photoView        = (SimpleDraweeView) v.findViewById(R.id.photo);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override public int  getItemCount()          { return users.size(); }
    /**
     * The base implementation returns RecyclerView.NO_ID, so rows have no ids.
     */
    @Override public long getItemId(int position) { return super.getItemId(position); }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's root view and the position captured when that row was bound.
         */
        void onItemClick(View view, int postion);
    }
}
