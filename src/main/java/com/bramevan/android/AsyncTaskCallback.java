/*
 * Callback shape used for both background and post-execute steps.
 */
package com.bramevan.android;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask caller, AsyncTaskPageData data);
}
