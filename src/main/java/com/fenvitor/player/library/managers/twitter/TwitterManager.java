/*
 * Builds, per Twitter user, an observable of that user's recent posts as Article lists. Each
 * news-subject emission whose source is blank or names this user triggers a timeline request, and
 * the returned posts become TwitterArticle objects. Each observable is cached in a map, so
 * repeated calls share one upstream and its last result. Request failures and stream errors both
 * turn into empty lists.
 */
package com.fenvitor.player.library.managers.twitter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TwitterManager {

    private static final String TAG = TwitterManager.class.getSimpleName();
    private static TwitterManager instance;

    private ANRetrofit<TwitterService> retrofit;
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private TwitterManager(Context context) {
        retrofit = new ANRetrofit.Builder()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(TwitterService.class)
                .build();
    }

    public static void initialize(Context context) {
        instance = new TwitterManager(context);
    }

    public static final TwitterManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String twitterUserName) {
        // The stripped name is what the request path, the source id and the status link use.
        final String twitterUser = twitterUserName.replaceAll("@","");
        Observable<List<Article>> observable = observableMap.get(twitterUserName);
        if (observable == null) {
            // replay(1) with refCount keeps the last list for new subscribers while any subscriber
            // remains; once all leave, the upstream is dropped and the next subscriber reconnects.
            observable = NewsManager.getInstance().getNewsSubject()
                    .subscribeOn(Schedulers.io())
                    .flatMap((source -> {
                        Log.d(TAG, "Received new source notification" + source);
                        // Notifications that do not match become an empty observable, so they emit
                        // nothing downstream.
                        if (refreshNews(source, twitterUserName)) {
                            Log.d(TAG, "updating new twitter posts for " + twitterUser);
                            return retrofit.getService().getUserTimeline(twitterUser)
                                    .onErrorReturn(e -> {
                                        Log.e(TAG, "onErrorReturn", e);
                                        return new LinkedList<SocialPost>();
                                    });
                        }
                        return Observable.<List<SocialPost>>empty();
                    }))
                    .flatMap((socialPosts -> {
                        List<Article> articles = new ArrayList<Article>();
                        // One Source object is shared by every article in the batch.
                        Source source = new Source();
                        source.setType(Source.SourceType.TWITTER);
                        source.setId(twitterUser);
                        for (SocialPost socialPost : socialPosts) {
                            TwitterArticle article = new TwitterArticle();
                            article.setId(socialPost.getId());
                            article.setDate(socialPost.getCreatedTime());
                            article.setText(socialPost.getMessage());
                            article.setImage(socialPost.getImageURL());
                            article.setSource(source);
                            // The link joins the stripped user name and the post id under the
                            // user's status path.
                            article.setWebsite("https://twitter.com/"+twitterUser+"/status/"+article.getId());
                            articles.add(article);
                        }
                        return Observable.just(articles);
                    }))
                    .onErrorReturn(e -> {
                        Log.e(TAG,"onErrorReturn",e);
                        // always return an empty list on error
                        return new LinkedList<Article>();
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(twitterUserName, observable);
        }
        return observable;
    }

    /**
     * Errors are only printed; the caller must unsubscribe the returned Subscription to release
     * the shared upstream.
     */
    public Subscription subscribe(String twitterUserName, Action1<List<Article>> onNext) {
        return getObservable(twitterUserName)
                .subscribe(onNext, (e) -> e.printStackTrace());
    }

    /**
     * True for any source with an empty id, or for a TWITTER source whose id matches the name as
     * passed, ignoring case.
     */
    private boolean refreshNews(Source src, String twitterUserName) {
        return TextUtils.isEmpty(src.getId()) ||
                (src.getId().equalsIgnoreCase(twitterUserName) && src.getType() == Source.SourceType.TWITTER);
    }

}
