/*
 * An ItemInfo that additionally carries a ComponentName field.
 */
package com.bramevan.android;

import android.content.ComponentName;

class PendingAddItemInfo extends ItemInfo {
    ComponentName componentName;
}
