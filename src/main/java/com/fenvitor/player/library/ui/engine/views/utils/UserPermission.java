/*
 * Carries one permission-request result: the request code and the parallel arrays of permission
 * names and grant results. The arrays are stored and returned as the same objects it was given.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import java.util.Arrays;

/**
 * Result of a runtime permission request, posted on UserPermissionsBus from onRequestPermissionsResult.
 */
public class UserPermission {

    /**
     * Public and not final, so unlike the arrays it can be reassigned after construction.
     */
    public int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public UserPermission(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array contents, or "null" for a null array.
        return "UserPermission{requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions)
                + ", grantResults=" + Arrays.toString(grantResults) + "}";
    }
}
