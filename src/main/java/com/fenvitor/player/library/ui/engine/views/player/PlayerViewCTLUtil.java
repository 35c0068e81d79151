/*
 * Manages the call-to-listen button and a one-time help dialog anchored to it. The constructor
 * subscribes to player entry events and to the station's phone number from CTLManager. A playback
 * ERROR on an entry with an id triggers the dialog once. If the player is open it shows at once;
 * otherwise a pending flag is set and "show_player" is posted, and onOpened shows it later. The
 * phone stream toggles the button: a non-empty number shows it and wires its click to
 * CTLManager.call, and an empty one hides it.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import rx.Subscription;
import rx.functions.Action1;

public class PlayerViewCTLUtil {
    private static final String TAG = "PlayerViewCTLUtil";

    private PlayerView playerView;
    /**
     * Set before the dialog is attempted, so there is at most one attempt per instance, even when
     * no phone is available.
     */
    private boolean ctlHelpShowed = false;
    private ImageView callToListenBtn;
    /**
     * Static, so a pending request is shared by all instances and read by whichever one calls
     * onOpened.
     */
    private static boolean showCTLHelpOnOpen = false;
    private Subscription subscription;
    private Subscription ctlSubscription = null;

    public PlayerViewCTLUtil(PlayerView playerView) {
        this.playerView = playerView;
        this.callToListenBtn = (ImageView) playerView.getView().findViewById(R.id.call_to_listen_button);

        subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                // Events without a state are ignored.
                if (event.getState() == null) {
                    return;
                }
                if (event.getState() == EntryEvent.State.ERROR &&
                        event.getEntry() != null && event.getEntry().getId() != null &&
                        !ctlHelpShowed) {
                    if (PlayerViewCTLUtil.this.playerView.isOpened()) {
                        showCTLHelpDialog();
                    } else {
                        showCTLHelpOnOpen = true;
                        GeneralActionBus.getInstance().post("show_player");
                    }
                }
            }
        });

        Station station = playerView.getStation();
        ctlSubscription = CTLManager.getInstance().getPhoneSubject(station.getId()).subscribe(phone -> {
            if (!StringUtil.isStringEmpty(phone)) {
                callToListenBtn.setVisibility(View.VISIBLE);
                callToListenBtn.setOnClickListener(view -> CTLManager.getInstance().call(PlayerViewCTLUtil.this.playerView.getContext(),
                        PlayerViewCTLUtil.this.playerView.getFragmentManager(), station, PlayerViewCTLUtil.this.playerView.getCurrentStream())
                );
            } else {
                // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                callToListenBtn.setVisibility(View.INVISIBLE);
            }
        }, throwable -> {
            Log.e(TAG, "Could not get phone for station" + station.getId(), throwable);
        });
    }

    /**
     * Synchronized with onOpened so both flags change together. The dialog's y is the button's
     * screen y minus the offset resource; a button at y 800 with a 60 px offset puts it at 740.
     * The x is the button's x unchanged.
     */
    private synchronized void showCTLHelpDialog() {
        ctlHelpShowed = true;
        showCTLHelpOnOpen = false;
        int[] ctlBtnLocation = new int[2];
        callToListenBtn.getLocationOnScreen(ctlBtnLocation);
        String phone = CTLManager.getInstance().getPhone(playerView.getStationId());
        if (StringUtil.isStringEmpty(phone)) {
            Log.d(TAG, "showCTLHelpDialog: No phone available for station: " + playerView.getStationId());
        } else {
            int ctlHelpOffset = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_ctl_help_offset);
            CTLHelpDialog ctlHelpDialog = CTLHelpDialog.newInstance(ctlBtnLocation[0], ctlBtnLocation[1] - ctlHelpOffset, playerView.getStationId(), phone);
            Util.showDialog(playerView.getFragmentManager(), ctlHelpDialog, "dialog");
        }
    }

    /**
     * Shows the dialog only if an error arrived while the player was closed.
     */
    public synchronized void onOpened() {
        if (showCTLHelpOnOpen) {
            showCTLHelpDialog();
        }
    }

    /**
     * Detaches the click listener first, because it reaches back into playerView, which is cleared
     * last.
     */
    public void clean() {
        if (callToListenBtn != null) {
            callToListenBtn.setOnClickListener(null);
        }
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (ctlSubscription != null) {
            ctlSubscription.unsubscribe();
            ctlSubscription = null;
        }
        playerView = null;
    }
}
