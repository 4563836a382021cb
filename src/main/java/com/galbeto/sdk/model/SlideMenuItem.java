/*
 * One left-menu row: type, title and icon are fixed at construction, while the counter can change
 * through setCounter.
 */
package com.galbeto.sdk.model;

import com.galbeto.sdk.manager.BaseLeftMenuManager;

/**
 * One row of the left menu.
 */
public class SlideMenuItem {

    private BaseLeftMenuManager.LeftMenuItemType type;
    private String title;
    private int icon;
    /**
     * Badge number, 0 until setCounter is called.
     */
    private int counter;

    /**
     * @param title may be null (banner rows)
     * @param icon  drawable resource id, -1 for none
     */
    public SlideMenuItem(BaseLeftMenuManager.LeftMenuItemType type, String title, int icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
    }

    public BaseLeftMenuManager.LeftMenuItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
