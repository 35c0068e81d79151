package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * A helper bus used for notifying the UI entered or left full screen
 */
public class FullScreenStatusBus extends EventBus<Boolean> {
	/**
	 * BaseActivity posts here only after applying a request; ignored requests post nothing.
	 */
	private static FullScreenStatusBus instance = new FullScreenStatusBus();

	public static FullScreenStatusBus getInstance() {
		return instance;
	}
}
