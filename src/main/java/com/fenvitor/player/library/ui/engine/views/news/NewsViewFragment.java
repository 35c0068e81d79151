package com.fenvitor.player.library.ui.engine.views.news;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.Util;
import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Display a news item as WebView
 */
public class NewsViewFragment extends Fragment {

    private static final String TAG = NewsViewFragment.class.getSimpleName();

    /**
     * Argument keys. KEY_COLOR is only written when a color was given, so readers must check
     * containsKey before using it.
     */
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_COLOR = "color";

    /**
     * Layout holding the webview
     */
    private FrameLayout frameLayout;
    private SpinKitView loadingIndicator;
    private Article article;

    /**
     * Only one of the two WebView fields is set for a given view. webView is the code-built view
     * used by the HTML branch and by non-RSS articles, and rssWebView is the layout's view used by
     * RSS articles without HTML. onDestroyView relies on the unused one being null.
     */
    private WebView webView;
    private View rssLayout;
    private WebView rssWebView;

    /**
     * A null color adds no KEY_COLOR entry, so the native RSS layout keeps its own text colors.
     * The article is stored with putSerializable and read back in onCreateView.
     */
    public static NewsViewFragment newInstance(Article article, Integer color) {
        NewsViewFragment fragment = new NewsViewFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_ARTICLE, article);
        if (color != null)
            arguments.putInt(KEY_COLOR, color);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.an_news_view_fragment, container, false);
        // The article is read back from the arguments on every view creation, so it is available
        // again when the fragment's view is rebuilt.
        article = (Article) getArguments().getSerializable(KEY_ARTICLE);
        frameLayout = (FrameLayout) view.findViewById(R.id.news_fragment_content);


        rssLayout = view.findViewById(R.id.rss_layout);
        if (article instanceof RssArticle) {
            final RssArticle rssArticle = (RssArticle) article;

            // Whether HTML content is present decides between rendering that HTML in a WebView and
            // filling the native RSS layout.
            if (((RssArticle) article).getHtmlContent() != null) {
                rssLayout.setVisibility(View.GONE);

                // create webview, add it to frame layout and show it
                webView = new WebView(getActivity().getApplicationContext());
                frameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setVisibility(View.VISIBLE);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, url);
                        if (url.equals("an://prev_article")) {
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.PREV_ARTICLE));
                            return true;
                        } else if (url.equals("an://next_article")) {
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.NEXT_ARTICLE));
                            return true;
                        } else if (url.equals("an://open_article")) {
                            // Only OPEN_ARTICLE carries the article itself, so the receiver knows
                            // which article to open.
                            NewsBrowserBus.getInstance().post(new NewsBrowserBus.ArticleEvent(NewsBrowserBus.ArticleEvent.Type.OPEN_ARTICLE, article));
                            return true;
                        } else if (url.equals("an://share_article")) {
                            // Sharing sends the article's website URL as plain text through the
                            // system chooser, titled with the localized share dialog string.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, article.getWebsite());
                            startActivity(Intent.createChooser(sendIntent, StringsManager.getInstance().getString(R.string.an_share_dialog_title)));
                            return true;
                        }
                        // Any other URL falls through to the default WebViewClient behaviour.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });

                WebSettings webSettings = webView.getSettings();
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptEnabled(true);

                // load the article content
                Log.d(TAG, "loadURL " + article.getWebsite());
                // The stored HTML is loaded as UTF-8 with a null base URL. The log line above
                // prints the website even though the website is not what gets loaded here.
                webView.loadDataWithBaseURL(null, ((RssArticle)article).getHtmlContent(), "text/html", "utf-8", null);
            } else {
                TextView title = (TextView) rssLayout.findViewById(R.id.title);
                TextView date = (TextView) rssLayout.findViewById(R.id.date);
                TextView description = (TextView) rssLayout.findViewById(R.id.description);

                // The title gets the given color as is, while the date and description get the
                // same color with opacity values 60 and 80 passed to Util.getColorWithOpacity.
                if (getArguments().containsKey(KEY_COLOR)) {
                    int color = getArguments().getInt(KEY_COLOR);
                    title.setTextColor(color);
                    date.setTextColor(Util.getColorWithOpacity(color, 60));
                    description.setTextColor(Util.getColorWithOpacity(color, 80));
                }

                ImageView image = (ImageView) rssLayout.findViewById(R.id.image);
                rssWebView = (WebView) rssLayout.findViewById(R.id.webview);

                title.setText((article).getArticleTitle());
                // Tapping the title posts the whole article to NewsViewBus.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsViewBus.getInstance().post(article);
                    }
                });
                date.setText(Util.formatDatePretty(article.getDate()));

                if (rssArticle.getDescriptionText() != null) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(rssArticle.getDescriptionText());
                } else {
                    description.setVisibility(View.GONE);
                }



                // A YouTube id takes precedence over the image: the image is hidden and the
                // layout's WebView shows an embedded player instead.
                if (rssArticle.getYoutube() != null) {
                    image.setVisibility(View.GONE);
                    // youtube video


                    int width = getContext().getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.an_padding_double);
                    // The height follows a 16:9 ratio with integer division. For example, a width
                    // of 1000 px gives 1000 * 9 / 16 = 562 px.
                    int height = width * 9 / 16; // youtube magic width/height ratio is 16/9
                    rssWebView.getLayoutParams().height = height;
                    rssWebView.getSettings().setJavaScriptEnabled(true);
                    rssWebView.setWebChromeClient(new WebChromeClient() {
                    });

                    // The video id is HTML-encoded before it goes into the iframe src attribute,
                    // and the computed width and height are written into the iframe tag.
                    String temp = "<html><body><iframe class=\"ayvpp responsive\"  src=\"http://www.youtube.com/embed/" +
                            TextUtils.htmlEncode(rssArticle.getYoutube()) +
                            "\" data-ration=\"" + 16 + ":" + 9 +
                            "\" frameborder=\"0\" allowfullscreen allowTransparency=\"true\" width=\"" +
                            width + "\" height=\"" + height + "\">\n" +
                            "</iframe></body></html>\n";
                    rssWebView.loadData(temp, "text/html", "UTF-8");

                } else {
                    rssWebView.setVisibility(View.GONE);

                    // Without a video the layout's WebView is hidden, and the image is shown only
                    // when the article has an image URI.
                    if (rssArticle.getImage() != null) {
                        image.setVisibility(View.VISIBLE);
                        GlideManager.getGlide(getContext(), rssArticle.getImage())
                                .into(image);
                    } else {
                        image.setVisibility(View.GONE);
                    }

                }

            }
        } else {
            // create webview, add it to frame layout and show it
            rssLayout.setVisibility(View.GONE);

            webView = new WebView(getActivity().getApplicationContext());
            frameLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // load the article website
            Log.d(TAG, "loadURL " + article.getWebsite());
            // Non-RSS articles load their website URL directly. The plain WebViewClient keeps link
            // navigation inside this WebView.
            webView.loadUrl(article.getWebsite());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop webview player
        Log.d(TAG, "onDestroyView");
        // The code-built WebView is removed from the frame before it is destroyed.
        frameLayout.removeAllViews();
        if(webView != null) {
            webView.removeAllViews();
            // Each WebView is paused, stopped and destroyed in that order, which ends any playing
            // media. The fields are then nulled so a later view creation starts without stale
            // references.
            webView.onPause();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if(rssWebView != null) {
            rssWebView.removeAllViews();
            rssWebView.onPause();
            rssWebView.stopLoading();
            rssWebView.destroy();
            rssWebView = null;
        }
        frameLayout = null;
        loadingIndicator = null;
    }

}
