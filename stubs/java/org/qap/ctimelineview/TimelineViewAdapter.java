// Stand-in for org.qap.ctimelineview.TimelineViewAdapter (library "CTimelineView" by qapqap),
// which no Maven registry serves. An ArrayAdapter over TimelineRow items for a ListView; each row
// is a small view built in code: the image with a coloured line below it on the left, and the
// date, title and description on the right. With orderTheList the rows are sorted by date,
// newest first (rows without a date go last).
package org.qap.ctimelineview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class TimelineViewAdapter extends ArrayAdapter<TimelineRow> {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public TimelineViewAdapter(Context context, int resource, ArrayList<TimelineRow> objects, boolean orderTheList) {
        super(context, resource, objects);
        if (orderTheList) {
            Collections.sort(objects, new Comparator<TimelineRow>() {
                @Override
                public int compare(TimelineRow a, TimelineRow b) {
                    if (a.getDate() == null && b.getDate() == null) return 0;
                    if (a.getDate() == null) return 1;
                    if (b.getDate() == null) return -1;
                    return b.getDate().compareTo(a.getDate());
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineRow row = getItem(position);
        Context context = getContext();

        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        rowView.setPadding(pad, 0, pad, 0);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(LinearLayout.VERTICAL);
        left.setGravity(Gravity.CENTER_HORIZONTAL);
        int imageSize = dp(row.getImageSize());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (row.getImage() != null) {
            image.setImageBitmap(row.getImage());
        }
        left.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize));
        View line = new View(context);
        line.setBackgroundColor(row.getBellowLineColor());
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(dp(row.getBellowLineSize()), dp(40));
        lineParams.gravity = Gravity.CENTER_HORIZONTAL;
        left.addView(line, lineParams);
        rowView.addView(left, new LinearLayout.LayoutParams(imageSize, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(LinearLayout.VERTICAL);
        right.setPadding(pad, 0, 0, pad);
        TextView date = new TextView(context);
        date.setTextColor(row.getDateColor());
        date.setText(row.getDate() != null ? dateFormat.format(row.getDate()) : "");
        right.addView(date);
        TextView title = new TextView(context);
        title.setTextColor(row.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setText(row.getTitle());
        right.addView(title);
        TextView description = new TextView(context);
        description.setTextColor(row.getDescriptionColor());
        description.setText(row.getDescription());
        right.addView(description);
        rowView.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        return rowView;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
