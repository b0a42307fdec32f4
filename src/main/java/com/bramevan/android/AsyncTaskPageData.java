package com.bramevan.android;

/**
 * The page an AppsCustomizeAsyncTask loads, with the work to run in the background and after it.
 */
class AsyncTaskPageData {
	/**
	 * The only kind of page load here is a widget preview load.
	 */
	enum Type {
		LoadWidgetPreviewData
	}

	AsyncTaskCallback doInBackgroundCallback;
	AsyncTaskCallback postExecuteCallback;
}
