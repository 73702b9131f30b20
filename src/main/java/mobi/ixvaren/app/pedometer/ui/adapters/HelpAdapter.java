/*
 * Backs a two-level expandable help list in which each HelpItem is a group row and the entries of
 * its subItems array are the child rows. Both row builders reuse the recycled view through a
 * holder kept in the view's tag, so the layout is inflated and its views looked up only once per
 * row view. Group rows show a trimmed title and, when the item's act is "doze", "auto" or
 * "common-set" (ignoring case), a visible action view. Tapping that view opens the matching phone
 * settings page through PhoneFactory and logs a "system_set" analytics event tagged with the page
 * type. Child rows show a trimmed title after a 1-based number.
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
import mobi.ixvaren.app.pedometer.ui.listeners.ScaleClickListener;
import mobi.ixvaren.app.pedometer.utils.FormatUtils;
import mobi.ixvaren.app.pedometer.utils.PedoUtils;

public class HelpAdapter extends BaseExpandableListAdapter {

    private Context        context;
    private List<HelpItem> items;

    public HelpAdapter(Context context, List<HelpItem> items) {
        this.context = context;
        this.items   = items;
    }

    @Override
    public Object getChild(int parentPos, int childPos) {
        // Children are read straight from the group's subItems array, so childPos must stay below
        // getChildrenCount for that group or the array index fails.
        return items.get(parentPos).subItems[childPos];
    }

    @Override
    public long getChildId(int parentPos, int childPos) {
        // The id is only the position inside its group, so two groups share ids; this fits
        // hasStableIds returning false.
        return childPos;
    }

    @Override
    public View getChildView(int parentPos, final int childPos,
                             boolean lastChild, View convertView, ViewGroup parentView) {
        ChildHolder holder;
        // A null convertView means a fresh row: it is inflated with no root, and its holder is
        // stored in the tag so later calls can take the other branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.help_child_item, null);
            holder = new ChildHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.child_title);
            holder.indexText = (TextView) convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.titleText.setText(FormatUtils.trimString(items.get(parentPos).subItems[childPos].title));
        // The number is 1-based, so childPos 0 shows "1." and childPos 2 shows "3.".
        holder.indexText.setText((childPos + 1) + ".");
        return convertView;
    }

    @Override
    public int getChildrenCount(int parentPos) {
        return items.get(parentPos).subItems.length;
    }

    @Override
    public Object getGroup(int pos) {
        return items.get(pos);
    }

    @Override
    public long getGroupId(int pos) {
        return pos;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public View getGroupView(final int groupPos, boolean expanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.help_group_item, null);
            holder = new GroupHolder();
            // The title is looked up by the support library's title id rather than an id from the
            // app's own R, so help_group_item must declare that id.
            holder.titleText  = (TextView) convertView.findViewById(android.support.v4.R.id.title);
            holder.actionView = convertView.findViewById(R.id.action);
            // The arrow icon is set only at inflation, because it is the same for every group and
            // survives reuse.
            PedoUtils.setIconText(convertView, R.id.item_icon, R.string.icon_right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        holder.titleText.setText(FormatUtils.trimString(items.get(groupPos).title));

        HelpItem group    = items.get(groupPos);
        // equalsIgnoreCase is called on the literal, so a null act gives false for all three
        // checks and leaves the action view hidden.
        boolean isDoze    = "doze".equalsIgnoreCase(group.act);
        boolean isAuto    = "auto".equalsIgnoreCase(group.act);
        boolean isCommon  = "common-set".equalsIgnoreCase(group.act);
        // One map is made per bind and captured by whichever listener is set; each click puts its
        // "type" value before the event is sent.
        final Map<String, Object> params = new HashMap<String, Object>();

        // A listener is set only for a recognised act, so a reused row may keep an earlier
        // listener; the visibility step at the end hides the view in that case.
        if (isDoze) {
            holder.actionView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PhoneFactory.createPhone(context).openBackgroundPage();
                    params.put("type", "doze");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        if (isAuto) {
            holder.actionView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PhoneFactory.createPhone(context).openAutoStartPage();
                    params.put("type", "autostart");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        if (isCommon) {
            holder.actionView.setOnClickListener(new ScaleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneFactory.createPhone(context).openSystemSettings();
                    params.put("type", "common");
                    MobclickAgent.onEventObject(PedoApp.getInstance(), "system_set", params);
                }
            }));
        }
        // The action view is shown only for the three recognised acts and is GONE, taking no
        // space, for every other group.
        holder.actionView.setVisibility(isAuto || isDoze || isCommon ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Returning true lets taps on child rows reach the list's child click handling.
     */
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
    /**
     * Ids are plain positions, so they are not stable across changes to the list.
     */
    @Override public boolean hasStableIds()                   { return false; }

    static class GroupHolder {
        TextView titleText;
        View     actionView;
    }

    static class ChildHolder {
        TextView titleText;
        TextView indexText;
    }
}
