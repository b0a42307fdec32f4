package com.bramevan.android;

/**
 * The alarm that an OnAlarmListener is told of.
 */
public class Alarm {
}
