/*
 * Builds and shows a list dialog pinned to the bottom of the screen from a menu resource. Builder
 * holds the title, menu id and listener. Each call to show inflates the menu, keeps only its
 * visible items, puts an optional title above a ListView and displays a new BottomSheet. The
 * visible items and their titles go into two lists side by side, so one list position indexes
 * both.
 */
package com.norritec.mybottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.norritec.mymaterial.R;

import java.util.ArrayList;

/**
 * Dialog at the bottom of the screen listing the visible items of a menu resource under an
 * optional title. Tapping an item dismisses the sheet and calls the listener with the item's id
 * as "which".
 */
public class BottomSheet extends AppCompatDialog {

    /**
     * Package-private, so sheets come only from Builder.show, which fills in the content; the
     * style resource sets the dialog theme.
     */
    BottomSheet(Context context) {
        super(context, R.style.Material_App_Dialog_Light);
    }

    public static class Builder {
        Context mContext;
        CharSequence mTitle;
        int mMenuRes;
        /**
         * The click handler reads this field when a tap happens, so changing the listener after
         * show also changes it for sheets already on screen.
         */
        DialogInterface.OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder sheet(int menuRes) {
            mMenuRes = menuRes;
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds a new sheet from the current settings and shows it; returns this builder.
         */
        public Builder show() {
            // A new sheet on every call lets one builder show sheets again and again; the sheet's
            // themed context inflates the menu and creates every view.
            final BottomSheet sheet = new BottomSheet(mContext);
            Context ctx = sheet.getContext();
            // 16 dp in pixels, e.g. 16 × 2.0 density = 32 px; the title gets half of that below
            // it.
            int padding = Math.round(16 * ctx.getResources().getDisplayMetrics().density);

            // MenuBuilder only serves as the target for inflation; show needs a menu resource set
            // by sheet, because mMenuRes is inflated as given.
            MenuBuilder menu = new MenuBuilder(ctx);
            new MenuInflater(ctx).inflate(mMenuRes, menu);
            final ArrayList<MenuItem> items = new ArrayList<>();
            ArrayList<CharSequence> titles = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Hidden items are skipped in both lists at once, which keeps a list position
                // equal to its index in items.
                if (item.isVisible()) {
                    items.add(item);
                    titles.add(item.getTitle());
                }
            }

            LinearLayout root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            if (mTitle != null && mTitle.length() > 0) {
                TextView txtTitle = new TextView(ctx);
                txtTitle.setText(mTitle);
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                txtTitle.setPadding(padding, padding, padding, padding / 2);
                root.addView(txtTitle);
            }
            ListView listView = new ListView(ctx);
            listView.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, titles));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismiss runs before the callback, so the listener gets a sheet that is
                    // already closing.
                    sheet.dismiss();
                    if (mListener != null) {
                        mListener.onClick(sheet, items.get(position).getItemId());
                    }
                }
            });
            root.addView(listView);

            sheet.setContentView(root);
            sheet.setCanceledOnTouchOutside(true);
            // These window settings come after setContentView; bottom gravity with full width and
            // wrapped height pins the sheet to the bottom edge.
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sheet.show();
            return this;
        }
    }
}
