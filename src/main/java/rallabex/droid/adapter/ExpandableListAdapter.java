/*
 * Feeds an ExpandableListView with menu headers as groups and their child entries as rows. Groups
 * come from the header list by position, and each group's children are found by using the header
 * object itself as the key into the child map. Group rows show the header's icon name and an arrow
 * that reflects expansion. Child rows show only the child's title, which getChild returns as a
 * String for getChildView to cast back.
 */
package rallabex.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import rallabex.droid.R;
import rallabex.droid.model.ChildModel;
import rallabex.droid.model.ExpandedMenuModel;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExpandedMenuModel> mListDataHeader;
    /**
     * Keyed by ExpandedMenuModel instances, so lookups depend on that class's equals and hashCode;
     * a header with no entry here simply has no children.
     */
    private HashMap<ExpandedMenuModel, List<ChildModel>> mListDataChild;
    private ImageView headerIcon;
    ExpandableListView expandList;

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<ChildModel>> listChildData, ExpandableListView expandList) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        this.expandList=expandList;
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 both when the header has no mapped list and when the mapped list is empty, so
        // a header missing from the map yields no rows instead of a null dereference.
        if (this.mListDataChild.get(this.mListDataHeader.get(groupPosition)) !=null  && this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size()>0)
            return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)).size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child's title rather than the ChildModel, so code that needs the model
        // itself must look it up again through the map.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .get(childPosition).getTitle();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds reports false, so the list cannot use ids to
        // track rows across changes to the data.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters of header_menu are not
            // resolved against the list.
            convertView = inflater.inflate(R.layout.header_menu, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.submenu_header);
        // This field keeps the icon of the header bound most recently.
        headerIcon=convertView.findViewById(R.id.iconimage);
        // Set on every bind from this group's own expanded state, so a recycled convertView never
        // keeps another group's arrow.
        headerIcon.setImageResource(isExpanded ? R.drawable.ic_down_arrow : R.drawable.right_aerrow);
        lblListHeader.setText(headerTitle.getIconName());
        // The arrow is shown only for headers whose is_special value equals "0" and whose children
        // value is non-null; for example, an is_special of "1" hides it even when children exist.
        if(headerTitle.getIs_special().equals("0") && headerTitle.getChildren()!=null) {
            headerIcon.setVisibility(View.VISIBLE);
        }else{
            headerIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_submenu, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.submenu);
        txtListChild.setText(childText);
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
