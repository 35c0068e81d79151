/*
 * Displays a single press article page. The arguments bundle carries the station, source, article
 * id and ad settings, and onCreate copies them into fields. onViewCreated asks PressManager for
 * the article's UI description with the ad placement. It builds the matching UIComponent through
 * UIComponentFactory on the UI thread, adds its view to the content frame and records an analytics
 * view. The owning UIComponent comes through setParentComponent rather than the bundle, and the
 * article is built only when it is set.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NewsArticleAdsPlacement;

import java.util.ArrayList;

/**
 * use newInstance to create an instance of this class
 */
public class PressArticleViewFragment extends Fragment {

    /**
     * Stores every value in the arguments bundle, which Fragment keeps across recreation; the
     * parent component is not stored there.
     */
    public static PressArticleViewFragment newInstance(String stationId, String source, String articleId, ArrayList<String> addUnits, ArrayList<String> addPositions) {
        final PressArticleViewFragment fragment = new PressArticleViewFragment();

        Bundle args = new Bundle();
        args.putString(KEY_PRESS_SOURCE, source);
        args.putString(KEY_ARTICLE_ID, articleId);
        args.putString(KEY_STATION_ID, stationId);
        args.putStringArrayList(KEY_AD_UNITS, addUnits);
        args.putStringArrayList(KEY_AD_POSITIONS, addPositions);

        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = "PressArticleViewFragment";
    private FrameLayout content;

    private static final String KEY_PRESS_SOURCE = "key_press_source";
    private static final String KEY_ARTICLE_ID = "key_article_id";
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_AD_UNITS = "key_ad_units";
    private static final String KEY_AD_POSITIONS = "key_ad_positions";

    private String pressSource;
    private String articleId;
    private String station;
    private ArrayList<String> addUnits;
    private ArrayList<String> addPositions;
    private UIComponent parentComponent;

    /**
     * Must be set by the time the article's UI object arrives; otherwise the article is skipped
     * with a warning.
     */
    public void setParentComponent(UIComponent parentComponent) {
        this.parentComponent = parentComponent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the values newInstance stored, so the key constants must match on both sides.
        pressSource = getArguments().getString(KEY_PRESS_SOURCE);
        articleId = getArguments().getString(KEY_ARTICLE_ID);
        station = getArguments().getString(KEY_STATION_ID);
        addUnits = getArguments().getStringArrayList(KEY_AD_UNITS);
        addPositions = getArguments().getStringArrayList(KEY_AD_POSITIONS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.an_press_article_view_fragment, container, false);
        // content is the frame that the article component's view is added to later.
        content = (FrameLayout) view.findViewById(R.id.press_article_fragment_content);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The placement carries the same ad unit and position lists to PressManager when the
        // article UI is built.
        NewsArticleAdsPlacement ad = new NewsArticleAdsPlacement();
        ad.setAdUnits(addUnits);
        ad.setAdPositions(addPositions);

        PressManager.getInstance().getNewsPostUI(articleId, ad).subscribe(uiObject -> {
            // The result is posted to the content frame so the component is built and attached on
            // the UI thread.
            content.post(new Runnable() {
                @Override
                public void run() {
                    if (parentComponent == null) {
                        Log.w(TAG, "No parent component for article " + articleId);
                        return;
                    }

                    // The component type comes from the UI object's typename attribute; the
                    // component is built in the parent's context and given the parent as its
                    // parent.
                    UIComponent articleComponent = UIComponentFactory.getUIComponent(uiObject.getAttribute("typename").getValue().toString(), uiObject.getParams(), uiObject.getPrivateParams(), parentComponent.getContext(), parentComponent, getFragmentManager());
                    View content = articleComponent.getView();
                    // The local content shadows the field, so the fragment's frame is named
                    // explicitly.
                    PressArticleViewFragment.this.content.addView(content);
                }
            });
        }, throwable -> {
            Log.e(TAG, "Could not retrieve article" + articleId, throwable);
        });

        // Tracked every time the view is created, whether or not the article loads.
        AnalyticsManager.getInstance().trackPressArticleView(StationManager.getInstance().getStation(station), articleId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }


}
