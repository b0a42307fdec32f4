/*
 * A single callback that receives an Alarm object.
 */
package com.bramevan.android;

public interface OnAlarmListener {
    public void onAlarm(Alarm alarm);
}
