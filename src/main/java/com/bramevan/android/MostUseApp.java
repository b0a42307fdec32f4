/*
 * Pairs a package name with a weight and sorts by descending weight, so weight 5 comes before
 * weight 2; equal weights compare as 0.
 */
package com.bramevan.android;

class MostUseApp implements Comparable<Object> {
	public String pkName = "";
	public int mWeight = -1;
	public ItemInfo info = new ItemInfo();

	public MostUseApp(String pk , int weight){
		pkName = pk;
		mWeight = weight;
	}

	@Override
	public int compareTo(Object another) {
		MostUseApp f = (MostUseApp)another;
		if( this.mWeight > f.mWeight ){
			return -1;
		} else if ( this.mWeight < f.mWeight ){
			return 1;
		} else {
			return 0;
		}
	}
}
