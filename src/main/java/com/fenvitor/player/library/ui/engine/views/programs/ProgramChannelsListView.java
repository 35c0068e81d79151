/*
 * Lists the station's program channels by name and opens a ProgramStreamsView for a channel when
 * its row is tapped. loadContent subscribes to the station's channels and hands each delivered
 * list to TextListView through onContentLoaded. customizeEntry then fills each row with the
 * channel name and its click handler.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.TextListView;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;

import rx.functions.Action1;

/**
 * Displays a text list of the station's program channels
 *
 */
public class ProgramChannelsListView extends TextListView {

    public static final String TYPENAME = "program_channels_list";

    public ProgramChannelsListView(AppCompatActivity context, UIComponent parentComponent, FragmentManager fragmentManager,
                                   UIObject definition, UIObject currentState) {
        super(context, parentComponent, fragmentManager, definition, currentState);
    }

    @Override
    public void loadContent() {
        ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                onContentLoaded(channels);
            }
        });
    }

    /**
     * Entries are cast to Channel, so they must be the channels delivered by loadContent; any
     * other type throws ClassCastException. The channel is held in a final local so the click
     * listener can capture it.
     */
    @Override protected void customizeEntry(TextView entryView, Object entry) {
        final Channel channel = (Channel) entry;
        entryView.setText(channel.getName());

        entryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openView(ProgramStreamsView.createUIObjectForChannel(ProgramChannelsListView.this, channel.getId()));
            }
        });
    }

    @Override public String getTYPENAME() {
        return TYPENAME;
    }

}
