/*
 * Restyles the stream row for a live stream and moves the live icon's right margin to match
 * premium state. After the parent binding, the row background and the play button take the
 * call-to-action color, and the name's text color is chosen to contrast with it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.Color;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.ColorUtil;

class StreamLiveItemHolder extends StreamItemHolder {
    private TextView itemName;
    private ImageView liveIcon;
    private PlayButton playBtn;

    private ProgramChannelViewParams programChannelViewParams;

    StreamLiveItemHolder(ProgramChannelViewParams programChannelViewParams, View itemView) {
        super(programChannelViewParams, itemView);
        this.programChannelViewParams = programChannelViewParams;
        playBtn = (PlayButton) itemView.findViewById(R.id.play_btn);
        itemName = (TextView) itemView.findViewById(R.id.item_name);
        liveIcon = (ImageView) itemView.findViewById(R.id.live_icon);
    }

    @Override
    void bind(StreamItem item) {
        super.bind(item);

        itemView.setBackgroundColor(programChannelViewParams.getCtaBackgroundColor());
        // White text on a dark CTA color, black text otherwise.
        itemName.setTextColor(ColorUtil.isColorDark(programChannelViewParams.getCtaBackgroundColor()) ? Color.WHITE : Color.BLACK);
        playBtn.setColor(programChannelViewParams.getCtaBackgroundColor());
    }


    @Override
    void onPremiumPurchase() {
        super.onPremiumPurchase();

        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) liveIcon.getLayoutParams();
        // Once premium is purchased, all margins on the live icon are cleared.
        iconLayoutParams.setMargins(0, 0, 0, 0);
    }

    @Override
    void onPremiumNotPurchased() {
        super.onPremiumNotPurchased();

        ConstraintLayout.LayoutParams iconLayoutParams = (ConstraintLayout.LayoutParams) liveIcon.getLayoutParams();
        // Without premium, the live icon gets a right margin of an_padding_margin_menu, cut to
        // whole pixels.
        int right = (int) itemView.getResources().getDimension(R.dimen.an_padding_margin_menu);
        int bottom = 0;
        iconLayoutParams.setMargins(0, 0, right, bottom);

    }
}
