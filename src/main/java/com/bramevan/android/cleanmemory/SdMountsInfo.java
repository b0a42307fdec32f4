/*
 * Plain holder for a path with its total and available sizes; RamUtils also uses it for RAM
 * figures.
 */
package com.bramevan.android.cleanmemory;

public class SdMountsInfo {

	public String sdPath;

	public long totalSize;

	public long availSize;

	public boolean isExternalSd = false;

}
