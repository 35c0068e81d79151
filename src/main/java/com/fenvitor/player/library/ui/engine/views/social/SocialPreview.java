/*
 * Shows a short strip of a station's social items, with a loading spinner and a header that opens
 * the full SocialList. prepareView sets up the spinner, a one-span grid in the orientation chosen
 * by list_type and the item adapter, then subscribes to the station's social groups. Each delivery
 * flattens the groups' items, filtered by the type attribute when it is set, into the adapter and
 * hides the spinner. clean ends the subscription and detaches the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SocialPreview extends Preview {

	public static final String TYPENAME = "social_preview";
	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}

	@Override
	protected int getContentViewId() { return R.id.social_preview_content; }

	@Override
	protected int getLayoutViewId() {
		return R.layout.an_social_preview;
	}

	private SocialItemsPreviewAdapter adapter;
	private RecyclerView recyclerView;
	private SpinKitView loadingIndicator;
	private Subscription subscription;
	private String type = null;
	private String listType = null;

	public SocialPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiAttribute, UIObject parentUiAttribute) {
		super(activity, parent, fragmentManager, uiAttribute, parentUiAttribute);
        type = getUIAttributeStringValue("type");
		// list_type falls back to HORIZONTAL when the attribute gives no value.
		listType = getUIAttributeStringValue("list_type", ListType.HORIZONTAL.toString());
	}

	@Override
	protected void onHeaderClicked() {
		// Opens the full grouped list as a SocialList-typed UIObject, with this component passed
		// along.
		openView(new UIObject(SocialList.TYPENAME, this));
	}

	@Override
	protected void prepareView(View view) {
		// The spinner must be found before loadSocialContent subscribes, because each delivery
		// hides it.
		loadIndicator(view);
		recyclerView = (RecyclerView) view.findViewById(R.id.social_preview_content);
		// A grid with one span lays the cells out as a single row or a single column, depending on
		// orientation.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, getLayoutOrientation(), false));
		adapter = new SocialItemsPreviewAdapter(getLayoutInflater(), getContentTextColor(), getLayoutOrientation(), this);
		recyclerView.setAdapter(adapter);

		log("subscribe");
		loadSocialContent();
	}

	private int getLayoutOrientation() {
		// Only a list_type matching VERTICAL, ignoring case, gives a vertical layout; any other
		// value, including an unknown one, is horizontal.
		return ListType.VERTICAL.toString().equalsIgnoreCase(listType) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
	}

	@Override
	public void clean() {
		super.clean();
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
		if (recyclerView != null) {
			// Detaching the adapter removes the RecyclerView's link to it before both references
			// are dropped.
			recyclerView.setAdapter(null);
			recyclerView = null;
			adapter = null;
		}

	}

	@Override
	public String getTitle() {
		return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_title));
	}

	private void loadSocialContent() {
		subscription = StationManager.getInstance().subscribeToSocialItems(getStationId(), new Action1<List<SocialGroup>>() {
			@Override
			public void call(List<SocialGroup> socialGroups) {

				// When type is set, a group's items are kept only if its id occurs as a substring
				// of type; otherwise every group is flattened in order.
				if(type != null) {
					List<SocialItem> items = new ArrayList<>();

					for (SocialGroup g : socialGroups) {
						if(type.contains(g.getId()))
							items.addAll(g.getItems());
					}
					adapter.setItems(items);
				} else {
					List<SocialItem> items = new ArrayList<>();

					for (SocialGroup g : socialGroups) {
						items.addAll(g.getItems());
					}
					adapter.setItems(items);
				}

				loadingIndicator.setVisibility(View.GONE);
			}
		});
	}

	private void loadIndicator(View view) {
		loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
		UIAttribute uiAttribute = getUIAttribute("loading_indicator_color");
		CubeGrid circleDoubleBounce = new CubeGrid();
		loadingIndicator.setIndeterminateDrawable((Drawable) circleDoubleBounce);

		// The spinner color comes from the loading_indicator_color attribute when present,
		// otherwise from the library's default color resource.
		if (uiAttribute != null) {
			loadingIndicator.getIndeterminateDrawable().setColor(uiAttribute.getColorValue());
		} else {
			loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
		}
	}
	public enum ListType { HORIZONTAL, VERTICAL }
}
