/*
 * Turns a String-to-String map into a simple list: each row shows a value and is identified by its
 * key. A check glyph follows the value of the row whose key equals selectedKey. Row order comes
 * from the map's key iteration at construction time.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class StringMapAdapter extends BaseAdapter
{
    private Context context;
    private Map<String, String> map;
    private List<String> keys;
    private String selectedKey;

    public StringMapAdapter(Context context, Map<String, String> map)
    {
        this.context = context;
        this.map = map;
        // Takes the keys only once: keys added to the map later never become rows, and a removed
        // key still shows, with "null" as its value.
        keys = new ArrayList<>(map.keySet());
    }

    /**
     * Stores the key without refreshing, so the check mark moves only when rows are next drawn.
     */
    public void setSelectedKey(String key)
    {
        selectedKey = key;
    }

    @Override
    public int getCount()
    {
        return keys.size();
    }

    @Override
    public Object getItem(int i)
    {
        return keys.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        StringViewHolder viewHolder = null;

        // Reuses the recycled row and its cached TextView when one is given, and inflates a new
        // row only when none is.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.menu_list_item, null);
            viewHolder = new StringViewHolder();
            viewHolder.textView = (TextView)view.findViewById(R.id.text);
            viewHolder.textView.setTypeface(PedoUtils.getIconTypeface());
            view.setTag(viewHolder);
        } else {
            viewHolder = (StringViewHolder)view.getTag();
        }

        String key = keys.get(i);
        // Example: value "Daily" with the selected key shows "Daily " followed by the ok glyph;
        // any other row shows its value with a trailing space.
        viewHolder.textView.setText(map.get(key) + " " + (key.equals(selectedKey) ? context.getResources().getString(R.string.icon_ok) : ""));

        return view;
    }

    static class StringViewHolder
    {
        TextView textView;
    }
}
