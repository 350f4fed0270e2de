/*
 * Stand-in for the XXPermissions library's callback (com.hjq.permissions), which no Maven registry
 * serves: only the members the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that were granted; all is true when every one asked for was. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the permissions that were refused; never is true when Android will not ask again. */
    void onDenied(List<String> permissions, boolean never);
}
