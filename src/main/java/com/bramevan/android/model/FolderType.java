package com.bramevan.android.model;

/**
 * A folder category: its id in the classification data and its weight (may be null).
 */
public class FolderType {
	public final String id;
	/**
	 * An Integer, so a missing weight is null rather than 0.
	 */
	public final Integer weight;

	public FolderType(String id, Integer weight) {
		this.id = id;
		this.weight = weight;
	}
}
