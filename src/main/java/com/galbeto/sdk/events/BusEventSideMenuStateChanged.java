package com.galbeto.sdk.events;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Event carrying a drawer layout and its side view. hasOpenedMenu queries the drawer each time it
 * is called. It therefore reports the drawer's state at the time it is read, not at the time the
 * event was made.
 */
public class BusEventSideMenuStateChanged {

    private final DrawerLayout drawerLayout;
    private final View sideView;

    public BusEventSideMenuStateChanged(DrawerLayout drawerLayout, View drawerView) {
        this.drawerLayout = drawerLayout;
        this.sideView = drawerView;
    }

    public View getSideView() {
        return sideView;
    }

    public boolean hasOpenedMenu() {
        return drawerLayout.isDrawerOpen(sideView);
    }
}
