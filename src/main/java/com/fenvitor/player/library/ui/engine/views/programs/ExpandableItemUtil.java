package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shared expand/collapse logic for item descriptions
 */
public class ExpandableItemUtil {
    /**
     * Single shared instance; the class keeps no fields, so one object serves every item.
     */
    private static final ExpandableItemUtil instance = new ExpandableItemUtil();

    private ExpandableItemUtil() {
    }

    public static ExpandableItemUtil getInstance() {
        return instance;
    }

    /**
     * Loads expand/collapse logic into the view
     */
    void loadExpandLogic(ExpandableItem item, TextView desc, ImageView expandableArrow, ValueAnimator animator) {
        // make sure description is not null
        String text = item.getDescription();

        if (!TextUtils.isEmpty(text)) {
            expandableArrow.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);

            // only after view has been drawn, we know its height
            desc.setText(Html.fromHtml(text));
            // Posted so it runs after layout: before that getMeasuredWidth() is 0 and the measured
            // text height would be wrong.
            desc.post(() -> setupDescription(desc, expandableArrow, -1, item));

            // click on the description or arrow
            if (!item.isCollapsedDisabled()) {
                View.OnClickListener listener = v -> {
                    // Read the state before animating so the animation starts from what is shown;
                    // the flag is flipped afterwards, so each click reverses direction.
                    boolean expanded = item.isExpanded();
                    loadAnimation(desc, expandableArrow, animator,
                            -1,
                            expanded);

                    item.setExpanded(!expanded);
                };
                expandableArrow.setOnClickListener(listener);
                desc.setOnClickListener(listener);
            }

        } else {
            // INVISIBLE rather than GONE keeps the arrow's space in the row.
            desc.setVisibility(View.GONE);
            expandableArrow.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Collapse/expand the description. On start we check if it's been expanded/collapsed and setup the heights
     */
    private void setupDescription(TextView desc, ImageView expandableArrow, int maxHeight, ExpandableItem item) {
        // -1 means measure now: text layout height plus vertical padding, e.g. 3 lines of 20px
        // with 8px top and bottom padding gives 76.
        if (maxHeight == -1) {
            // get text height, paddings get added here
            maxHeight = new StaticLayout(desc.getText().toString(), desc.getPaint(),
                    desc.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                    desc.getLineSpacingMultiplier(), desc.getLineSpacingExtra(), true).getHeight()
                    + desc.getPaddingTop() + desc.getPaddingBottom();
        }

        // update collapsed description height
        desc.getLayoutParams().height = item.isExpanded() ? maxHeight : 0;
        // The height was changed on the existing params object, and the view only picks it up
        // after requestLayout.
        desc.requestLayout();

        if (item.isCollapsedDisabled()) {
            expandableArrow.setVisibility(View.INVISIBLE);
        } else {
            // force rotate arrow
            expandableArrow.setVisibility(View.VISIBLE);
            // 180 degrees marks expanded, matching the end angles of the click animation.
            expandableArrow.setRotation(item.isExpanded() ? 180f : 0f);
        }
    }

    /**
     * Handle expand/collapse animation when clicking on the description or arrow
     */
    private void loadAnimation(TextView desc, ImageView expandableArrow, ValueAnimator animator,
                               int maxHeight, boolean expanded) {
        // if it's running, cancel it
        if (animator != null) {
            animator.cancel();
        }

        if (maxHeight == -1) {
            // get text height, paddings get added here
            maxHeight = new StaticLayout(desc.getText().toString(), desc.getPaint(),
                    desc.getMeasuredWidth(), Layout.Alignment.ALIGN_NORMAL,
                    desc.getLineSpacingMultiplier(), desc.getLineSpacingExtra(), true).getHeight()
                    + desc.getPaddingTop() + desc.getPaddingBottom();
        }

        // Collapsing runs from maxHeight to 0, expanding from 0 to maxHeight.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(expanded ? maxHeight : 0,
                expanded ? 0 : maxHeight);

        valueAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            // update description height
            desc.getLayoutParams().height = value;
            desc.requestLayout();

            // rotate arrow
            float rotation = expanded ? 1 - animation.getAnimatedFraction() : animation.getAnimatedFraction();
            // Fraction 0..1 maps to 0..180 degrees, reversed when collapsing, e.g. fraction 0.25
            // while collapsing gives 135.
            rotation *= 180f;
            expandableArrow.setRotation(rotation);
        });
        valueAnimator.start();
    }

}
