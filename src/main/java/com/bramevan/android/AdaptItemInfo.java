/*
 * Abstract ItemInfo subclass that adds a public keyCode string field.
 */
package com.bramevan.android;

public abstract class AdaptItemInfo extends ItemInfo{

	public String keyCode;
	AdaptItemInfo(){
		super();
	}
	
	AdaptItemInfo(ItemInfo info) {
        super(info);
    }
	
	
}
