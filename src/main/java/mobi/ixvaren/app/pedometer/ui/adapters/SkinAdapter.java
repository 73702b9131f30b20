/*
 * Shows a grid of SkinInfo entries, each with a scaled-down preview of the skin's colours and
 * background, its name, and its download, like and comment counts. Text colours come from the
 * currently applied skin through SkinManager, while each preview is painted from the entry's own
 * SkinData. Tapping a preview opens SkinPreviewActivity for a result through the hosting fragment.
 * External skins stored locally also get a delete button; after confirmation it removes the skin's
 * files and database record, and falls back to the default theme if that skin is in use. Rows
 * flagged new replace the preview with a bordered badge tile.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.DialogVariable;
import mobi.ixvaren.app.pedometer.beans.SkinData;
import mobi.ixvaren.app.pedometer.beans.SkinInfo;
import mobi.ixvaren.app.pedometer.controls.SkinPreviewControl;
import mobi.ixvaren.app.pedometer.image.ImageCallback;
import mobi.ixvaren.app.pedometer.image.ImageLoader;
import mobi.ixvaren.app.pedometer.sqlite.Skin;
import mobi.ixvaren.app.pedometer.ui.SkinPreviewActivity;
import mobi.ixvaren.app.pedometer.ui.listeners.DebouncedClickListener2;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.AppUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;
import solid.ren.skinlibrary.loader.SkinManager;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinViewHolder> {
    /**
     * The hosting fragment supplies the context, the strings, the activity for the dialog and the
     * target for startActivityForResult.
     */
    private Fragment fragment;

    private List<SkinInfo> skins;

    /**
     * Preview height in pixels. It is computed once in the constructor and applied to each
     * holder's preview as the holder is created.
     */
    private int itemHeight;

    public SkinAdapter(Fragment fragment, List<SkinInfo> skins) {
        this.fragment = fragment;
        this.skins = skins;
        computeItemHeight();
    }

    // Preview height keeps the screen's aspect ratio for a half-width column minus margins
    private void computeItemHeight() {
        int w = AppUtils.getDisplayMetrics2(fragment.getContext()).widthPixels;
        float ratio = 1f * AppUtils.getDisplayMetrics2(fragment.getContext()).heightPixels / w;
        int valid = w / 2 - AppUtils.dpToPx(fragment.getContext(), 20f);
        // With a 1080 x 1920 screen the ratio is about 1.778. If dpToPx returns 60, valid = 540 -
        // 60 = 480 and the height is (int) (480 * 1.778) = 853.
        itemHeight = (int) (valid * ratio);
    }

    /**
     * The list entry is read only when the user confirms, using the position captured when the
     * delete button was bound. Files are deleted before the database record, and the theme is
     * reset only when the deleted package is the one in use. If no record matches the package,
     * nothing is removed from the list.
     */
    private void confirmDelete(final int position) {
        DialogVariable variable = new DialogVariable();
        variable.msgStr = "是否删除此库存？";
        AppUtils.buildDialog(fragment.getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SkinInfo item = skins.get(position);
                if (item != null) {
                    Skin skin = Skin.findSkinByPackage(item.getPackageName());
                    if (skin != null) {
                        PedoUtils.deleteSkinFiles(skin);
                        skin.delete();
                        if (skin.skinPackage.equals(SkinManager.getInstance().getCurSkinPackageName())) {
                            SkinManager.getInstance().restoreDefaultTheme();
                        }
                        skins.remove(position);
                        // notifyDataSetChanged rebinds every row, so the remaining delete buttons
                        // capture their new positions.
                        notifyDataSetChanged();
                    }
                }
            }
        }, null, variable);
    }

    /**
     * Paints a preview from SkinData: seven colours are copied and the font zoom is set to one
     * half. A background value of 1 or more means the skin has a picture; below 1, the photo is
     * cleared.
     */
    private void bindPreview(final SkinPreviewControl skinPreviewControl, boolean isLocal, SkinData skinData) {
        skinPreviewControl.setMainBgColor(skinData.getMainBgColor());
        skinPreviewControl.setContentColor(skinData.getContentColor());
        skinPreviewControl.setRingBgColor(skinData.getRingBgColor());
        skinPreviewControl.setRingStepColor(skinData.getRingStepColor());
        skinPreviewControl.setRingRunColor(skinData.getRingRunColor());
        skinPreviewControl.setBar3Color(skinData.getBar3Color());
        skinPreviewControl.setMedalColor(skinData.getMedalColor());
        skinPreviewControl.setFontZoomFactor(0.5F);
        if (skinData.getBackground() >= 1) {
            // For jpg pictures, the callback sets the bitmap on success and clears it on error.
            // Local skins load their image by package name; other skins load a remote image named
            // after the package plus .jpg.
            if ("jpg".equalsIgnoreCase(skinData.getImage_type())) {
                ImageCallback callback = new ImageCallback() {
                    @Override
                    public void onError(String error) {
                        skinPreviewControl.setPhoto(null);
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        skinPreviewControl.setPhoto(bitmap);
                    }
                };
                if (isLocal) {
                    ImageLoader.getInstance().loadSkinImage(skinData.getPackageName(), callback);
                } else {
                    ImageLoader.getInstance().loadImage(skinPreviewControl, "http://api.skins.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg", callback);
                }
            } else {
                // Other picture types load the same remote name through setPhotoFromUrl, with a
                // placeholder chosen by background: 2 selects the video placeholder, and any other
                // value selects the image placeholder. Exceptions here are swallowed, so binding
                // continues.
                try {
                    int relId = skinData.getBackground() == 2 ? R.drawable.skin_video_placeholder : R.drawable.ic_image_placeholder;
                    skinPreviewControl.setPhotoFromUrl("http://api.skins.example:10080/tp" + File.separator + skinData.getPackageName() + ".jpg", relId);
                } catch (Exception ex) {
                }

            }
        } else {
            skinPreviewControl.setPhoto(null);
        }
    }

    @Override
    public void onBindViewHolder(final SkinViewHolder holder, final int position) {
        final SkinInfo item = skins.get(position);
        // A null entry returns before any view is touched.
        if (item == null) {
            return;
        }
        // These two colours come from the current skin, so every row's text follows the applied
        // theme rather than its own skin.
        int primaryColor = SkinManager.getInstance().getColor(R.color.content_color);
        int subColor = SkinManager.getInstance().getColor(R.color.ring_bgcolor);

        String name = skins.get(position).getName();
        if (name != null) {
            // Carriage returns and line feeds are removed so the name stays on one line and is cut
            // with an ellipsis at the end.
            name = name.replaceAll("\r|\n", "");
        }
        holder.nameView.setText(name);
        holder.nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        holder.nameView.setTextColor(primaryColor);
        holder.downloadsView.setTextColor(subColor);
        holder.zanView.setTextColor(subColor);
        holder.commentView.setTextColor(subColor);
        holder.downloadsLabel.setTextColor(subColor);
        holder.zanLabel.setTextColor(subColor);
        holder.commentLabel.setTextColor(subColor);
        holder.downloadsView.setText(String.valueOf(skins.get(position).getDownloads()));
        holder.zanView.setText(String.valueOf(skins.get(position).getZan_count()));
        holder.commentView.setText(String.valueOf(skins.get(position).getComment_count()));
        // Color.parseColor throws IllegalArgumentException unless content_color is a form it
        // accepts, such as #RRGGBB.
        holder.newBadge.setTextColor(Color.parseColor(item.getContent_color()));
        bindPreview(holder.previewView, item.isLocal(), item.buildSkinData());

        // DebouncedClickListener2 wraps the preview's click handler. The extras carry the skin
        // data with its name, both counts and both flags. Request code 1 sends the result back to
        // the fragment's onActivityResult.
        holder.previewView.setOnClickListener(new DebouncedClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                SkinData skinData = item.buildSkinData();
                skinData.setName(item.getName());
                it.putExtra("skinData", skinData);
                it.putExtra("comment_count", item.getComment_count());
                it.putExtra("zan_count", item.getZan_count());
                it.putExtra("external", item.isExternal());
                it.putExtra("local", item.isLocal());
                it.setClass(fragment.getContext(), SkinPreviewActivity.class);
                fragment.startActivityForResult(it, 1);
            }
        }));

        // The delete button shows only for skins that are both external and local. Every other row
        // hides it, which also clears the state a recycled holder had.
        if (item.isExternal() && item.isLocal()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(position);
                }
            }));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // The badge shows only for new items. Its size and colour are still set below in both
        // branches.
        holder.newBadge.setVisibility(item.isNeew() ? View.VISIBLE : View.INVISIBLE);

        // Each branch sets the badge size and colour, the preview and rule visibility, and the
        // background, undoing the other branch on recycled holders. New rows hide the preview
        // behind a rounded tile drawn with the theme's background and content colours.
        if (item.isNeew()) {
            holder.newBadge.setTextSize(48);
            holder.newBadge.setTextColor(SkinManager.getInstance().getColor(R.color.content_color));
            holder.previewView.setVisibility(View.INVISIBLE);
            holder.bgView.setBackground(PedoUtils.roundedDrawable(20, SkinManager.getInstance().getColor(R.color.main_bg_color), SkinManager.getInstance().getColor(R.color.content_color), 2));
            holder.ruleView.setVisibility(View.INVISIBLE);
        } else {
            holder.newBadge.setTextSize(40);
            holder.newBadge.setTextColor(Color.parseColor(item.getContent_color()));
            holder.previewView.setVisibility(View.VISIBLE);
            holder.bgView.setBackground(null);
            holder.ruleView.setVisibility(View.VISIBLE);
        }

        // The current badge appears only when the package name equals SkinManager.getInstance().getCurSkinPackageName().
        if (item.getPackageName().equals(SkinManager.getInstance().getCurSkinPackageName())) {
            holder.currentBadge.setVisibility(View.VISIBLE);
        } else {
            holder.currentBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.skin_list_item, parent, false);
        return new SkinViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    /**
     * Views are looked up once per inflated row. The badges and the delete button start hidden and
     * use the icon typeface, and the three count labels show icon strings.
     */
    class SkinViewHolder extends RecyclerView.ViewHolder {
        private View bgView;
        private View ruleView;
        private TextView newBadge;
        private TextView currentBadge;
        private TextView deleteButton;
        private TextView nameView;
        private SkinPreviewControl previewView;
        private TextView downloadsLabel;
        private TextView downloadsView;
        private TextView zanLabel;
        private TextView zanView;
        private TextView commentLabel;
        private TextView commentView;

        public SkinViewHolder(View view) {
            super(view);
            bgView = view.findViewById(R.id.container);
            ruleView = view.findViewById(R.id.rule);
            newBadge = (TextView) view.findViewById(R.id.badge);
            newBadge.setVisibility(View.GONE);
            newBadge.setTypeface(PedoUtils.getIconTypeface());
            deleteButton = (TextView) view.findViewById(R.id.delete);
            deleteButton.setVisibility(View.GONE);
            deleteButton.setTypeface(PedoUtils.getIconTypeface());
            currentBadge = (TextView) view.findViewById(R.id.current);
            currentBadge.setVisibility(View.GONE);
            currentBadge.setTypeface(PedoUtils.getIconTypeface());
            nameView = (TextView) view.findViewById(R.id.skin_name);
            previewView = (SkinPreviewControl) view.findViewById(R.id.skin_preview);
            ViewGroup.LayoutParams params = previewView.getLayoutParams();
            // The precomputed height keeps every preview at the screen's aspect ratio.
            params.height = itemHeight;
            previewView.setLayoutParams(params);
            downloadsLabel = (TextView) view.findViewById(R.id.download_label);
            downloadsView = (TextView) view.findViewById(R.id.download_count);
            downloadsLabel.setTypeface(PedoUtils.getIconTypeface());
            downloadsLabel.setText(fragment.getString(R.string.iconfont_download));
            zanLabel = (TextView) view.findViewById(R.id.zan_label);
            zanView = (TextView) view.findViewById(R.id.zan);
            zanLabel.setTypeface(PedoUtils.getIconTypeface());
            zanLabel.setText(fragment.getString(R.string.iconfont_zan));
            commentLabel = (TextView) view.findViewById(R.id.comment_label);
            commentView = (TextView) view.findViewById(R.id.comment);
            commentLabel.setTypeface(PedoUtils.getIconTypeface());
            commentLabel.setText(fragment.getString(R.string.iconfont_comment));
        }
    }
}
