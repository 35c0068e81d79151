package com.fenvitor.player.library.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.layouts.StationSelector;
import com.fenvitor.player.library.ui.engine.layouts.TopMenuHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a "demo" player activity to play a UI component
 * It creates an UIComponent and adds the view to its root layout
 */
public class PlayerDemoActivity extends AppCompatActivity implements StationSelector, TopMenuHolder {

	/**
	 * Intent extra key holding the JSON definition of the root component.
	 */
	public static final String VIEW_JSON = "view_json";

	private String TAG = getClass().getSimpleName();

	private UIComponent uiComponent;

	private FrameLayout content;

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		try {
			// IO or JSON errors are only printed, leaving the empty layout and a null uiComponent.
			initialize();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void initialize() throws IOException, JSONException {
		Log.d(TAG, "initialize");
		setContentView(R.layout.an_single_screen_activity);
		findViewById(R.id.loading_view).setVisibility(View.GONE);
		content = (FrameLayout) findViewById(R.id.activity_content);

		// the view definition is passed as JSON in the intent
		String viewString = getIntent().getStringExtra(VIEW_JSON);
		UIObject rootObject = JSONParser.parseJSON(new JSONObject(viewString));

		// The root object's "typename" attribute selects which component is built.
		uiComponent = UIComponentFactory.getUIComponent(
				rootObject.getAttribute("typename").getValue().toString(), // string type definition
				rootObject.getParams(), // general params
				rootObject.getPrivateParams(), // extended param values
				this, // handler for the EMBEDDED ITEMS (videos, images, audio, etc..)
				null, // parent ( none, is root)
				getSupportFragmentManager()
		);

		content.addView(uiComponent.getView());
	}

	@Override
	public void onBackPressed() {
		// The component gets first chance at back presses; without one, default handling applies.
		if (uiComponent == null || !uiComponent.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clean() releases subscriptions held inside the component tree, such as
		// RestrictionsSettingsView's timer.
		if (uiComponent != null) {
			uiComponent.clean();
			uiComponent = null;
		}
	}

	/**
	 * The menu and station selector callbacks do nothing in this demo, and the top is never
	 * scrollable.
	 */
	@Override
	public void openTopMenu() {

	}

	@Override
	public void closeTopMenu() {

	}

	@Override
	public boolean isTopScrollable() {
		return false;
	}

	@Override
	public void showStationSelector() {

	}
}
