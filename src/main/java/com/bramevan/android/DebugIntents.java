/*
 * Intent action strings for debug requests that delete or migrate the database.
 */
package com.bramevan.android;

/*
 * Debugging intents
 */
interface DebugIntents {
    public static final String DELETE_DATABASE
        = "com.bramevan.android.action.DELETE_DATABASE";
    public static final String MIGRATE_DATABASE
        = "com.bramevan.android.action.MIGRATE_DATABASE";
}
