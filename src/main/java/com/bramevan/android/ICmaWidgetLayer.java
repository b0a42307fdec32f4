/*
 * Callbacks for launcher UI load, a page shown or hidden by id and position, screen off and on,
 * and deletion from the workspace, plus queries for dockbar text and page-change notification.
 */
package com.bramevan.android;

import android.widget.TextView;

public interface ICmaWidgetLayer {
    public void onLauncherUiLoaded();
    public void onPageVisible(int pageId, int position);
    public void onPageInvisible(int oldPageId, int olderPosition);
    public void onScreenOff();
    public void onScreenOn();
	public void onDeleteFromWorkspace();
	
	public TextView getInnerTextViewForDockbar();
	public boolean isPersistForDockbar();
    public boolean isNotifyPageChange();
}
