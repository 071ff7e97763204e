/*
 * Shows a story's text in a scroll view whose layout, dark or light, follows the night mode
 * setting when the view is inflated. ViewerActivityStory calls loadStoryText with an asset name
 * once the view exists; the method reads the whole asset into a string and applies the text and
 * the configured size to the text view.
 */
package com.garvafen.bedtimestory;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvafen.bedtimestory.data.DisplaySettings;
import com.garvafen.common.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public class ViewerFragmentStory extends SherlockFragment {

	/**
	 * Root of the inflated layout; stays null until onCreateView runs, and loadStoryText does
	 * nothing while it is null.
	 */
	private ScrollView scrollView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateStoryView(inflater, container, savedInstanceState);

	}

	public ScrollView inflateStoryView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DisplaySettings.isNightModeEnabled()) {
			Log.d("ViewerFragmentStory", "night mode enabled");
			scrollView = (ScrollView) inflater.inflate(R.layout.story_view_dark, container, false);
		}
		else {
			scrollView = (ScrollView) inflater.inflate(R.layout.story_view_light, container, false);
		}
		return scrollView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadStoryText(String newUrl) {
		if (scrollView != null) {
			try {
				Log.d("ViewerFragmentStory", "newUrl: " + newUrl);
				AssetManager assetMgr = ApplicationContext.getAppContext().getAssets();
				InputStream is = assetMgr.open(newUrl);
				String storyText = StreamUtils.readStream(is);
				int textSize = DisplaySettings.getTextSize();
				TextView textView = (TextView)scrollView.findViewById(R.id.story_view_text_view);
				// The text is shown 3 units smaller than the stored size, so a setting of 18 gives
				// 15.
				textView.setTextSize(textSize - 3);
				textView.setText(storyText);
				textView.setVerticalScrollBarEnabled(true);
			} 
			catch (IOException e) {
				// A missing or unreadable asset surfaces as an unchecked exception from
				// loadStoryText.
				throw new RuntimeException(e);
			}
		}
	}
}
