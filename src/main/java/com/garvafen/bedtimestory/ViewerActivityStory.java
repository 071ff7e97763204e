/*
 * Shows one story in portrait and records the user reading it aloud into a 3GP file that is then
 * added to the media store. onCreate hands the intent's data URI to ViewerFragmentStory, which
 * loads the text. The options menu drives recording through recordState: record calls
 * startRecordingStory, save calls stopAndSave, and updateMenuState shows whichever of the two
 * items fits the state. outputPath is set by startRecording and read by addToMediaStore, so a save
 * registers the most recent recording's file.
 */
package com.garvafen.bedtimestory;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class ViewerActivityStory extends SherlockFragmentActivity {

	/**
	 * Non-null only while a recording runs; the failure path of startRecordingStory and
	 * stopRecorder both reset it to null, which onOptionsItemSelected uses to tell whether
	 * recording started.
	 */
	public MediaRecorder recorder = null;
	private String storyTitle = null;

	private String outputPath;
	
	private MenuItem recordMenuItem;
	private MenuItem saveMenuItem;
	// 0 = idle, 1 = recording, 3 = saved
	int recordState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In landscape the activity finishes before inflating any layout, so the fragment is never
		// given a story.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // close when opened in landscape
            finish();
		}
		else {
			setContentView(R.layout.story_view_fragment);

	        Intent intent = getIntent();
	        Uri data = intent.getData();
	        // The intent must carry a data URI; its string form is used by the fragment as an
	        // asset file name.
	        String storyUrl = data.toString();
	        // Get the title of the story, if available
	        if (intent.hasExtra("KEY_STORY_TITLE")) {
	            storyTitle = intent.getStringExtra("KEY_STORY_TITLE");
	        }
	        ViewerFragmentStory viewerFragment = (ViewerFragmentStory) getSupportFragmentManager().findFragmentById(R.id.story_view_fragment);
	        viewerFragment.loadStoryText(storyUrl);

		}
	}
	
	@Override
	public void onPause() {
		Log.d("ViewerActivityStory", "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases a recording still in progress so the microphone is not held after the
		// activity goes away.
		stopRecorder();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("ViewerActivityStory", "onResume");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstance) {
		super.onRestoreInstanceState(savedInstance);

		ScrollView scrollView = (ScrollView) findViewById(R.id.story_view_scroll_view);
		int[] scrollPosition = savedInstance.getIntArray("ARTICLE_SCROLL_POSITION");
		if (scrollPosition != null) {
			// Posting queues the scroll to run later on the UI thread instead of during this call;
			// with no saved array nothing is scrolled.
			scrollView.post(new ScrollRestoreTask(this, scrollPosition, scrollView));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance) {
		super.onSaveInstanceState(savedInstance);
		Log.d("ViewerActivityStory", "onSaveInstanceState");
		ScrollView scrollView = (ScrollView) findViewById(R.id.story_view_scroll_view);
		savedInstance.putIntArray("ARTICLE_SCROLL_POSITION", new int[]{scrollView.getScrollX(),scrollView.getScrollY()});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.story_menu, menu);

		// Both items are cached here because updateMenuState dereferences them and must not run
		// before this method.
		recordMenuItem = menu.findItem(R.id.story_menu_record);
		saveMenuItem = menu.findItem(R.id.story_menu_save);

		updateMenuState();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return super.onCreateOptionsMenu(menu);
	}


	public void updateMenuState() {
		// States 0 and 3 offer record, state 1 offers save; any other value leaves visibility
		// unchanged.
		if (recordState == 0 || recordState == 3) {
			recordMenuItem.setVisible(true);
			saveMenuItem.setVisible(false);
		}
		else if (recordState == 1) {
			recordMenuItem.setVisible(false);
			saveMenuItem.setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case R.id.story_menu_record: {
			Log.d("ViewerActivityStory", "record");
			// Record is honoured only from idle or saved; startRecording itself sets state 1 on
			// success, and a failure leaves recorder null so the state stays as it was.
			if (recordState == 0 || recordState == 3) {
				startRecordingStory();
				if (recorder != null) {
					recordState = 1;
				}
			}
			// Invalidating makes the menu rebuild, which runs updateMenuState against the new
			// state.
			invalidateOptionsMenu();
			break;
		}
		case R.id.story_menu_save: {
			Log.d("ViewerActivityStory", "save");
			stopAndSave();
			// Set here as well as inside stopAndSave, so the state is 3 even when stopAndSave
			// caught an error.
			recordState = 3;
			invalidateOptionsMenu();
			Intent viewMusicIntent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
			this.startActivity(viewMusicIntent);
			break;
		}
		
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	private void stopAndSave() {
		// The recorder is stopped first so the file is complete before it is registered; any
		// exception is shown in a dialog and logged instead of propagating.
		try {
			stopRecorder();
			addToMediaStore();
			recordState = 3;
		}
		catch (Exception e) {
			String msg = "stop failed with " + e.getMessage(); 
			showErrorDialog(msg); 
			Log.e("ViewerActivityStory", msg, e);
		}
	}

	private void showErrorDialog(String msg) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(ViewerActivityStory.this); 
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new ErrorDialogClickListener(this));
		final AlertDialog alert = builder.create(); 
		alert.setTitle("Error");
		alert.show();
	}

	private void startRecordingStory() {
		try {
			// Recordings go under a BedtimeStory folder named after the story title; without the
			// title extra the name is the text null.
			startRecording("BedtimeStory/" + storyTitle);
		}
		catch (Exception e) {
			// A recorder created before the failure is released and cleared so the microphone is
			// freed and the caller sees recorder as null.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			String msg = "record failed with " + e.getMessage();
			showErrorDialog(msg);
			Log.e("ViewerActivityStory", msg, e);
		}
	}
	
	
	protected void addToMediaStore() {
		ContentValues values = new ContentValues(4);
		long current = System.currentTimeMillis();
		values.put(MediaStore.Audio.Media.TITLE, storyTitle);
		// DATE_ADDED is in seconds, so 12345678 ms becomes 12345.
		values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
		values.put(MediaStore.Audio.Media.DATA, outputPath);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		values.put(MediaStore.Audio.Media.ARTIST, "BedtimeStory");
		values.put(MediaStore.Audio.Media.ALBUM, "BedtimeStory");
		ContentResolver contentResolver = getContentResolver();

		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		contentResolver.insert(base, values);

		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
	}

	protected void startRecording(String path) throws IOException {
		outputPath = buildOutputPath(path);
		
		String sdCardState = Environment.getExternalStorageState();
		// Throws before any recorder exists, so recorder stays null and the caller reports the
		// error.
		if (! sdCardState.equals(Environment.MEDIA_MOUNTED) ) {
			throw new IOException("SD Card is not mounted.  It is " + sdCardState + ".");
		}

		// make sure the directory we plan to store the recording in exists
		File directory = new File(outputPath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: source, output format, encoder, output file, then
		// prepare before start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(outputPath);

		recorder.prepare();
		recorder.start();
		recordState = 1;
		Log.d("ViewerActivityStory", "Path:" + outputPath);
	}
	
	private String buildOutputPath(String title) {
		String baseName = title;
		
		// Example: BedtimeStory/Peter Pan becomes /BedtimeStory/Peter Pan.3gp under the external
		// storage root; a name that already holds a dot anywhere gets no extension.
		if (!baseName.startsWith("/")) {
			baseName = "/" + baseName;
		}
		
		if (!baseName.contains(".")) {
			baseName += ".3gp";
		}
		
		return Environment.getExternalStorageDirectory().getAbsolutePath() + baseName;
	}

	protected void stopRecorder() {
		// Does nothing when no recording is active; otherwise it stops, releases and resets the
		// state to 0.
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			recordState = 0;
		}
	}
}
