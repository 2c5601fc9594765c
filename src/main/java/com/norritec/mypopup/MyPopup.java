/*
 * Keeps MyPopupItem rows in a list, and on each show builds a fresh PopupMenu whose item ids are
 * list positions. A click maps the id back to its row and hands the row's action id to the one
 * registered listener. show and the click handler share the list, so changing it while a menu is
 * open changes what a later click resolves to.
 */
package com.norritec.mypopup;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * Popup list of MyPopupItem rows anchored to a view. The items stay until clear(), so callers
 * clear and re-add them before each show.
 */
public class MyPopup {

    Context mContext;
    /**
     * Order of addition is the order shown and the position the listener receives.
     */
    ArrayList<MyPopupItem> mItems = new ArrayList<>();
    OnActionItemClickListener mListener;

    public MyPopup(Context context) {
        mContext = context;
    }

    public interface OnActionItemClickListener {
        void onItemClick(MyPopup source, int pos, int actionId);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void addMyPopupItem(MyPopupItem item) {
        mItems.add(item);
    }

    public MyPopupItem getMyPopupItem(int pos) {
        return mItems.get(pos);
    }

    public void clear() {
        mItems.clear();
    }

    /**
     * Each menu item's id is its position, which is what the listener gets as pos.
     */
    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        for (int i = 0; i < mItems.size(); i++) {
            // Id and order both equal i, so a click's id indexes mItems; e.g. the third row added
            // gets id 2.
            popupMenu.getMenu().add(Menu.NONE, i, i, mItems.get(i).getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int pos = item.getItemId();
                // With no listener set, a click only closes the menu.
                if (mListener != null) {
                    mListener.onItemClick(MyPopup.this, pos, mItems.get(pos).getActionId());
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
