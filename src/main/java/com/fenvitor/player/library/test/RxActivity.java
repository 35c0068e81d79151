/*
 * Manual test screen that streams article lists from two feed managers into two scrolling text
 * views. Each start method opens one subscription and keeps it in a field, and the matching stop
 * method cancels it. The start and stop methods take a View so they have a click handler's
 * signature.
 */
package com.fenvitor.player.library.test;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class RxActivity extends AppCompatActivity {

    private static final String TAG = "RxActivity";
    private Subscription twitterSubscription;
    private Subscription rssSubscription;
    private TextView text1;
    private TextView text2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_rx_test);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text1.setMovementMethod(new ScrollingMovementMethod());
        text2.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Appends a line and scrolls so the newest line sits at the bottom. getLineTop(getLineCount())
     * is the bottom of the last line, so with that at 400 px and a 300 px tall view, the scroll is
     * 100.
     */
    private void addText(TextView pTextView, String text) {
        pTextView.append(text + "\n");
        final int scrollAmount = pTextView.getLayout().getLineTop(pTextView.getLineCount()) - pTextView.getHeight();
        // if there is no need to scroll, scrollAmount will be <=0
        if (scrollAmount > 0)
            pTextView.scrollTo(0, scrollAmount);
        else
            pTextView.scrollTo(0, 0);

    }

    /**
     * Feeds the first text view; start2 mirrors this for the second view.
     */
    public void start1(View source) {
        // subscribe for new articles
        twitterSubscription = TwitterManager.getInstance().subscribe(
                "digifmradio",
                new Action1<List<Article>>() {
                    @Override
                    public void call(List<Article> articles) {
                        // Logs the count followed by the list's own string form.
                        addText(text1, "read " + articles.size() + " " + articles);
                    }
                }
        );
    }

    public void start2(View source) {
        // subscribe for new articles
        rssSubscription = RssManager.getInstance().subscribe(
                "http://www.gsp.ro/rss.xml",
                new Action1<List<Article>>() {
                    @Override
                    public void call(List<Article> articles) {
                        addText(text2, "found " + articles.size() + " articles");
                    }
                }
        );
    }


    public void stop1(View source) {
        if (twitterSubscription != null) twitterSubscription.unsubscribe();
    }

    public void stop2(View source) {
        if (rssSubscription != null) rssSubscription.unsubscribe();
    }
}
