/*
 * Supplies an expandable help list: each group row shows a HelpItem's title, and for three act
 * values it also shows an action view that opens a system page through the object PhoneFactory
 * creates and logs a "system_set" analytics event. Each child row shows one entry of that item's
 * subItems array, numbered from 1. Group and child rows reuse recycled views through holder
 * objects stored in each view's tag, so the id lookups happen only when a row view is first
 * inflated.
 */
package mobi.ixvaren.app.pedometer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixvaren.app.pedometer.PedoApp;
import mobi.ixvaren.app.pedometer.R;
import mobi.ixvaren.app.pedometer.beans.HelpItem;
import mobi.ixvaren.app.pedometer.phone.PhoneFactory;
import mobi.ixvaren.app.pedometer.ui.animation.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedometerUtils;

public class HelpListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<HelpItem> helpItems;
    private int selectedIndex = -1;
    public HelpListAdapter(Context context, List<HelpItem> helpItems) {
        this.context = context;
        this.helpItems = helpItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child positions index straight into the subItems array, so they run from 0 to
        // getChildrenCount minus one for that group.
        return helpItems.get(groupPosition).subItems[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions and repeat across groups; hasStableIds returning false tells the
        // list not to rely on them.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return helpItems.get(groupPosition).subItems.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return helpItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return helpItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Inflation and the findViewById lookups run only for a new row view; a recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.help_group_item, null);
            viewHolder = new GroupViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.groupAction = convertView.findViewById(R.id.groupAction);
            // The arrow glyph is set once at inflation because it is the same for every group row.
            PedometerUtils.setIconTextRes(convertView, R.id.actIcon, R.string.iconfont_right_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(FormatUtils.trimString(helpItems.get(groupPosition).title));
        HelpItem item = helpItems.get(groupPosition);
        // Calling equalsIgnoreCase on the literal means a null act matches none of the three and
        // yields false, and "DOZE" or "Doze" still match.
        boolean isDoze = "doze".equalsIgnoreCase(item.act);
        boolean isAuto = "auto".equalsIgnoreCase(item.act);
        boolean isCommonSet = "common-set".equalsIgnoreCase(item.act);
        // A new map is made on every bind and captured by whichever click handler is installed
        // below; each click puts its type key and then logs the event with that map.
        final Map<String, Object> params = new HashMap<>();
        if(isDoze) {
            // Each matching act installs its handler wrapped in a ScaleClickListener; the three
            // checks compare the same act string, so at most one of them installs a handler on a
            // given bind.
            viewHolder.groupAction.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneFactory.createPhone(context).openBackgroundPage();
                    params.put("type", "doze");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        if(isAuto) {
            viewHolder.groupAction.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneFactory.createPhone(context).openAutoStartPage();
                    params.put("type", "autostart");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        if(isCommonSet) {
            viewHolder.groupAction.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneFactory.createPhone(context).openSystemSettings();
                    params.put("type", "common");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        // When the act matches none of the three, the action view is GONE and takes no space in
        // the row.
        viewHolder.groupAction.setVisibility(isAuto || isDoze || isCommonSet ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.help_sub_item, null);
            viewHolder = new ChildViewHolder();
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.subId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        viewHolder.subTitle.setText(FormatUtils.trimString(helpItems.get(groupPosition).subItems[childPosition].title));
        // Addition runs before string concatenation here, so childPosition 0 shows "1." and
        // childPosition 2 shows "3.".
        viewHolder.subId.setText(childPosition + 1 + ".");
        return convertView;
    }

    /**
     * Holds the views of one group row and is stored in that row's tag.
     */
    static class GroupViewHolder {
        TextView title;
        View groupAction;
    }
    /**
     * Holds the views of one child row and is stored in that row's tag.
     */
    static class ChildViewHolder {
        TextView subTitle;
        TextView subId;
    }
}
