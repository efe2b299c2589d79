// Stand-in for XXPermissions (com.hjq.permissions, not served): told the outcome of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all: every asked permission was granted (else only those in permissions). */
    void onGranted(List<String> permissions, boolean all);

    /** never: the user chose "don't ask again" for at least one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
