/*
 * Directory row for a titled horizontal strip of stations, with a flag for the separator under it.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.view.View;

import java.util.List;

class StationDirectoryRecycler extends StationDirectoryElement {

    private List<StationDirectoryInfo> list;
    private boolean showSeparator;

    public List<StationDirectoryInfo> getList() {
        return list;
    }

    /**
     * A new list takes effect only at the next bind, which builds the child adapter from getList.
     */
    public void setList(List<StationDirectoryInfo> list) {
        this.list = list;
    }

    public StationDirectoryRecycler(String text, List<StationDirectoryInfo> list, boolean showSeparator) {
        super( text);
        this.list = list;
        this.showSeparator = showSeparator;
    }

    public boolean isShowSeparator() {
        return showSeparator;
    }

    @Override
    public void bindView(View view) {

    }
}
