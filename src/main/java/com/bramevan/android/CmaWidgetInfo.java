/*
 * Base for widget items: the constructor sets the CMA widget item type, subclasses supply icon and
 * title resource ids, and saving to the database adds the concrete class name under "intent".
 */
package com.bramevan.android;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

public abstract class CmaWidgetInfo extends ItemInfo {
	public static final int INVALID_RES_ID = -1;

	public long getWidgetId(){
		return id;
	}

	public abstract int getIconId();
	public abstract int getTitleId();

	public int getInflaterResId() {
		return INVALID_RES_ID;
	}
	
	public View getCustomeView(Context context){
		return null;
	}
	public int getSpanx(){
		return spanX;
	};
	public int getSpanY(){
		return spanY;
	};
	public CmaWidgetInfo() {
		itemType = ITEM_TYPE_CMA_WIDGET;
	}
	
	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// The stored class name records which subclass a row was saved from.
		values.put("intent", this.getClass().getName());
	};
	
	public boolean canBeRemoved(){
		return false;
	}
}
