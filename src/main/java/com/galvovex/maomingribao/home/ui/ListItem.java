/*
 * Holds one list entry: a title, count, url, checked state and position fixed at construction,
 * plus a selected flag, the only field that can change afterwards.
 */
package com.galvovex.maomingribao.home.ui;

/**
 * 一个实力类，用来new Item对象。。
 */
public class ListItem {

    private String title;
    private String url;
    private int count;
    private boolean checked;
    private int position;
    private boolean selected;

    /**
     * Parameters run title, count, url, which is not the order the fields are declared in, so
     * callers must pass count before url.
     */
    public ListItem(String title, int count, String url, boolean checked, int position, boolean selected) {
        this.title = title;
        this.count = count;
        this.url = url;
        this.checked = checked;
        this.position = position;
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
