package com.fenvitor.player.library.programs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import device.Phone;

/** The finger moves the programs tests share: scroll the home list, tap inside the open detail screen. */
final class Programs {
    private Programs() {
    }

    /** From the station screen: scrolls the home list to "Latest episodes" and taps its "See all". */
    static void openProgramsList(Phone phone) throws Exception {
        // The station screen's "name" view is used only to reach the home RecyclerView that holds
        // it.
        RecyclerView home = list(phone.find("name", false));
        View title = null;
        // No upper bound: each pass scrolls one position further and settles so the new rows are
        // laid out, until the title is found.
        for (int i = 0; title == null; i++) {
            home.scrollToPosition(i);
            phone.settle(500);
            title = find(home, "Latest episodes");
        }
        // "See all" is looked up under the title's parent, so it comes from the same block; the
        // loop below climbs to the first clickable ancestor, since the match may be an inner text.
        View all = find((View) title.getParent(), "all");
        while (!all.isClickable()) all = (View) all.getParent();
        all.performClick();
        phone.settle(5000);
    }

    /** Taps the view with this id name or text in the detail screen. */
    static void tap(Phone phone, String key) throws Exception {
        View v = find(phone.find("detailContent", false), key);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        phone.settle(5000);
    }

    /**
     * Depth-first, returning the first match in child order, or null. Hidden views and all their
     * children are skipped. A view matches by its id's entry name or by its exact text.
     */
    static View find(View v, String key) {
        if (!v.isShown()) return null;
        String id = "";
        try {
            // Throws for views without an id or with generated ids; those can then match only by
            // text.
            id = v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // no id, or a generated one
        }
        if (key.equals(id) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the nearest RecyclerView, counting the view itself.
     */
    static RecyclerView list(View v) {
        while (!(v instanceof RecyclerView)) v = (View) v.getParent();
        return (RecyclerView) v;
    }
}
