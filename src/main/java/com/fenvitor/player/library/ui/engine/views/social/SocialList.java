/*
 * Shows a station's social items as a four-column grid, grouped under titled headers. When the
 * view is created, it subscribes to the station's social groups. Each delivery optionally filters
 * the groups, flattens their items and builds a new item adapter, wrapped in a sectioned adapter
 * that adds one header per group. Taps on items reach this class through the shared
 * SocialItemListBus and run the social action for the current station. clean ends both
 * subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialList extends UIComponent {
    public static final String TYPENAME = "social_list";
    private RecyclerView recyclerView;
    private SocialListAdapter adapter;
    private Subscription subscription, busSubscription;
    /**
     * Field initializers run right after the superclass constructor returns, so this value is read
     * before the constructor's log call.
     */
    private String type = getUIAttributeStringValue("type");
    public SocialList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiAttribute, UIObject parentUiAttribute) {
        super(activity, parent, fragmentManager, uiAttribute, parentUiAttribute);
        log("type=" + type);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_social_list, null);
        recyclerView = view.findViewById(R.id.social_list_content);
        recyclerView.setHasFixedSize(true);
        // The sectioned adapter built below casts this layout manager to GridLayoutManager and
        // makes headers span all 4 columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        subscription = StationManager.getInstance().subscribeToSocialItems(getStationId(), new Action1<List<SocialGroup>>() {
            @Override
            public void call(List<SocialGroup> socialGroups) {
                List<SocialGroup> filteredSocialGroupList = new ArrayList<>();
                // A null type keeps every group; otherwise a group stays when its id occurs as a
                // substring of the type string, so one type string can name several ids.
                if(type != null) {
                    for (SocialGroup group : socialGroups) {
                        if (type.contains(group.getId()))
                            filteredSocialGroupList.add(group);
                    }
                    socialGroups = filteredSocialGroupList;
                }
                List<SocialItem> items = new ArrayList<>();
                List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
                // Each header's start is the number of items in earlier groups: groups of 3 and 2
                // items give sections at 0 and 3 over a 5-item list.
                int count = 0;
                for (int i = 0; i < socialGroups.size(); i++) {
                    SocialGroup g = socialGroups.get(i);
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(count, g.getName()));
                    count += g.getItems().size();
                    items.addAll(g.getItems());
                }

                // Both adapters are rebuilt on every delivery and replace the previous ones on the
                // RecyclerView.
                adapter = new SocialListAdapter(getLayoutInflater(), getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)), items);
                SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];

                SectionedGridRecyclerViewAdapter mSectionedAdapter = new
                        SectionedGridRecyclerViewAdapter(getContext(), R.layout.an_social_header, R.id.name, getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)), recyclerView, adapter);
                // toArray with a presized array returns a Section[] holding exactly one entry per
                // kept group.
                mSectionedAdapter.setSections(sections.toArray(dummy));

                recyclerView.setAdapter(mSectionedAdapter);
            }
        });

        registerClickListener();
        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.social_list);
        return view;
    }

    /**
     * Item cells post taps to the shared bus instead of calling back, and this subscription turns
     * each posted item into a social action for the station; errors are printed.
     */
    private void registerClickListener() {
        busSubscription = SocialItemListBus.getInstance().observe().
                subscribe(socialItem -> Actions.executeSocialAction(this, socialItem, StationManager.getInstance().getStation(getStationId()))
                        , throwable -> throwable.printStackTrace());
    }

    @Override
    public void clean() {
        super.clean();
        // Each subscription is set to null after unsubscribing, so a repeated clean skips it.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (busSubscription != null) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
    }
}
