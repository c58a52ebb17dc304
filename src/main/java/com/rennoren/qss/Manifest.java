/*
 * Holds the app's custom permission names as string constants in a nested permission class, each
 * value beginning with the application id followed by a permission suffix.
 */
package com.rennoren.qss;

/**
 * This class shares its simple name with the platform Manifest, so code that imports
 * android.Manifest, such as ContactActivity, resolves Manifest.permission to the platform
 * constants instead.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rennoren.ab.pro.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.rennoren.ab.pro.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.rennoren.ab.pro.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.rennoren.ab.pro.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.rennoren.ab.pro.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.rennoren.ab.pro.permission.PUSH_WRITE_PROVIDER";
        public static final String XGPUSH_RECEIVE = "com.rennoren.ab.pro.permission.XGPUSH_RECEIVE";
    }
}
