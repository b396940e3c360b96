/*
 * Holds the permission name string as a constant.
 */
package com.pelrimex.sdk.etc;

public final class Manifest {
    public static final class permission {
        public static final String etc = "getui.permission.GetuiService.com.sdhs.sdk.etc";
    }
}
