/*
 * Keeps chat topics and comment lists per topic id and delivers them to UI subscribers through
 * cached Rx streams. Each topic gets one ReplaySubject holding the latest comment list, a
 * main-thread observable wrapping it, and a subscriber count. The first subscriber triggers a
 * push-topic subscription and a server load, and the last unsubscribe drops the push subscription.
 * Comments arriving by push or posted locally are merged into the subject's current list. A
 * scheduled action reloads every known topic at REFRESH_INTERVAL, but only for topics that
 * currently have observers.
 */
package com.fenvitor.player.library.managers.chat;

import android.app.Application;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.scheduler.ActionScheduler;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.ChatTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Chat comments manager
 */
public class ChatManager {

    private static final String TAG = ChatManager.class.getSimpleName();
    private static final int REFRESH_INTERVAL = 300000;

    private static ChatManager instance;

    private ANRetrofit<ChatService> anRetrofit;
    /**
     * Per-topic cache of replayed topic requests; an entry is removed when its request fails so
     * the next call retries.
     */
    private Map<String,Observable<ChatTopic>> topicObservables = new HashMap<>();

    private HashMap<String, ReplaySubject<List<ChatComment>>> commentsSubjectMap = new HashMap<>();
    private HashMap<String, Observable<List<ChatComment>>> commentsObservableMap = new HashMap<>();
    /**
     * Live subscriber count per topic, kept in step with the doOnUnsubscribe hook in
     * getCommentsSubject.
     */
    private HashMap<String,Integer> commentsSubscribersMap = new HashMap<>();

    private ChatManager(Application application) {
        anRetrofit = new ANRetrofit.Builder<ChatService>()
                .baseUrl(application.getString(R.string.an_player_api))
                .setService(ChatService.class)
                .build();
        // Reloads comments for every topic ever seen; loadFromServer itself skips topics without
        // observers.
        String actionId = ActionScheduler.getInstance().register(new Action0() {
            @Override
            public void call() {
                for (String topicId : commentsSubjectMap.keySet()) {
                    loadFromServer(topicId);
                }
            }
        }, REFRESH_INTERVAL);
        Log.d(TAG, "actionId=" + actionId);
    }

    public static ChatManager getInstance() {
        return instance;
    }

    public static void initialize(final Application application) {
        instance = new ChatManager(application);
    }


    /**
     * The comment is shown locally as pending before the request goes out. HTTP 422 maps to the
     * blocked-word message, 423 to the blocked-user message, and any other failure to the generic
     * delivery error. The listener may be null.
     */
    public void postTopicComment(final String topicId, final ChatComment comment, final PostChatCommentListener listener) {
        postComment(topicId, comment, new Action1<ChatComment>() {
            @Override
            public void call(ChatComment chatComment) {
                if (listener != null) {
                    listener.onSuccess(chatComment);
                }
            }
        }, e -> {
            Log.e(TAG, "error post comment: " + comment.getComment(), e);
            int message = R.string.an_report_delivery_error;
            if (e instanceof HttpException) {
                switch (((HttpException) e).code()) {
                    case 422:
                        message = R.string.an_word_blocked;
                        break;
                    case 423:
                        message = R.string.an_user_blocked;
                        break;
                }
            }

            if (listener != null) {
                listener.onFailure(StringsManager.getInstance().getString(message));
            }
        });
    }

    /**
     * On an HTTP error, the response body is parsed as JSON and appended to the generic message.
     * If reading or parsing fails, only the base message is passed on.
     */
    public void reportComment(Long commentId, String reason, String profileCode, final ReportCommentListener listener) {
        reportComment(commentId, reason, profileCode, aVoid -> {
            if (listener != null) {
                listener.onSuccess();
            }
        }, e -> {
            Log.e(TAG, "error post report comment for commendId: " + commentId + ", reason: " + reason, e);
            String message = StringsManager.getInstance().getString(R.string.an_report_delivery_error);
            if (e instanceof HttpException) {

                HttpException httpEx = (HttpException) e;
                try {
                    JSONObject obj = new JSONObject(new String(httpEx.response().errorBody().bytes()));
                    message += " " + obj.toString();
                } catch (Exception e1) {
                    Log.e(TAG, "could not handle server response:", e1);
                }

            }

            if (listener != null) {
                listener.onFailure(message);
            }
        });
    }

