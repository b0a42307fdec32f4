/*
 * Declares the two tile modes and the icon and title resources each switch supplies.
 */
package com.bramevan.android.switches;

public interface MoboSwitch {

	enum SwitchMode {
		QUICK_SETTING, COMMON_SETTING
	};

	public int getCurrentStateIcon();

	public int getTitle();

}
