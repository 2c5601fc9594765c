/*
 * Collects navigation groups for NavListAdapter and keeps three structures in step: the group
 * items in add order, each item's value string at the same index, and a map from that value to the
 * group's child items. Both add methods append to both lists and write the map, so index lookups
 * and key lookups agree.
 */
package com.peldetor.id.staf.navigation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NavMenu {

    List<String> mNavValues = new ArrayList<>();
    List<NavItem> mNavMenus = new ArrayList<>();
    Map<String, List<NavItem>> mNavExpandableData = new TreeMap<>();
    Context mContext;

    public NavMenu(Context context){
        this.mContext = context;
    }

    /**
     * Gives a plain entry an empty child list, so the adapter counts 0 children instead of finding
     * no entry. Since the map is keyed by getValue, two items with the same value make two groups
     * that share whichever child list was put last.
     */
    public void addMenu(NavItem menu){
        mNavMenus.add(menu);
        mNavValues.add(menu.getValue().toString());

        ArrayList<NavItem> ar = new ArrayList<>();
        mNavExpandableData.put(menu.getValue().toString(), ar);
    }

    public void addMenuGroup(NavItem parent, List<NavItem> menus){
        mNavMenus.add(parent);
        mNavValues.add(parent.getValue().toString());
        // Stores the caller's list as is, so later changes to it appear as this group's children.
        mNavExpandableData.put(parent.getValue().toString(), menus);
    }

    public Context getContext(){
        return mContext;
    }

    public Map<String, List<NavItem>> getExpandableData(){
        return mNavExpandableData;
    }

    public List<NavItem> getMenus(){
        return mNavMenus;
    }

    public List<String> getValues(){
        return mNavValues;
    }
}
