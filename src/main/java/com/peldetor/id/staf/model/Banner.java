/*
 * Holds an ordered list of Pic entries and gives access to them by position, so callers can walk
 * indexes 0 through getPicCount() minus one. The constructors and both add methods only append,
 * and each index accessor reads the entry at that position, throwing IndexOutOfBoundsException for
 * an index outside that range.
 */
package com.peldetor.id.staf.model;

import java.util.ArrayList;

public class Banner {

    private ArrayList<Pic> pics;

    public Banner() {
        this.pics = new ArrayList<>();
    }

    public Banner(Pic pic) {
        this.pics = new ArrayList<>();
        this.pics.add(pic);
    }

    public Banner(String host, String image) {
        this.pics = new ArrayList<>();
        this.pics.add(new Pic(host, image));
    }

    public void add(Pic pic) {
        this.pics.add(pic);
    }

    public void add(String host, String image) {
        Pic pic = new Pic(host, image);
        this.pics.add(pic);
    }

    public Pic getPic(int index) {
        return pics.get(index);
    }

    /**
     * Joins host and image with nothing in between, so one of them must carry the separator: host
     * "a/" and image "b.png" give "a/b.png".
     */
    public String getPicUrl(int index) {
        Pic pic = pics.get(index);
        return pic.getHost() + pic.getImage();
    }

    public String getPicTitle(int index) {
        return pics.get(index).getTitle();
    }

    public String getPicDetail(int index) {
        return pics.get(index).getDetail();
    }

    public int getPicCount() {
        return pics.size();
    }

}
