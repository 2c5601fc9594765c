/*
 * Feeds an ExpandableListView from a NavMenu. Top-level rows come from the menu's parallel lists
 * of items and value keys, and each row's children are found by looking its value key up in the
 * menu's map of child lists. The adapter holds the menu's own list and map objects rather than
 * copies. Group rows show a bold title, an optional color and an expand marker that appears only
 * when the group has children; child rows show only the title.
 */
package com.peldetor.id.staf.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldetor.id.staf.R;

import java.util.List;
import java.util.Map;

public class NavListAdapter extends BaseExpandableListAdapter{

    private Context mContext;
    /**
     * Index i of mValueList and index i of mMenuList must describe the same group. NavMenu's add
     * methods keep this by appending to both lists together.
     */
    private Map<String, List<NavItem>> mChildList;
    private List<NavItem> mMenuList;
    private List<String> mValueList;
    private LayoutInflater mLayoutInflater;

    public NavListAdapter(NavMenu menu){
        this.mContext = menu.getContext();
        this.mMenuList = menu.getMenus();
        this.mValueList = menu.getValues();
        this.mChildList = menu.getExpandableData();
        this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Makes two lookups: position to value key through mValueList, then key to child list through
     * mChildList. A key without a map entry would give null here; NavMenu registers a list for
     * every key it adds.
     */
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.mChildList.get(this.mValueList.get(listPosition))
                .get(expandedListPosition);
    }

    /**
     * Does the same lookup as getChild but returns a typed NavItem for the view code.
     */
    public NavItem getChildNav(int listPosition, int expandedListPosition){
        return this.mChildList.get(this.mValueList.get(listPosition)).get(expandedListPosition);
    }

    /**
     * Child ids are unique only within one group; hasStableIds returns false, so the list does not
     * rely on them.
     */
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    public View getChildView(int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        NavItem rowItem = getChildNav(listPosition, expandedListPosition);
        // Reuses the recycled row when one is given and inflates a new child layout only
        // otherwise.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.nav_item_child, null);
        }
        TextView expandedListTextView = convertView
                .findViewById(R.id.expandedListItem);
        expandedListTextView.setText(rowItem.getTitle());
        return convertView;
    }

    public int getChildrenCount(int listPosition) {
        return this.mChildList.get(this.mValueList.get(listPosition))
                .size();
    }

    public Object getGroup(int listPosition) {
        return this.mValueList.get(listPosition);
    }

    public NavItem getGroupNav(int listPosition){
        return this.mMenuList.get(listPosition);
    }

    public int getGroupCount() {
        return this.mValueList.size();
    }

    public long getGroupId(int listPosition) {
        return listPosition;
    }

    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        NavItem rowItem = getGroupNav(listPosition);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.nav_item_group, null);
        }

        TextView listTitleTextView = convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(rowItem.getTitle());
        // Color.parseColor reads strings such as "#FF8800" or named colors; an empty color string
        // falls back to gray.
        if(!TextUtils.isEmpty(rowItem.getColor()))
            listTitleTextView.setTextColor(Color.parseColor(rowItem.getColor()));
        else
            listTitleTextView.setTextColor(Color.GRAY);

        ImageView image_collapsed = convertView
                .findViewById(R.id.imageMore);

        // A group added through addMenu has an empty child list, so its marker is hidden. A group
        // from addMenuGroup shows the marker if its list is non-empty.
        if(getChildrenCount(listPosition) < 1)
            image_collapsed.setVisibility(View.GONE);
        else
            image_collapsed.setVisibility(View.VISIBLE);

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row is selectable, so child clicks reach the list's child click listener.
     */
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
