package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * A helper bus used for notifying that the UI "wants" to go full screen
 */
public class FullScreenRequestBus extends EventBus<Boolean> {
	/**
	 * Created eagerly. BaseActivity treats true as enter full screen and false as exit.
	 */
	private static FullScreenRequestBus instance = new FullScreenRequestBus();

	public static FullScreenRequestBus getInstance() {
		return instance;
	}

	public enum FullScreenType {
		COMPLETE, WITH_NAV_AND_STATUS_BAR
	}
}
