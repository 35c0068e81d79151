/*
 * Displays one chat message as a card showing the author's name, the text, an avatar, and a status
 * or relative time. The constructor inflates the layout and looks up the views, and setChatItem
 * then binds a message. The card sits beside the right-hand avatar when the message's user code
 * matches the current chat profile of a logged-in user, and beside the left-hand avatar otherwise.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.ChatComment;

public class ChatItemView extends RelativeLayout {

    private TextView momentsAgo;
    private TextView username;
    private TextView comment;
    private ImageView userProfile;
    private ImageView myUserProfile;

    private CardView cardView;

    public ChatItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.an_chat_list_item, this);
        momentsAgo = (TextView) findViewById(R.id.moments_ago);
        username = (TextView) findViewById(R.id.username);
        comment = (TextView) findViewById(R.id.comment);
        userProfile = (ImageView) findViewById(R.id.profile_image);
        myUserProfile = (ImageView) findViewById(R.id.my_profile_image);
        cardView = (CardView) findViewById(R.id.chat_textbox);
    }

    public void setChatItem(ChatComment item) {
        // Id 0 marks a message that is still being sent and -1 one that failed; any other id shows
        // the time elapsed since the message date.
        if (item.getId() == 0)
            momentsAgo.setText(StringsManager.getInstance().getString(R.string.an_sending));
        else if (item.getId() == -1)
            momentsAgo.setText(StringsManager.getInstance().getString(R.string.an_error));
        else
            momentsAgo.setText(DateUtil.getTimeAgo(item.getDate()));
        username.setText(item.getUser().getName());
        comment.setText(item.getComment());
        // Both avatars load the same image; only the visibility set below decides which one is
        // shown.
        GlideManager.getGlide(userProfile.getContext(), item.getUser().getAvatar()).circleCrop().into(userProfile);
        GlideManager.getGlide(myUserProfile.getContext(), item.getUser().getAvatar()).circleCrop().into(myUserProfile);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        if (FacebookManagerChat.getInstance().isLoggedIn() && FacebookManagerChat.getInstance().getCurrentChatProfileId() != null) {
            // For the user's own message, RIGHT_OF is cleared with anchor 0 before LEFT_OF is set.
            // This matters because setChatItem can be called again on the same view, which may
            // still carry the rule from a previous message.
            if (FacebookManagerChat.getInstance().getCurrentChatProfileId().equals(item.getUser().getCode())) {
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.my_profile_image);
                cardView.setLayoutParams(lp);
                userProfile.setVisibility(GONE);
                myUserProfile.setVisibility(VISIBLE);
            }
            else {
                setViewNotLogged(lp);
            }
        }
        else {
            setViewNotLogged(lp);
        }
    }

    private void setViewNotLogged(final RelativeLayout.LayoutParams lp) {
        // Mirror of the own-message case: LEFT_OF is cleared and the card is anchored to the right
        // of the left avatar, so a view rebound from an own message is reset.
        lp.addRule(RelativeLayout.LEFT_OF, 0);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.profile_image);
        cardView.setLayoutParams(lp);
        myUserProfile.setVisibility(GONE);
        userProfile.setVisibility(VISIBLE);
    }
}
