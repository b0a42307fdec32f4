package com.bramevan.android;

import android.view.View;

/**
 * Describes a viewgroup is paged and thus by definition may contain sub-containers that are
 * not intended to be descended into for the purposes of traversing the view hierarchy and
 * touching every object, arranging objects on the hierarchy, etc.
 */
interface Page {
    /**
     * Methods count and index children within one page only, not the container's nested
     * sub-containers.
     */
    public int indexOfChildOnPage(View v);
    public int getPageChildCount();
    public View getChildOnPageAt(int i);
    public void removeAllViewsOnPage();
    public void removeViewOnPageAt(int i);
}
