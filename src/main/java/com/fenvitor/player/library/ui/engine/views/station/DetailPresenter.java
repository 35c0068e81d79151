package com.fenvitor.player.library.ui.engine.views.station;

/**
 * Implemented by the group hosting detail views; DetailView's back button calls into it.
 */
public interface DetailPresenter {

    // goes one level back in detail view entries
    public void popDetailStack();

    // goes to the root view
    public void clearDetailStack();

    // open the drawer
    public void openDrawer();
}
