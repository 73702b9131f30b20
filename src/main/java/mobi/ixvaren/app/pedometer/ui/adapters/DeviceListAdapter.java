/*
 * Backs a ListView of HeartEquipment devices. Each row shows the name, or the address when the
 * name is null or empty, a delete button, and a status line that appears only on the selected row.
 * Selection is a position plus a message held in the adapter. setSelection, selectByAddress and
 * clearSelection change only that state and do not refresh the list, so the caller must trigger a
 * redraw for it to show. Delete removes the device from the shared list and, when it has an id,
 * from the database, shifting the selection so it stays on the same device.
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
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * -1 means no row is selected. Any position outside the list shows no status on any row.
     */
    private int selectedPosition = -1;
    private String statusText = "";
    private Context context;
    private List<HeartEquipment> devices;

    public DeviceListAdapter(Context context,  List<HeartEquipment> devices){
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        DeviceViewHolder holder;
        final HeartEquipment device = devices.get(i);
        // A row view is inflated only when none is recycled. The holder stored as its tag lets
        // later calls skip findViewById.
        if(convertView == null){

            holder = new DeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listitem,null);
            holder.icon = (TextView) convertView.findViewById(R.id.itemIcon);
            holder.icon.setTypeface(PedometerUtils.getIconTypeface());
            holder.status = (TextView) convertView.findViewById(R.id.itemStatus);
            holder.name = (TextView) convertView.findViewById(R.id.itemName);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.delBtn);
            holder.deleteButton.setTypeface(PedometerUtils.getIconTypeface());
            convertView.setTag(holder);
        }else{
            holder = (DeviceViewHolder) convertView.getTag() ;
        }

        // A recycled view may still carry another row's status, so the line is hidden and cleared
        // on every non-selected row, not just set on the selected one.
        if (selectedPosition == i) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(statusText);
        } else {
            holder.status.setVisibility(View.GONE);
            holder.status.setText("");
        }

        holder.name.setText(((device.name == null) || (device.name.length() == 0)) ? device.addr : device.name);

        holder.deleteButton.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is taken before removal so the selection can follow the device. With
                // row 3 selected, deleting row 1 moves the selection to 2, deleting row 3 clears
                // it, and deleting row 5 leaves it as is.
                int removed = devices.indexOf(device);
                devices.remove(device);
                if (removed >= 0 && removed < selectedPosition) {
                    selectedPosition--;
                } else if (removed >= 0 && removed == selectedPosition) {
                    clearSelection();
                }
                // Only a device that has a database id is deleted from storage; one without an id
                // is just dropped from the list.
                if (device != null && device.getId() != null) {
                    device.delete();
                }
                notifyDataSetChanged();
            }
        }));

        return  convertView;
    }

    public void setSelection(int i, String message){
        selectedPosition = i;
        statusText = message;
    }

    public void selectByAddress(String addr, String text){
        for(int i=0;i<devices.size();i++){
            // The first device with a matching address wins. If none matches, the previous
            // selection and text stay.
            if(devices.get(i).addr.equals(addr)){
                selectedPosition = i;
                statusText = text;
                break;
            }
        }
    }

    public void clearSelection(){
        selectedPosition = -1;
        statusText = "";
    }

    static class DeviceViewHolder{
        TextView icon;
        TextView status;
        TextView name;
        TextView deleteButton;
    }
}
