/*
 * Declares the single callback that passes on a choice of story.
 */
package com.garvafen.bedtimestory;

/**
 * Told of the story picked in the story list: its asset url and its title.
 */
public interface OnStorySelectedListener {
	void onStorySelected(String url, String title);
}
