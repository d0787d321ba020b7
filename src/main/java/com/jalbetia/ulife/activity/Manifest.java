/*
 * Exposes one custom permission name as a constant string, namespaced under the package.
 */
package com.jalbetia.ulife.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.jalbetia.ulife.activity.permission.JPUSH_MESSAGE";
    }
}
