package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;

public class SmartNewsViewFragment extends Fragment {

    private static final String TAG = SmartNewsViewFragment.class.getSimpleName();

    private static final String KEY_ARTICLE = "article";
    private static final String KEY_COLOR = "color";

    private WebView webView;
    private SpinKitView loadingIndicator;
    private FrameLayout frameLayout;
    private NewsArticle article;


    /**
     * Arguments are used so the fragment can be recreated by the pager's FragmentManager; the
     * color key is written only when a color is given.
     */
    public static SmartNewsViewFragment newInstance(NewsArticle article, Integer textColor) {
        SmartNewsViewFragment f = new SmartNewsViewFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_ARTICLE, article);
        if (textColor != null) args.putInt(KEY_COLOR, textColor);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.an_news_view_fragment, container, false);

        // The article is serialized into the arguments by newInstance, so it must be present
        // before the HTML can be loaded below.
        article = (NewsArticle) getArguments().getSerializable(KEY_ARTICLE);

        frameLayout = (FrameLayout) view.findViewById(R.id.news_fragment_content);

        // Built with the application context, so the WebView does not hold the hosting activity.
        webView = new WebView(getActivity().getApplicationContext());
        frameLayout.addView(webView, (ViewGroup.LayoutParams.MATCH_PARENT), (ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setMinimumHeight(100);
        webView.setMinimumWidth(100);

        webView.setVisibility(View.VISIBLE);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the console message as handled after logging it here.
                return true;
            }
        });

        webView.setWebViewClient(
                new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        Log.d(TAG, "ovverideUrl " + url);


                        // Every branch returns true, so the WebView itself never navigates away
                        // from the article HTML.
                        if (url.equals("an://prev_article")) {

                            SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                            return true;
                        }

                        if (url.equals("an://next_article")) {

                            SmartNewsBrowserBus.getInstance().post(
                                    new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));

                            return true;
                        }

                        if (url.equals("an://open_article")) {
                            SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                            return true;
                        }

                        if (url.startsWith("an://stream/")) {
                            String station = url.substring(12);

                            Stream stream = ChannelsManager.getInstance().getStream(station);

                            if (stream != null) {

                                EntryEvent le = PlayerManager.getInstance().getLastEvent();

                                // Toggles playback: pauses if the player's last event is STARTED
                                // for this same stream, otherwise starts it.
                                if (le != null && le.getEntry() != null && (le.getEntry().getId() == stream.getId()) && le.getState() == EntryEvent.State.STARTED) {
                                    PlayerManager.getInstance().pause(stream);
                                } else {
                                    PlayerManager.getInstance().triggerPlay(stream);
                                }

                            } else {
                                Log.d(TAG, "could not find stream " + station);
                            }

                            return true;
                        }

                        // The URL host picks the event: e.g. a host "onPlayStop" gives PAUSE,
                        // "onPlayComplete" gives END, and anything else stays PLAY; the stream
                        // title comes from the an_stream_title query parameter.
                        if (url.startsWith("audionow://onPlay")) {

                            Uri uri = Uri.parse(url);

                            AnalyticsManager.PlayerEvent playEvent = AnalyticsManager.PlayerEvent.PLAY;
                            String playType = uri.getHost();

                            if (playType.startsWith("onPlayStop")) {
                                playEvent = AnalyticsManager.PlayerEvent.PAUSE;
                            } else if (playType.startsWith("onPlayComplete")) {
                                playEvent = AnalyticsManager.PlayerEvent.END;
                            }

                            String newsTitle = uri.getQueryParameter("an_stream_title");

                            AnalyticsManager.getInstance().trackArticleAudioAction(article, newsTitle, playEvent);

                            return true;
                        }


                        // Shares the article's link through the system chooser.
                        if (url.equals("an://share_article")) {

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, article.getLink());

                            startActivity(Intent.createChooser(intent, StringsManager.getInstance().getString(R.string.an_share_dialog_title)));

                            return true;
                        }

                        // Any other URL is wrapped in an article holding only its link, so the
                        // view's OPEN_ARTICLE handling tracks it and opens it in an in-app web
                        // view.
                        NewsArticle a = new NewsArticle();
                        a.setLink(url);
                        SmartNewsBrowserBus.getInstance().post(new SmartNewsBrowserBus.ArticleEvent(SmartNewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, a));

                        return true;
                    }

                });

        WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        Log.d(TAG, "loadArticle " + article.getLink());

        // With a null base URL the HTML is loaded inline; relative links in it have no base to
        // resolve against.
        webView.loadDataWithBaseURL(null, article.getHtmlContent(), "text/html", "utf-8", null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView");

        // The WebView is removed from its parent before it is stopped and destroyed.
        frameLayout.removeAllViews();

        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        frameLayout = null;

        loadingIndicator = null;

    }

}