    /**
     * replay(1).autoConnect makes the first subscriber send the request and later subscribers
     * receive the cached topic. Results are delivered on the computation thread, not the main
     * thread.
     */
    public Observable<ChatTopic> getChatTopicObservable(String topicId) {
        Observable<ChatTopic> observable = topicObservables.get(topicId);
        if (observable == null) {
            observable = anRetrofit.getService().getChatTopic(topicId)
                    .doOnNext(new Action1<ChatTopic>() {
                        @Override
                        public void call(ChatTopic chatTopic) {
                        }
                    })
                    .doOnError(throwable -> topicObservables.remove(topicId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .replay(1).autoConnect();
            topicObservables.put(topicId, observable);
        }
        return observable;
    }

    /**
     * Errors are only printed, so onNext is the caller's only signal.
     */
    public Subscription subscribeToChatTopic(final String topicId, Action1<ChatTopic> onNext) {
        return getChatTopicObservable(topicId).subscribe(onNext,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Lazily creates the subject for a topic together with its zero count and its wrapped
     * observable; all three maps are filled together, so subscribeForComments can rely on
     * commentsObservableMap holding an entry. The subject keeps only the latest list, so a new
     * subscriber receives just the current comments.
     */
    private ReplaySubject<List<ChatComment>> getCommentsSubject(final String topicId) {
        ReplaySubject<List<ChatComment>> replaySubject = commentsSubjectMap.get(topicId);
        if (replaySubject == null) {
            replaySubject = ReplaySubject.createWithSize(1);
            commentsSubjectMap.put(topicId, replaySubject);
            commentsSubscribersMap.put(topicId,0);

            Observable<List<ChatComment>> observable = replaySubject.doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    Log.d(TAG, "unsubscribe " + topicId);
                    // The count is decremented on each unsubscribe, and at zero the push
                    // subscription for the topic is released.
                    updateCommentSubscribersCount(topicId, -1);
                    if (commentsSubscribersMap.get(topicId) == 0) {
                        Log.d(TAG,"no more subscribers for "+topicId);
                        // unsubscribe from the topic
                        TopicsManager.getInstance().unsubscribe(topicId,null);
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread());
            commentsObservableMap.put(topicId,observable);
        }
        return replaySubject;
    }

    /**
     * Unboxes the stored count, so it relies on getCommentsSubject having put the initial 0 for
     * the topic first.
     */
    private synchronized void updateCommentSubscribersCount(String topicId, int delta) {
        commentsSubscribersMap.put(topicId,commentsSubscribersMap.get(topicId)+delta);
    }

    /**
     * Only fetches when the subject has observers. The result is pushed into the subject on the
     * computation thread, and subscribers receive it on the main thread through the wrapped
     * observable.
     */
    private void loadFromServer(final String topicId) {
        Log.d(TAG,"load comments from the server for "+topicId);
        final ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        if (subject.hasObservers()) {
            anRetrofit.getService().getComments(topicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<List<ChatComment>>() {
                        @Override
                        public void call(List<ChatComment> comments) {
                            subject.onNext(comments);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "error getting comments for topic-" + topicId, throwable);
                        }
                    });
        } else {
            Log.d(TAG,"no observer for "+topicId);
        }
    }

    /**
     * isFirst is read before subscribing, so only a caller joining a topic with no current
     * observers starts the push subscription and the initial server load. Errors are swallowed by
     * the empty error action.
     */
    public synchronized Subscription subscribeForComments(final String topicId, Action1<List<ChatComment>> onNext) {
        boolean isFirst = !getCommentsSubject(topicId).hasObservers();
        final Observable<List<ChatComment>> observable = commentsObservableMap.get(topicId);

        updateCommentSubscribersCount(topicId,1);
        Subscription subscription = observable.subscribe(onNext,
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        if (isFirst) {
            // subscribe to the topic
            TopicsManager.getInstance().subscribe(topicId, new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    Log.d(TAG,"subscribe to "+topicId+" "+aBoolean);
                }
            });
            loadFromServer(topicId);
        }
        return subscription;
    }

    /**
     * Entry point for incoming comments. If the manager was never initialized, the topic's push
     * subscription is released instead.
     */
    public static void addChatComment(String topicId, ChatComment comment) {
        if (instance != null) {
            instance.addComment(topicId, comment);
        } else {
            // unsubscribe from the topic
            TopicsManager.getInstance().unsubscribe(topicId,null);
        }
    }

    /**
     * Copies the subject's list instead of mutating it, because earlier subscribers may still hold
     * the previous list. A comment with a non-zero id is treated as a server copy and replaces any
     * pending local copy (id 0) from the same user with the same text. Example: with [A(5), P(0,
     * u, "hi")], adding C(9, u, "hi") gives [A, C].
     */
    private synchronized void addComment(final String topicId, final ChatComment comment) {
        Log.d(TAG,"addChatComment "+topicId+" "+comment.getId());

        ReplaySubject<List<ChatComment>> subject = getCommentsSubject(topicId);
        if (!subject.hasObservers()) {
            // unsubscribe from the topic
            TopicsManager.getInstance().unsubscribe(topicId,null);
        } else {
            List<ChatComment> comments;
            if (subject.hasAnyValue()) {
                comments = new ArrayList<ChatComment>(subject.getValue());
                if (comment.getId()!=0) {
                    // remove matching comment
                    for (Iterator<ChatComment> it = comments.iterator();it.hasNext();) {
                        ChatComment c = it.next();
                        if (c.getId() == 0 && c.getUser().getCode().equals(comment.getUser().getCode()) && c.getComment().equals(comment.getComment())) {
                            // remove the matching comment
                            it.remove();
                        }
                    }
                }
                comments.add(comment);
            } else {
                // Immutable, but the next call copies it into an ArrayList before changing it.
                comments = Collections.singletonList(comment);
            }
            subject.onNext(comments);
        }
    }

    /**
     * Id 0 marks the comment as pending so subscribers can show its delivery state. The server's
     * reply goes only to onSuccess; the list entry is replaced when a confirmed copy with a
     * non-zero id reaches addComment.
     */
    private void postComment(final String topicId, final ChatComment comment, Action1<ChatComment> onSuccess, Action1<Throwable> onError) {
        // add the new comment to the local list and update the state in subscribers to reflect the delivery state
        comment.setId(0L);
        addComment(topicId, comment);
        anRetrofit.getService().postComment(topicId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Sets -1 on the same object that sits in the subject's list, and
                        // re-emitting the current value makes subscribers redraw it as failed.
                        comment.setId(-1L);
                        // notify of the updated state
                        getCommentsSubject(topicId).onNext(getCommentsSubject(topicId).getValue());
                    }
                })
                .subscribe(onSuccess, onError);
    }

    private void reportComment(Long commentId, String reason, String profileCode, Action1<Void> onSuccess, Action1<Throwable> onError) {
        anRetrofit.getService().reportComment(commentId, reason, profileCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    public interface PostChatCommentListener {
        void onSuccess(ChatComment comment);
        void onFailure(String reason);
    }

    public interface ReportCommentListener {
        void onSuccess();
        void onFailure(String reason);
    }
}
