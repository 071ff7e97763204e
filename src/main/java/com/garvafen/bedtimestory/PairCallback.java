package com.garvafen.bedtimestory;

/**
 * Receives two strings in one call; their meaning is set by the caller.
 */
public interface PairCallback {
	void onStorySelected(String first, String second);
}
