/*
 * Shared EventBus for UserPermission events; one instance is created when the class loads, and
 * getInstance returns it.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import com.fenvitor.player.library.managers.EventBus;

public class UserPermissionsBus extends EventBus<UserPermission> {
    private static final UserPermissionsBus instance = new UserPermissionsBus();
    public static final UserPermissionsBus getInstance() {
        return instance;
    }
}
