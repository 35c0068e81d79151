/*
 * Drawer layout that stops intercepting touches while the start drawer is open and the station
 * selector is in directory mode, so those touches reach the drawer's own content. In every other
 * mode it behaves like a plain DrawerLayout.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvitor.playerlibrary.model.Application;

public class CustomDrawerLayout extends DrawerLayout {

    /**
     * Defaults to left-menu mode, so interception stays normal until setSelectorEnum switches to
     * directory.
     */
    private Application.StationSelectorEnum selectorEnum = Application.StationSelectorEnum.LEFTMENU;

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setSelectorEnum(Application.StationSelectorEnum selectorEnum) {
        this.selectorEnum = selectorEnum;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selectorEnum == Application.StationSelectorEnum.DIRECTORY && isDrawerOpen(GravityCompat.START)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
