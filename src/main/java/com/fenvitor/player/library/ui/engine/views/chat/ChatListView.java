/*
 * Builds the full-screen chat list. generateView inflates the layout, wires the comment box and
 * send button, and sets up a bottom-anchored RecyclerView backed by a ChatListViewAdapter. It then
 * sends a view event and starts both the comment subscription and the EULA bus subscription. Each
 * comment list delivered by ChatManager replaces the adapter contents, hides the spinner and
 * scrolls to the last row. The log in / log out label from getActionView is refreshed whenever the
 * login state observable emits or a login or logout finishes, and clean releases the stored
 * subscriptions. The topic used for both reading and posting is fixed once in the constructor.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.facebook.FacebookManagerChat;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.Event;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Main chat view (full list chat view)
 * View chat comments and posts comments
 */
public class ChatListView extends UIComponent {

    /**
     * Type key returned by getTYPENAME and used by createUIObject to build UIObjects for this
     * component.
     */
    public static final String TYPENAME = "chat_list";
    /**
     * Upper bound on characters in the input box; longer text is cut to this length as it changes,
     * so a posted comment holds at most 500 characters.
     */
    private static final int COMMENT_MAX_LENGTH = 500;

    RecyclerView recyclerView;
    SpinKitView loadingIndicator;
    TextView logInOutText;
    /**
     * Topic that comments are read from and posted to, so both always use the same topic; it is
     * set once in the constructor.
     */
    String stationTopicId = null;
    /**
     * Created in generateView and null until then, which is why updateActionView checks it before
     * refreshing.
     */
    ChatListViewAdapter adapter = null;

    /**
     * Comment stream from ChatManager, started in loadContent and unsubscribed in clean.
     */
    private Subscription subscription;
    private Subscription tickSubscription;

    /**
     * Listener on the EULA bus; subscribeTOEulaEvents replaces it and clean releases it.
     */
    private Subscription chatEulaSubscription;

    /**
     * Field initialisers run after the superclass constructor returns, so UI attributes can be
     * read here; an empty value hides the header.
     */
    private String titleLabel = getUIAttributeStringValue("titleLabel",null);
    /**
     * Optional override for the chat topic; see stationTopicId.
     */
    private String topicId = getUIAttributeStringValue("topicId",null);

