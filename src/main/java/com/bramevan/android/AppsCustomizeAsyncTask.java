/*
 * Runs a page-load job: doInBackground hands its single data object to that object's
 * doInBackgroundCallback off the UI thread, then onPostExecute passes the same object to its
 * postExecuteCallback.
 */
package com.bramevan.android;

import android.os.AsyncTask;
import android.os.Process;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    AppsCustomizeAsyncTask(int page, AsyncTaskPageData.Type pageType) {
        this.page = page;
        this.threadPriority = Process.THREAD_PRIORITY_DEFAULT;
        this.dataType = pageType;
    }
    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Any argument count other than one yields a null result.
        if (params.length != 1) return null;
        // load the page if necessary
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }
    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int p) {
        threadPriority = p;
    }
    /**
     * Applies the stored priority to the calling thread; setThreadPriority alone changes only the
     * field.
     */
    void syncThreadPriority() {
        Process.setThreadPriority(threadPriority);
    }

    // Data
    int page;
    int threadPriority;
    AsyncTaskPageData.Type dataType;
}
