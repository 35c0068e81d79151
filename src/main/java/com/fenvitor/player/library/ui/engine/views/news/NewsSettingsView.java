/*
 * Builds a settings screen with three switch rows for news sources and reacts to row events.
 * generateView inflates the layout, fills a RecyclerView through a SettingsItemAdapter and
 * subscribes to the settings event bus. clean must then release that subscription before the base
 * cleanup runs.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class NewsSettingsView extends UIComponent {
    public static final String TYPENAME = "settings_news";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsItemAdapter settingsItemAdapter;

    private Subscription subscription;


    public NewsSettingsView(AppCompatActivity activity, UIComponent parentComponent,
                             FragmentManager fragmentManager, UIObject myBlock, UIObject myBlockParent) {
        super(activity, parentComponent, fragmentManager, myBlock, myBlockParent);
    }

    @Override
    protected View generateView() {
        View root = this.getLayoutInflater().inflate(R.layout.an_settings_news, null);
        // The layout must contain a RecyclerView with this id, and the cast assumes that type.
        recyclerView = (RecyclerView) root.findViewById(R.id.settings_list);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();

        recyclerView.setLayoutManager(linearLayoutManager);

        // Rows appear in insertion order: Facebook, Twitter, RSS. Each one is a NewsSettingsItem,
        // so the event filter below receives only these rows' events.
        List<SettingsItem> items = new ArrayList<>();
        NewsSettingsItem facebook = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Facebook");
        facebook.setImageUri("https://cdn1.iconfinder.com/data/icons/logotypes/32/square-facebook-128.png");
        items.add(facebook);
        NewsSettingsItem twitter = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Twitter");
        twitter.setImageUri("http://www.station-icons.example/wp-content/uploads/2015/09/icon-twitter-500.png");
        items.add(twitter);
        NewsSettingsItem rss = new NewsSettingsItem(SettingsItem.Type.SWITCH, "RSS");
        rss.setImageUri("http://feed-icons.example/wp-content/uploads/2013/11/RSS-Icon.png");
        items.add(rss);

        settingsItemAdapter = new SettingsItemAdapter(items);
        recyclerView.setAdapter(settingsItemAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));

        //register Events.
        subscription = SettingsEventBus.getInstance().observeEvents(NewsSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> settingsItemClicked(event),
                        error -> error.printStackTrace()
                );

        // The bus subscription is already active when the view is returned. Events arrive on the
        // main thread, which the Toast in settingsItemClicked needs. An error only prints its
        // stack trace, and RxJava then ends the subscription.
        return root;
    }

    @Override
    public void clean() {
        //unsubscribe before the base clean
        subscription.unsubscribe();
        // This runs after unsubscribing, so the base cleanup starts with the bus subscription
        // already released. The subscription is set only in generateView, so clean expects
        // generateView to have run.
        super.clean();
    }

    /**
     * Handles each NewsSettingsItem event by showing its primary text in a short toast and logging
     * it. It changes no setting.
     */
    private void settingsItemClicked(SettingsItem item) {
        // just show a toast
        Toast.makeText(getContext(), item.getPrimaryText(), Toast.LENGTH_SHORT).show();
        Log.d(TAG, "item clicked" + item.getPrimaryText());
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
