/*
 * Turns NewsManager's refresh signals into Facebook article lists, with one shared stream per page
 * id. initialize(Context) must run before getInstance, which otherwise returns null; initialize
 * builds the service against the player API base URL. For each page, signals that target the page
 * or carry no id trigger a feed fetch on the io scheduler. The posts become FacebookArticles, and
 * the latest list is replayed to subscribers on the main thread.
 */
package com.fenvitor.player.library.managers.news.facebook;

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
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FacebookManager {

    private static final String TAG = "FacebookManager";

    private ANRetrofit<FacebookService> anRetrofit;
    private static FacebookManager instance;

    public static void initialize(Context context) {

        // Each call replaces the instance, so observables cached by an earlier instance are no
        // longer handed out.
        instance = new FacebookManager(context);
    }

    public static final FacebookManager getInstance() {

        return instance;
    }

    /**
     * Keyed by page id, so repeated getObservable calls for a page share one chain and one fetch
     * per signal.
     */
    private HashMap<String,Observable<List<Article>>> observableMap = new HashMap<>();

    private FacebookManager(Context context) {

        anRetrofit = new ANRetrofit.Builder<FacebookService>()
            .setService(FacebookService.class)
            .baseUrl(context.getString(R.string.an_player_api))
            .build();
    }

    public Observable<List<Article>> getObservable(String pageId){
        Observable<List<Article>> obs = observableMap.get(pageId);
        //reuse already instantiated observable

        if(obs == null){
            // The subject replays its last Source, so a newly connected chain immediately
            // evaluates the most recent signal.
            obs = NewsManager.getInstance()
                    .getNewsSubject()
                    .observeOn(Schedulers.io())
                    .flatMap(source ->{
                        if (refreshNews(source, pageId)) {
                            Log.d(TAG, "updating new posts for " + pageId);
                            return anRetrofit.getService().getPageFeed(pageId)
                                    .onErrorResumeNext(e -> {
                                        Log.e(TAG, "could not load posts for " + pageId, e);
                                        return Observable.empty();
                                    });
                        }
                        return Observable.empty();
                    })
                    .flatMap(posts -> {
                        List<Article> articles = new ArrayList<>();
                        // This Source carries the FACEBOOK type and the page id but no station id.
                        Source source = new Source();
                        source.setType(Source.SourceType.FACEBOOK);
                        source.setId(pageId);
                        // processing the list of Social objects from the server into a user-managable list of Articles
                        for(SocialPost post : posts) {
                            // Each post is converted in its own try block, so a malformed post is
                            // logged and skipped while the rest are still converted.
                            try {
                                FacebookArticle article = new FacebookArticle();
                                article.setId(post.getId());
                                article.setTitle(post.getName());
                                article.setMessage(post.getMessage());
                                article.setDescription(post.getDescription());
                                article.setImage(post.getImageURL());
                                article.setDate(post.getCreatedTime());
                                article.setLink(post.getLink());
                                article.setSource(source);
                                article.setWebsite("https://www.facebook.com/" + pageId + "/posts/"+post.getId().split("_")[1]); // composed facebook url "https://www.facebook.com/PAGE_ID/posts/POST_ID"

                                // The type is upper-cased with Locale.ROOT. A type with no
                                // matching ArticleType throws, and that post is dropped.
                                article.setType(FacebookArticle.ArticleType.valueOf(post.getType().toUpperCase(Locale.ROOT)));
                                article.setLikes(post.getLikeCount());
                                article.setShares(post.getShareCount());
                                article.setComments(post.getCommentCount());
                                article.setAlbumPhotos(post.getAlbumPhotos());

                                article.setStartDate(post.getStartTime());
                                article.setLocation(post.getLocation());
                                article.setEndDate(post.getEndTime());
                                article.setInterested(post.getInterestedEvent());
                                article.setAttending(post.getAttendingEvent());

                                articles.add(article);
                            } catch(Exception e) {
                                Log.e(TAG, "Could not process received post" + post, e);
                            }
                        }

                        Log.i(TAG, "Articles returned "+articles.size());
                        return Observable.just(articles);
                    })
                    .onErrorReturn(e -> {
                        Log.e(TAG, "onErrorReturn", e);
                        return new LinkedList<Article>();
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());

            observableMap.put(pageId,obs);
        }
        return obs;
    }

    /**
     * Refreshes on any signal with an empty id, such as a station reset, or on a FACEBOOK signal
     * whose id matches the page ignoring case. For example, a TWITTER source with id p does not
     * refresh page p.
     */
    private boolean refreshNews(Source source, String pageId) {
        return  TextUtils.isEmpty(source.getId()) ||
        (source.getId().equalsIgnoreCase(pageId) && source.getType() == Source.SourceType.FACEBOOK);
    }
}
