/*
 * Shows a short preview of the station's chat inside a Preview container. prepareView looks up the
 * views, wires the input box and send button, and subscribes to comments and to the EULA bus. Each
 * comment list from ChatManager rebuilds the content area with ChatItemView rows for the last
 * count comments. Tapping the header opens the full ChatListView, and login prompts raised here go
 * through the PREVIEW bus events. clean unsubscribes and detaches the input listeners.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Main chat preview view.
 * View chat comments
 */
public class ChatPreview extends Preview {

    /**
     * Same 500-character cap as the list view's input box.
     */
    private static final int COMMENT_MAX_LENGTH = 500;
    public static String TYPENAME = "chat_preview";
    private Subscription subscription;

    private TextWatcher textWatcher;
    private Subscription chatEulaSubscription;

    /**
     * Number of comments shown by the last loadComments call that got past its early return.
     */
    private int minValue;
    private ViewGroup content;
    private SpinKitView loadingIndicator;
    ImageButton sendComment;
    EditText newComment;

    // basic attributes to describe this view
    private int count = getUIAttributeIntValue("count",2);
    /**
     * Always the station's chat topic; unlike ChatListView, there is no topicId attribute
     * override.
     */
    private String topicId = getStation().getChatTopic();

    /**
     * Init the Chat View data
     *
     * @param context         Context to be used
     * @param parent          Reference to parent UIComponent
     * @param fragmentManager Reference to parent FragmentManager, used for posting indeed
     * @param self            The UIObject associated with this UIComponent
     * @param metaSelf        The UIObject associated with the wrapping UIComponent
     */
    public ChatPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject self, UIObject metaSelf) {
        super(context, parent, fragmentManager, self, metaSelf);
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_chat_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.chat_preview_content;
    }

    @Override
    protected void prepareView(View v) {
        // The spinner is set up first because loadComments hides it.
        setupLoadingIndicator(v);
        content = (ViewGroup) v.findViewById(R.id.chat_preview_content);
        sendComment = (ImageButton) v.findViewById(R.id.send_comment);
        // The button and input use the preview's content text color; the hint uses that color with
        // opacity value 50.
        sendComment.setColorFilter(getContentTextColor());
        newComment = (EditText) v.findViewById(R.id.new_comment);
        newComment.setTextColor(getContentTextColor());
        newComment.setHintTextColor(Util.getColorWithOpacity(getContentTextColor(), 50));
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));

        // Subscribed after content and loadingIndicator are assigned, since loadComments uses
        // both.
        subscribeToComments(topicId);
        subscribeTOEulaEvents();
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is visible only while there is text.
                if(s.length() == 0){
                    sendComment.setVisibility(View.GONE);
                }else{
                    sendComment.setVisibility(View.VISIBLE);
                }
                if(s.length() > COMMENT_MAX_LENGTH){
                    // Calling setText fires this watcher again with exactly 500 characters, which
                    // stops the truncation. Example: 505 typed characters become the first 500.
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        newComment.addTextChangedListener(textWatcher);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = newComment.getText().toString();
                newComment.setText("");
                // Posts to the station topic, tagged with the PREVIEW screen; the box was cleared
                // just before, which also hides the send button.
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), topicId, comment, Event.ScreenEnum.PREVIEW);
            }
        });
    }

    private void loadComments(List<ChatComment> comments) {

        // An empty list or a count of 0 leaves the current content and spinner untouched.
        if (comments.size() == 0 || count == 0) {
            // nothing to do
            return;
        }

        Log.d(TAG, "loadComments");
        loadingIndicator.setVisibility(View.GONE);
        // The height is reset to wrap content so the area sizes itself to the rows added below.
        content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setVisibility(View.VISIBLE);
        // Rows are rebuilt from scratch on every delivery.
        content.removeAllViews();

        // show only the last comments, at most count of them
        minValue = Math.min(comments.size(), count);
        // Example: 7 comments with count 2 give minValue 2 and subList(5, 7), which is the last
        // two; 1 comment gives subList(0, 1).
        for (ChatComment comment : comments.subList(comments.size() - minValue, comments.size())) {
            addChatItem(comment);
        }

    }

    private void subscribeToComments(String topicId) {
        // Drops any earlier comment stream so only one callback updates the content.
        if(subscription != null){
            subscription.unsubscribe();
        }
        subscription = ChatManager.getInstance().subscribeForComments(topicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> chatComments) {
                Log.d(TAG, "comments size=" + chatComments.size());
                loadComments(chatComments);
            }
        });
    }

    private void subscribeTOEulaEvents() {
        if(chatEulaSubscription != null){
            chatEulaSubscription.unsubscribe();
        }
        // Only the PREVIEW event types are handled. OPEN_FROM_PREVIEW is retyped to
        // AGREE_FROM_PREVIEW on the same object before ChatWebView opens, and AGREE_FROM_PREVIEW
        // starts login with the listener the event carries.
        chatEulaSubscription = ChatEulaBus.getInstance().observe().subscribe(event -> {
            switch (event.getType()) {
                case OPEN_FROM_PREVIEW:
                    event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_PREVIEW);
                    openView(ChatWebView.createUIObject(parent, event));
                    break;
                case AGREE_FROM_PREVIEW:
                    FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                    break;
                default:
                    break;
            }

        }, throwable -> {
            Log.e(TAG, "Could not observe events on chat eula bus", throwable);
        });
    }

    private void addChatItem(ChatComment comment) {
        Log.d(TAG, "addChatItem");
        // A new ChatItemView is made for each comment; no rows are recycled.
        ChatItemView chatItem = new ChatItemView(getContext());
        chatItem.setChatItem(comment);
        content.addView(chatItem);
    }

    @Override
    protected void onHeaderClicked() {
        // A header tap opens the full list with this preview as its parent.
        openView(ChatListView.createUIObject(this));
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    @Override
    public void clean() {
        // The subscriptions are released and the input listeners detached, and each field is
        // nulled so repeated calls skip it.
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if(chatEulaSubscription != null){
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }

        if(sendComment != null) {
            sendComment.setOnClickListener(null);
            sendComment = null;
        }

        if(newComment != null){
            if(textWatcher != null){
                newComment.removeTextChangedListener(textWatcher);
                textWatcher = null;
            }
            newComment = null;
        }
    }

    /**
     * Same spinner setup as ChatListView: a CubeGrid tinted by loading_indicator_color, or by the
     * default color when that attribute is not set.
     */
    private void setupLoadingIndicator(View view) {
        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        UIAttribute colorAttribute = getUIAttribute("loading_indicator_color");
        CubeGrid mDrawable = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable((Drawable) mDrawable);
        if (colorAttribute != null) {
            loadingIndicator.getIndeterminateDrawable().setColor(colorAttribute.getColorValue());
        } else {
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
