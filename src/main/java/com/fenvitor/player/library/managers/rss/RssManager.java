/*
 * Turns RSS feeds, fetched through the player API, into lists of `Article` for the news screens.
 * For each feed URL it builds one shared Observable, caches it in a map and returns it on every
 * later request for that URL. Each emission of the NewsManager news subject that selects this
 * feed, or selects no source at all, triggers a fetch. The fetched posts are mapped to
 * `RssArticle` objects, and the last list is replayed to new subscribers on the main thread.
 */
package com.fenvitor.player.library.managers.rss;

import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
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

public class RssManager {
    private static final String TAG = RssManager.class.getSimpleName();
    /**
     * The singleton is created eagerly when the class loads, so the StringsManager must already be
     * able to resolve `an_player_api` at that point.
     */
    private static RssManager instance = new RssManager();
    /**
     * Caches one stream per feed URL, so every subscriber to the same URL shares a single upstream
     * chain and its replayed result.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();
    private ANRetrofit<RssService> anRetrofit;

    private RssManager() {
        this.anRetrofit = new ANRetrofit.Builder<RssService>()
                .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
                .setService(RssService.class)
                .build();
    }

    public static final RssManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String rssUrl) {

        Observable<List<Article>> observable = observableMap.get(rssUrl);

        if (observable == null) {
            observable = NewsManager.getInstance().getNewsSubject().subscribeOn(Schedulers.io()).flatMap(newsSource -> {
                // A news emission triggers a fetch only when `refreshNews` accepts it, and
                // otherwise contributes nothing to this feed's stream.
                if (refreshNews(newsSource, rssUrl)) {
                    Log.d(TAG, "updating posts for rssUrl: " + rssUrl);
                    // A failed fetch is logged and replaced by an empty Observable, so one network
                    // error skips that refresh without ending the stream.
                    return anRetrofit.getService().listPosts(rssUrl).onErrorResumeNext(throwable -> {
                        Log.e(TAG, "listPosts failed for rssUrl: " + rssUrl, throwable);
                        return Observable.empty();
                    });
                } else {
                    return Observable.empty();
                }
            }).flatMap(posts -> {
                List<Article> articles = new ArrayList<>();
                // A single `Source` instance, typed RSS with the feed URL as its id, is shared by
                // every article from this fetch.
                Source source = new Source();
                source.setType(Source.SourceType.RSS);
                source.setId(rssUrl);
                for (SocialPost post : posts) {
                    RssArticle rssArticle = new RssArticle();
                    rssArticle.setSource(source);
                    rssArticle.setTitle(post.getName());
                    rssArticle.setId(post.getId());
                    rssArticle.setDescription(post.getDescription());
                    rssArticle.setImage(post.getImageURL());
                    rssArticle.setDate(post.getCreatedTime());
                    rssArticle.setSource(source);
                    rssArticle.setWebsite(post.getLink());
                    rssArticle.setYoutube(post.getYouTubeId());
                    articles.add(rssArticle);
                }
                return Observable.just(articles);
            }).onErrorReturn(throwable -> {
                Log.e(TAG, "onErrorReturn", throwable);
                return new LinkedList<>();
            }).replay(1).refCount().onBackpressureLatest().observeOn(AndroidSchedulers.mainThread());
            observableMap.put(rssUrl, observable);
        }

        return observable;
    }

    public Subscription subscribe(String rssUrl, Action1<List<Article>> action) {
        // Stream errors are only printed here, and the returned Subscription must be unsubscribed
        // to release the shared stream.
        return getObservable(rssUrl).subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private boolean refreshNews(Source source, String rssUrl) {
        return TextUtils.isEmpty(source.getId()) ||
                (source.getId().equalsIgnoreCase(rssUrl) && source.getType() == Source.SourceType.RSS);
    }
}
