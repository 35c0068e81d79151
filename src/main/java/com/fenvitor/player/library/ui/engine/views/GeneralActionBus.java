/*
 * A single shared event bus that carries plain string action names. The constants below are the
 * names that are posted and matched in switches, but since the type is fixed only to String, any
 * other string can be posted too.
 */
package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.managers.EventBus;

public class GeneralActionBus extends EventBus<String> {

    public static final String OPEN_URL = "open_url";
    public static final String CALL_TO_LISTEN = "ctl";
    public static final String SHOW_PLAYER = "show_player";
    public static final String PLAY_STREAM = "stream";

    public static final String OPEN_LEFT_MENU = "open_left_menu";
    public static final String CLOSE_LEFT_MENU = "close_left_menu";
    public static final String SHOW_HOME = "show_home";
    public static final String SHOW_PAYWALL = "show_paywall";
    public static final String USER_REWARD = "user_reward";
    public static final String PURCHASE_PREMIUM = "purchase_premium";


    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one bus.
     */
    private static final GeneralActionBus instance = new GeneralActionBus();

    public static GeneralActionBus getInstance() {
        return instance;
    }
}
