package com.bramevan.android;

import android.view.View;

/**
 * An interface for views that need to have particular actions taken when
 * other views are transitioning.
 */
interface LauncherTransitionable {
    View getContent();
    /**
     * Called on each view taking part before a launcher transition starts; toWorkspace gives the
     * direction.
     */
    void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);
    void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);
    /**
     * Called repeatedly with the transition's progress t.
     */
    void onLauncherTransitionStep(Launcher l, float t);
    void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
