/*
 * Holds the app's custom permission name as a string constant.
 */
package com.priterel.carpoolp;

public final class Manifest {
    public static final class permission {
        public static final String carpoolp = "getui.permission.GetuiService.com.priterel.carpoolp";
    }
}