    /**
     * Init the Chat View data
     *
     * @param activity        Context to be used
     * @param parent          Reference to parent UIComponent
     * @param fragmentManager Reference to parent FragmentManager, used for posting indeed
     * @param self            The UIObject associated with this UIComponent
     * @param metaSelf        The UIObject associated with the wrapping UIComponent
     */
    public ChatListView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject self, UIObject metaSelf) {
        super(activity, parent, fragmentManager, self, metaSelf);
        // Example: a topicId attribute that is null or "" falls back to
        // getStation().getChatTopic(), while any non-empty value is used as is.
        stationTopicId = TextUtils.isEmpty(topicId) ? getStation().getChatTopic() : topicId;
    }

    /**
     * Create a UIObject based on this type of UIComponent
     *
     * @param parent update the reference of the parent component
     * @return UIObject
     */
    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_chat_list_view, null);
        setupLoadingIndicator(view);
        showHeader(view);

        //make this a separate view.
        final ImageButton sendComment = (ImageButton) view.findViewById(R.id.send_comment);
        final EditText newComment = (EditText) view.findViewById(R.id.new_comment);
        // Tints the send icon with the input's default text color so the two match.
        sendComment.setColorFilter(newComment.getTextColors().getDefaultColor());
        newComment.setHint(StringsManager.getInstance().getString(R.string.an_type_message));
        newComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is visible only while the box holds text, so it cannot be tapped
                // with an empty comment.
                if (s.length() == 0) {
                    sendComment.setVisibility(View.GONE);
                } else {
                    sendComment.setVisibility(View.VISIBLE);
                }

                if (s.length() > COMMENT_MAX_LENGTH) {
                    // Calling setText fires this callback again, and the second pass sees exactly
                    // 500 characters and stops. Example: pasting 520 characters keeps the first
                    // 500.
                    newComment.setText(s.toString().substring(0, COMMENT_MAX_LENGTH));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = newComment.getText().toString();
                // The text is captured before the box is cleared; clearing also hides the send
                // button through the watcher.
                newComment.setText("");
                // Posts to stationTopicId, tagged with the LIST screen.
                FacebookManagerChat.getInstance().postTopicComment(getContext(), getFragmentManager(), getStation(), stationTopicId, comment, Event.ScreenEnum.LIST);
            }
        });

        // setup the recyclerView
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short list anchored at the bottom, next to the input box.
        llm.setStackFromEnd(true);
        adapter = new ChatListViewAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.chat_list_content);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //Send a view event with the chat list screen name.
        FacebookManagerChat.getInstance().sendViewEvent(stationTopicId, getStation(), Event.NameEnum.CHAT_LIST);

        // Load data
        loadContent();
        subscribeTOEulaEvents();
        // Both an emission and an error refresh the action label, so it shows the current state
        // after a failure too.
        FacebookManagerChat.getInstance().getLoginStateObservable().subscribe(
                loggedIn -> updateActionView(),
                error -> updateActionView());

        return view;

    }

    @Override
    public String getTitle() {
        // Falls back to the localized chat title when no "title" attribute is set.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_chat_title));
    }

    @Override
    public void clean() {
        // Runs the parent's cleanup first; each subscription is then unsubscribed and nulled, so a
        // second call to clean skips it.
        super.clean();

        // if we have a subscription then unsubscribe
        //todo: move the unsubscription logic into chatManager
        if (tickSubscription != null) {
            tickSubscription.unsubscribe();
            tickSubscription = null;
        }

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (chatEulaSubscription != null) {
            chatEulaSubscription.unsubscribe();
            chatEulaSubscription = null;
        }
    }

    /**
     * Shows a CubeGrid spinner tinted with the loading_indicator_color attribute if it is set,
     * otherwise with the library's default color. The spinner stays visible until the first
     * comment list arrives.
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
    public View getActionView(int textColor) {
        // The action view is inflated separately from the main view, so logInOutText stays null
        // until this runs; updateActionView then sets its text and click action.
        View view = getLayoutInflater().inflate(R.layout.an_chat_list_view_actions, null, false);
        logInOutText = (TextView) view.findViewById(R.id.button);
        logInOutText.setTextColor(textColor);
        updateActionView();

        return view;
    }

    /**
     * Replaces any earlier subscription so that only one listener is live. A login tap from this
     * screen emits OPEN_FROM_LIST, which is retyped to AGREE_FROM_LIST and handed to a
     * ChatWebView; an AGREE_FROM_LIST event then starts login with the listener it carries.
     */
    private void subscribeTOEulaEvents() {
        if(chatEulaSubscription != null){
            chatEulaSubscription.unsubscribe();
        }
        chatEulaSubscription = ChatEulaBus.getInstance().observe().subscribe(event -> {
            switch (event.getType()) {
                case OPEN_FROM_LIST:
                    // The type is changed on the same event object that ChatWebView receives.
                    event.setType(ChatEulaBus.ChatEulaEvent.Type.AGREE_FROM_LIST);
                    openView(ChatWebView.createUIObject(parent, event));
                    break;
                case AGREE_FROM_LIST:
                    FacebookManagerChat.getInstance().loginWithListener(getContext(), getFragmentManager(), event.getListener());
                    break;
                // The PREVIEW event types are ignored here; ChatPreview handles them.
                default:
                    break;
            }

        }, throwable -> {
            Log.e(TAG, "Could not observe events on chat eula bus", throwable);
        });
    }

    /**
     * Synchronized on this view, and returns early until getActionView has created the label. The
     * label toggles between log out and log in, and each click action calls back here so the text
     * follows the new state.
     */
    private synchronized void updateActionView() {
        if (logInOutText == null) {
            return;
        }
        if(FacebookManagerChat.getInstance().isLoggedIn()) {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_log_out));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FacebookManagerChat.getInstance().logout();
                    updateActionView();
                }
            });
        } else {
            logInOutText.setText(StringsManager.getInstance().getString(R.string.an_login));
            logInOutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OPEN_FROM_LIST is passed so that the EULA step, if one is raised, is picked
                    // up by this view's bus subscription and not by the preview's.
                    FacebookManagerChat.getInstance().chatLogin(getContext(), getFragmentManager(), ChatEulaBus.ChatEulaEvent.Type.OPEN_FROM_LIST, new FacebookManagerChat.ChatLoginListener() {
                        @Override
                        public void onSuccess() {
                            updateActionView();
                        }

                        @Override
                        public void onSuccessFirst() {
                            updateActionView();
                        }
                    });
                }
            });
        }

        // Redraws the list after a login change. The null check is needed because the action view
        // can exist before generateView creates the adapter.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void showHeader(View view) {
        TextView textView = (TextView)view.findViewById(R.id.headerTitle);
        // The header is hidden when titleLabel is null or empty.
        if (TextUtils.isEmpty(titleLabel)) {
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText(titleLabel);
        }
    }

    // start loading and displaying content
    private synchronized void loadContent() {
        // Each emitted list replaces the adapter contents wholesale, and the report listener is
        // set again each time.
        Log.i(TAG, "Load content is called...");

        // start the chat loading callback
        subscription = ChatManager.getInstance().subscribeForComments(stationTopicId, new Action1<List<ChatComment>>() {
            @Override
            public void call(List<ChatComment> chatComments) {
                // The first delivery swaps the spinner for the list.
                loadingIndicator.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setComments(chatComments);
                // Tapping a comment opens the report dialog; the chosen reason is posted against
                // that comment, tagged with the LIST screen.
                adapter.setListener((item) -> {
                    ChatReportCommentDialog dialog = new ChatReportCommentDialog();
                    dialog.setListener(new ChatReportCommentDialog.ChatCommentListener() {
                        @Override
                        public void onSelected(String reason) {
                            FacebookManagerChat.getInstance().postReportComment(getContext(), getFragmentManager(), getStation(), stationTopicId, item, reason, Event.ScreenEnum.LIST);
                        }
                    });
                    dialog.show(getFragmentManager(), "dialog");
                });
                // The scroll is delayed 200 ms so it runs after the new items are laid out, and it
                // targets the last row.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }, 200);
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
