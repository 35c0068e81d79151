/*
 * Builds a panel that shows how much restricted-use time remains, with a button that plays a
 * rewarded ad to earn more. generateView reads the reward amount from the restriction's user
 * actions. It keeps the remaining-time label current from two sources: a user_reward event on the
 * general action bus and a one-minute timer. clean releases both subscriptions.
 */
package com.fenvitor.player.library.restrict;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.ApplicationRestrictionUserAction;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RestrictionsSettingsView extends UIComponent {

	public static final String TYPENAME = "restrict_settings";

	/**
	 * Reward amount taken from a REWARDEDAD user action. It stays 0 when there is none, and it is
	 * both shown formatted in the ad text and passed to the ad trigger.
	 */
	int rewardTime = 0;
	private TextView timeTag;
	private TextView timeRemaining;
	private TextView adText;
	private Button getTimeBtn;
	private Button subscribeBtn;
	private TextView disclaimer;

	private Subscription actionSubscription;
	private Subscription timer;

	public RestrictionsSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
		super(activity, parent, fragmentManager, params, privateParams);
	}

	@Override
	protected View generateView() {
		View view = getLayoutInflater().inflate(R.layout.an_restrict_settings, null);

		actionSubscription = GeneralActionBus.getInstance().observe()
				.subscribe(
						type -> {
							// A user_reward event refreshes the remaining time at once instead of
							// waiting for the next tick. The match ignores case, and other event
							// types are ignored.
							if (type.equalsIgnoreCase("user_reward")) {
								displayMinutes();
							}
						},
						Throwable::printStackTrace
				);

		timeTag = (TextView) view.findViewById(R.id.time_tag);
		timeRemaining = (TextView) view.findViewById(R.id.time_remaining);
		adText = (TextView) view.findViewById(R.id.ad_text);
		getTimeBtn = (Button) view.findViewById(R.id.get_time_btn);

		// The panel stays hidden unless a REWARDEDAD action is found below, including when there
		// is no restriction at all.
		view.setVisibility(View.GONE);

		if (RestrictionsManager.getInstance().getAppRestriction() != null) {
			// The loop does not stop at the first match, so if several REWARDEDAD actions exist,
			// the last one's time wins.
			for (ApplicationRestrictionUserAction action : RestrictionsManager.getInstance().getAppRestriction().getUserActions()) {
				if (action.getType() == ApplicationRestrictionUserAction.TypeEnum.REWARDEDAD) {
					rewardTime = action.getRewardedTime().intValue();
					view.setVisibility(View.VISIBLE);
				}
			}
		}

		timeTag.setText(StringsManager.getInstance().getString(R.string.an_restrict_time_tag));
		// The %@ marker in the localized text is replaced with the formatted reward time.
		adText.setText(StringsManager.getInstance().getString(R.string.an_restrict_ad_text).replace("%@", TimeUtil.formatRewardTime(rewardTime)));
		getTimeBtn.setText(StringsManager.getInstance().getString(R.string.an_restrict_get_time));

		getTimeBtn.setOnClickListener(v -> {
			// When no rewarded ad is ready, the click does nothing.
			if (AdsManager.getInstance().rewardedAdReady()) {
				AdsManager.getInstance().triggerRestrictedAd(null, rewardTime);
			}
		});

		// The first tick comes one minute after subscribing and then every minute. Ticks are
		// delivered on the main thread because displayMinutes changes views.
		timer = Observable.interval(1, 1, TimeUnit.MINUTES)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						displayMinutes();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});

		// Fills the label right away, since the timer's first tick is a minute off.
		displayMinutes();

		return view;
	}

	private void displayMinutes() {
		// A positive available time is formatted and shown with its tag. Zero or a negative value
		// hides the tag and shows the no-time text instead.
		if (RestrictionsManager.getInstance().getAvailableTime() > 0) {
			timeRemaining.setText(TimeUtil.formatRewardTime(RestrictionsManager.getInstance().getAvailableTime()));
			timeTag.setVisibility(View.VISIBLE);
		} else {
			timeTag.setVisibility(View.GONE);
			timeRemaining.setText(StringsManager.getInstance().getString(R.string.an_restrict_no_time));
		}
	}

	@Override
	public void clean() {
		if (actionSubscription != null) {
			actionSubscription.unsubscribe();
			actionSubscription = null;
		}
		if (timer != null) {
			timer.unsubscribe();
			timer = null;
		}
		super.clean();
	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}
}
