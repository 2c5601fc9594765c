// Stand-in for org.qap.ctimelineview.TimelineRow (library "CTimelineView" by qapqap), which no
// Maven registry serves. One entry of a vertical timeline: id, date, title, description, image
// and colours/sizes; it holds the fields activity/LacakResiActivity sets, read by
// TimelineViewAdapter.
package org.qap.ctimelineview;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Date;

/**
 * The library's row also carries a background colour and size for the circle behind the image, set
 * with setBackgroundColor and setBackgroundSize; this stub has neither, so code calling them does
 * not compile against it and no background is drawn.
 */
public class TimelineRow {

    private int id;
    private Date date;
    private String title;
    private String description;
    private Bitmap image;
    private int bellowLineColor = Color.GRAY;
    private int bellowLineSize = 6;
    private int imageSize = 50;
    private int dateColor = Color.GRAY;
    private int titleColor = Color.BLACK;
    private int descriptionColor = Color.DKGRAY;

    public TimelineRow(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getBellowLineColor() {
        return bellowLineColor;
    }

    public void setBellowLineColor(int bellowLineColor) {
        this.bellowLineColor = bellowLineColor;
    }

    public int getBellowLineSize() {
        return bellowLineSize;
    }

    public void setBellowLineSize(int bellowLineSize) {
        this.bellowLineSize = bellowLineSize;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public int getDateColor() {
        return dateColor;
    }

    public void setDateColor(int dateColor) {
        this.dateColor = dateColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }
}
