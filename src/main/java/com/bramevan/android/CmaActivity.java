/*
 * Declares no members; all behavior comes from FixeOrientationActivity.
 */
package com.bramevan.android;

public class CmaActivity  extends FixeOrientationActivity{
}
