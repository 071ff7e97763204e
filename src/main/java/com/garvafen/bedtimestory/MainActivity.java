/*
 * Hosts the story list and, in layouts that include one, the story viewer fragment. It picks the
 * dark or light theme from DisplaySettings and loads a banner ad. When the list reports a
 * selection, the story opens in the embedded viewer if there is one, and otherwise in a new
 * ViewerActivityStory.
 */
package com.garvafen.bedtimestory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garvafen.bedtimestory.data.DisplaySettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends SherlockFragmentActivity implements OnStorySelectedListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	Log.d("MainActivity", "onCreate");
        // The theme must be set before setContentView, because views take their styling from it
        // when they are inflated.
        if(DisplaySettings.isNightModeEnabled()) {
        	Log.d("MainActivity", "night mode enabled");
        	setTheme(R.style.AppThemeDark);
        } else {
        	setTheme(R.style.AppThemeLight);
        }
		setContentView(R.layout.story_list_fragment);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template")
				.build();
		adView.loadAd(adRequest);
	}

	// Called when the user selects a story from the story list
	@Override
	public void onStorySelected(String url, String title) {
		Log.d("MainActivity", "onStorySelected");
		ViewerFragmentStory vs = (ViewerFragmentStory) getSupportFragmentManager()
				.findFragmentById(R.id.story_view_fragment);

		// The viewer is used only when it exists and was inflated as part of this activity's
		// layout; in every other case a separate viewer activity is started.
		if (vs == null || !vs.isInLayout()) {
			// If viewer fragment is not available or not in this layout,
			// start new viewer activity and pass story url
			Intent storyViewerIntent = new Intent(getApplicationContext(),
					ViewerActivityStory.class);

			Log.d("MainActivity", "loading " + url);

			storyViewerIntent.putExtra("KEY_STORY_TITLE",title);
			// The url travels as the intent's data and the title as the KEY_STORY_TITLE extra.
			storyViewerIntent.setData(Uri.parse(url));
			startActivity(storyViewerIntent);
		} else {
			Log.d("MainActivity", "updateUrl " + url);
			// The embedded viewer gets only the url, not the title.
			vs.loadStoryText(url);
		}
	}
	
	


}
