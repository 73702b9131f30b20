/*
 * Binds download entries to grid cells that show a title, a cover, a status line, a progress bar
 * and a play or pause glyph. The status code picks one of three layouts: done, downloading with
 * live speed, or failed. A selection mode shows checkboxes and keeps the chosen entries as
 * articleKey strings in selectedKeys. selectAll and setSelectionMode change that map and then
 * refresh every row. onBindViewHolder then sets each checkbox from the map, so the map and the
 * list stay the source of truth.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.controls.WbCheckbox;
import mobi.ixvaren.app.pedometer.controls.WbProgressBar;
import mobi.ixvaren.app.pedometer.sqlite.Media;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>
{
    private Context context;

    private List<Media> medias;
    /**
     * Download speed per articleKey, shown with the KB/s suffix. The map is shared with whatever
     * code keeps it up to date.
     */
    private Map<String, Double> speeds;
    /**
     * Replaced in the constructor by a quarter of the screen width left after 30dp.
     */
    private int itemWidth = 80;

    private boolean selectionMode;
    /**
     * Used as a set of selected articleKeys; every value stored is true.
     */
    private Map<String, Boolean> selectedKeys = new ArrayMap<>();

    @Override
    public int getItemCount()
    {
        return medias.size();
    }

    public MediaAdapter(Context context, List<Media> medias, Map<String, Double> speeds)
    {
        this.context = context;
        this.medias = medias;
        this.speeds = speeds;

        // Example: on a 1080px-wide screen at density 3, 30dp is 90px, so each cover is (1080 -
        // 90) / 4 = 247px wide.
        itemWidth = (AppUtils.getDisplayMetrics2(context).widthPixels - AppUtils.dpToPx(context, 30)) / 4;
    }

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private SimpleDraweeView coverImage;

        private TextView titleText;
        private TextView statusText;
        private TextView sizeText;
        private TextView durationText;
        private TextView stateText;

        private WbProgressBar progressBar;
        private WbCheckbox checkBox;

        @Override
        public void onClick(View view)
        {
            // The selection index is the adapter position minus one, while the item listener
            // receives the unshifted position.
            int pos = getAdapterPosition();

            if (selectionMode)
                toggleSelection(pos - 1);

            if (itemClickListener != null)
                itemClickListener.onItemClick(view, pos);
        }

        public MediaViewHolder(View itemView)
        {
            super(itemView);
            progressBar = (WbProgressBar) itemView.findViewById(R.id.progress_bar);
            titleText = (TextView) itemView.findViewById(R.id.media_title_text);
            statusText = (TextView) itemView.findViewById(R.id.media_status_text);
            durationText = (TextView) itemView.findViewById(R.id.media_duration_text);
            durationText.setTypeface(PedoUtils.getIconTypeface());
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.media_cover_image);
            checkBox = (WbCheckbox) itemView.findViewById(com.yalantis.ucrop.R.id.checkbox);
            sizeText = (TextView) itemView.findViewById(R.id.btnSizeHint);
            sizeText.setTypeface(PedoUtils.getIconTypeface());
            stateText = (TextView) itemView.findViewById(R.id.tvState);
            stateText.setTypeface(PedoUtils.getIconTypeface());

            itemView.setOnClickListener(this);
        }

        /**
         * Flips the box first and then makes the key map match the new checked state. An index at
         * or past the end of medias only flips the box.
         */
        private void toggleSelection(int pos)
        {
            checkBox.setChecked(!checkBox.isChecked());
            if (medias.size() > pos) {
                String key = medias.get(pos).articleKey;
                if (checkBox.isChecked())
                    selectedKeys.put(key, true);
                else
                    selectedKeys.remove(key);
            }
        }

    }

    /**
     * Returns the keys as a new Object array in the map's order; callers must cast each element to
     * String.
     */
    public Object[] getSelectedKeys()
    {
        return selectedKeys.keySet().toArray();
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    /**
     * Expects the cover's parent to be a RelativeLayout; other layout params would fail this cast.
     */
    private void resizeCover(SimpleDraweeView img)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img.getLayoutParams();
        layoutParams.width = itemWidth;
        img.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder viewHolder, int position)
    {
        Media downloadInfo = medias.get(position);
        viewHolder.titleText.setText(downloadInfo.title);

        // Status 1 shows only the final size; status 0 shows progress and speed; any other status
        // shows the failure text with a retry hint.
        if (downloadInfo.status == 1) {
            viewHolder.statusText.setText(PedoUtils.formatMegabytes(downloadInfo.diskSize) + "MB");
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.stateText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
        } else {
            viewHolder.stateText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            if (downloadInfo.status == 0) {
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.primary_dark));
                double speed = 0;
                // A key missing from speeds shows 0.00KB/s. It is read once, as the progress task
                // may remove it meanwhile.
                Double measured = speeds.get(downloadInfo.articleKey);
                if (measured != null)
                    speed = measured;
                // The speed is rounded to two places, so 12.345 becomes "12.35KB/s".
                viewHolder.statusText.setText(PedoUtils.formatMegabytes(downloadInfo.downloadSize) + "MB/"
                        + PedoUtils.formatMegabytes(downloadInfo.diskSize) + "MB   " + String.format("%.2fKB/s", speed));
            } else {
                viewHolder.statusText.setText("下载失败，点击重试");
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.Red));
            }
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            // Example: 5,000,000 of 20,000,000 bytes gives 25. A diskSize of 0 makes the double
            // division yield NaN, which casts to 0, or Infinity, which casts to Integer.MAX_VALUE.
            int progressPercentage = (int) ((downloadInfo.downloadSize * 1.0 / downloadInfo.diskSize) * 100D);
            viewHolder.progressBar.setCurrentStep(progressPercentage);

            if (downloadInfo.status == 0)
                viewHolder.stateText.setText(R.string.icon_pause);
            else
                viewHolder.stateText.setText(R.string.icon_start);
        }

        resizeCover(viewHolder.coverImage);

        // The default image is set first so a placeholder shows while the URI loads. When
        // coverImage is null, neither the cover nor the duration view is touched here.
        if (downloadInfo.coverImage != null) {
            viewHolder.coverImage.setImageResource(R.drawable.default_image);
            viewHolder.coverImage.setImageURI(downloadInfo.coverImage);
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.durationText.setText(context.getString(R.string.icon_start) + " " + FormatUtils.formatTimeOptionalHours(downloadInfo.duration));
        }

        // The checkbox state is read from selectedKeys on every bind, so a recycled cell shows the
        // right state for its new entry.
        viewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        if (selectionMode) {
            viewHolder.checkBox.setChecked(selectedKeys.containsKey(downloadInfo.articleKey));
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.media_item, parent, false);
        return new MediaViewHolder(view);
    }


    /**
     * Clearing first means select=false empties the selection and select=true leaves exactly one
     * key per media.
     */
    public void selectAll(boolean select)
    {
        selectedKeys.clear();
        if (select)
            for (Media media : medias)
                selectedKeys.put(media.articleKey, true);

        notifyDataSetChanged();
    }

    /**
     * Leaving selection mode drops all selected keys; entering it keeps the current ones.
     */
    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
        if (!selectionMode)
            selectedKeys.clear();
        notifyDataSetChanged();
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
