/*
 * Backs a list of saved equipment entries. Each row shows the entry's name or address with a
 * delete button, and a note line appears under at most one selected row. The selection is an index
 * plus note text held in the adapter. Callers set it with setSelection or selectByAddress and
 * reset it with clearSelection, then refresh the list themselves, since none of these calls
 * notify. Deleting a row removes it from the shared list, keeps the selection on the same item,
 * deletes the stored record when it has an id, and redraws.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.sqlite.HeartEquipment;
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class HeartEquipmentAdapter extends BaseAdapter {
    private Context context;
    private List<HeartEquipment> items;
    /**
     * The value -1 means no row is selected, since no position equals it.
     */
    private int selectedIndex = -1;
    private String selectedText = "";

    public HeartEquipmentAdapter(Context context, List<HeartEquipment> items) {
        this.context = context;
        this.items = items;
    }

    public void clearSelection() {
        this.selectedIndex = -1;
        this.selectedText = "";
    }

    public void setSelection(int index, String text) {
        this.selectedIndex = index;
        this.selectedText = text;
    }

    public void selectByAddress(String address, String text) {
        // Only the first item whose addr equals the address is selected. If nothing matches, the
        // previous selection stays as it was.
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).addr.equals(address)) {
                this.selectedIndex = i;
                this.selectedText = text;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        HeartEquipmentViewHolder holder;
        final HeartEquipment equipment = items.get(position);
        // The holder is stored in the view's tag, so a recycled row skips the view lookups and the
        // typeface setup.
        if (view == null) {
            holder = new HeartEquipmentViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_heart_equipment, null);
            holder.headerView = (TextView) view.findViewById(R.id.header_view);
            holder.headerView.setTypeface(PedoUtils.getIconTypeface());
            holder.noteView = (TextView) view.findViewById(R.id.note_view);
            holder.nameView = (TextView) view.findViewById(R.id.title_view);
            holder.deleteView = (TextView) view.findViewById(R.id.remove_view);
            holder.deleteView.setTypeface(PedoUtils.getIconTypeface());
            view.setTag(holder);
        } else {
            holder = (HeartEquipmentViewHolder) view.getTag();
        }
        if (this.selectedIndex == position) {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(selectedText);
        } else {
            // The text is cleared as well as hidden, so a recycled row does not keep another row's
            // note.
            holder.noteView.setVisibility(View.GONE);
            holder.noteView.setText("");
        }
        // Falls back to the address when the name is null or empty.
        holder.nameView.setText((equipment.name != null && !equipment.name.isEmpty()) ? equipment.name : equipment.addr);
        holder.deleteView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is looked up at click time rather than taken from position, because
                // earlier deletions may have shifted it.
                int removedIndex = items.indexOf(equipment);
                items.remove(equipment);
                // Removing a row above the selection shifts the selection up: with selectedIndex
                // 3, removing index 1 makes it 2. Removing the selected row itself clears the
                // selection.
                if (removedIndex >= 0 && removedIndex < selectedIndex) {
                    selectedIndex--;
                } else if (removedIndex >= 0 && removedIndex == selectedIndex) {
                    clearSelection();
                }
                // Only entries that have an id are deleted from storage; the list removal above
                // happens either way.
                if (equipment != null && equipment.getId() != null) {
                    equipment.delete();
                }
                notifyDataSetChanged();
            }
        }));
        return view;
    }

    static class HeartEquipmentViewHolder {
        TextView headerView;
        TextView noteView;
        TextView nameView;
        TextView deleteView;
    }
}
