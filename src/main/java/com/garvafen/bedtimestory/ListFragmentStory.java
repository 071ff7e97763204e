/*
 * Shows every story, sorted by title, in a single-choice list filled by a CursorLoader over
 * StoryProvider.contentUri, and passes each newly clicked story's url and title to the host
 * activity through OnStorySelectedListener. onAttach stores the activity as the listener before
 * onActivityCreated starts the loader, builds the adapter and restores the last position, url and
 * title from the saved Bundle. Restoring also sends the saved story to the listener again, so a
 * recreated activity shows it. onLoadFinished and onLoaderReset swap the cursor into the adapter.
 * The options menu opens PreferencesCustom or ends the process.
 */
package com.garvafen.bedtimestory;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garvafen.bedtimestory.data.StoryProvider;

/**
 * A list fragment showing the list of stories. The selected list item is kept
 * checked, which indicates the story that is currently being viewed.
 */
public class ListFragmentStory extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The columns we are interested in from the database
	 */
	private static final String[] fromColumns = new String[] {
		"title",
		"date"
	};
	
	/**
	 * The resource fields that should be used to display the
	 * row items that we got from the database.
	 */
	private static final int[] toViews = new int[] {
		R.id.title,
		R.id.date
	};

	/**
	 * Set in onAttach; it must be present before onActivityCreated or onListItemClick can call it.
	 */
	private OnStorySelectedListener listener;
	private SimpleCursorAdapter adapter;

	
	/* Used to save and restore the state of the listview */
	private long lastItemId = -1;
	/**
	 * Url and title of the last story sent to the listener, kept so they can be saved and sent
	 * again after recreation.
	 */
	private String curStoryUrl = null;
	private String curStoryTitle = null;
	/**
	 * List position of the checked row, or -1 when nothing has been picked.
	 */
	private int position = -1;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("ListFragmentStory", "onListItemClick");
		// A click on the row that is already checked does nothing, so the listener is not told
		// twice about the same story.
		if(position != this.position) {
			final String[] columns = {"url", "title"};
            // The row id is the story's _id, which is appended to the provider URI to fetch just
            // that row; for example, id 7 gives contentUri followed by /7.
            final Uri uri = Uri.withAppendedPath(StoryProvider.contentUri, String.valueOf(id));
            final android.content.ContentResolver cr = this.getActivity().getContentResolver();
            final Cursor cursor = cr.query(uri, columns, null, null, null);
            
            // The listener is called only if the row exists, but the id and position below are
            // recorded either way.
            if (cursor.moveToFirst()) {
            	curStoryUrl = cursor.getString(0);
            	curStoryTitle = cursor.getString(1);
            	listener.onStorySelected(curStoryUrl,curStoryTitle);

            }
            cursor.close();
			lastItemId = id;
			this.position = position;
			l.setItemChecked(position, true);
		}
	}

  	@Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("ListFragmentStory", "onCreate");
   }
  	
   
   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("ListFragmentStory", "onActivityCreated");
		
		// Loader id 1 is reused when the fragment is recreated, so an existing loader hands back
		// its cursor instead of querying again.
		getLoaderManager().initLoader(1, null, this);

		// The adapter starts without a cursor, and onLoadFinished supplies it later.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.story_list_item, null, fromColumns, toViews,
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
        adapter.setViewBinder(new StoryListDateBinder(this));
        setListAdapter(adapter);
        setHasOptionsMenu(true);
        setEmptyText(getResources().getText(R.string.empty_list_label));
		// Single-choice mode lets setItemChecked keep exactly one row highlighted as the current
		// story.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
		/* Restore saved instance state */
		if (savedInstanceState != null) {
			lastItemId = savedInstanceState.getLong("LAST_ITEM_CLICKED_KEY",-1);
			position = savedInstanceState.getInt("LAST_POSITION_KEY",-1);
			// A position of -1 means nothing was checked before, so no row is selected.
			if(position != -1) {
				setSelection(position);
				getListView().setSelection(position);
				getListView().setItemChecked(position, true);
			}
			curStoryUrl = savedInstanceState.getString("CUR_STORY_URL_KEY");
			curStoryTitle = savedInstanceState.getString("CUR_STORY_TITLE_KEY");
			// Both values are null when no story had been picked, because onSaveInstanceState
			// stores the null fields as they are.
			if(curStoryUrl != null && curStoryTitle != null) {
				listener.onStorySelected(curStoryUrl,curStoryTitle);
			}
		}
	}

	@Override
	public void onPause() {
		Log.d("ListFragmentStory", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("ListFragmentStory", "onResume");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onActivityCreated reads back.
		outState.putLong("LAST_ITEM_CLICKED_KEY", lastItemId);
		outState.putString("CUR_STORY_URL_KEY", curStoryUrl);
		outState.putString("CUR_STORY_TITLE_KEY", curStoryTitle);
		outState.putInt("LAST_POSITION_KEY", position);

	}
	
	@Override
	public void onDestroy() {
		Log.d("ListFragmentStory", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("ListFragmentStory", "onAttach");
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The listener is set here, before onActivityCreated, which may call it while
			// restoring state. The activity must implement OnStorySelectedListener, or a
			// ClassCastException is thrown.
			listener = (OnStorySelectedListener) activity;
		} catch (ClassCastException e) {
			Log.e("ListFragmentStory", "Bad class", e);
			throw new ClassCastException(activity.toString()
					+ " must implement OnStorySelectedListener");
		}
	}

	/**
	 * Create menu
	 */

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d("ListFragmentStory", "onCreateOptionsMenu");
        inflater.inflate(R.menu.options_menu, menu);
        
        /* Add intent for settings item */
        Intent intent = new Intent(getActivity().getApplicationContext(), PreferencesCustom.class);
        MenuItem item = menu.findItem(R.id.settings_option_item);
        item.setIntent(intent);
        
        super.onCreateOptionsMenu(menu, inflater);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	/* Handle item selection */
        switch (item.getItemId()) {
            case R.id.settings_option_item:
            	Intent intent = item.getIntent();
            	getActivity().startActivity(intent);
                break;
            case R.id.mainMenuExit:
            	Log.v("ListFragmentStory","onMenuItemSelected exit");
            	// This ends the whole process, not just this activity.
            	System.exit(0);
            	break;
        }


        // Every item is reported as handled, including ids the switch does not match.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Log.d("ListFragmentStory", "onCreateLoader");
    	final String[] columns = {"_id", "title", "date"};
        
        final Uri uri = StoryProvider.contentUri;
        // _id is included because the adapter takes row ids from it, and onListItemClick uses
        // those ids to look up the story.
        return new CursorLoader(getActivity(), uri, columns, null, null, "title");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	Log.d("ListFragmentStory", "onLoadFinished");
    	// swapCursor does not close the old cursor; the loader owns it and closes it.
    	adapter.swapCursor(cursor);
	}
    
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    	Log.d("ListFragmentStory", "onLoaderReset");
    	// The adapter drops its cursor here so the list stops reading it before the loader closes
    	// it.
    	adapter.swapCursor(null);
	}
}
