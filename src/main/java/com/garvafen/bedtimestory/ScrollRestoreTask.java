/*
 * Runnable that ViewerActivityStory posts to the story ScrollView to reapply a scroll offset taken
 * from saved instance state, logging the pair before scrolling.
 */
package com.garvafen.bedtimestory;

import android.util.Log;
import android.widget.ScrollView;

class ScrollRestoreTask implements Runnable {
    final ViewerActivityStory activity;
    /**
     * Holds x at index 0 and y at index 1, the order onSaveInstanceState stores them in.
     */
    final int[] scrollPosition;
    final ScrollView scrollView;

    ScrollRestoreTask(ViewerActivityStory activity, int[] scrollPosition, ScrollView view) {
        this.activity = activity;
        this.scrollPosition = scrollPosition;
        this.scrollView = view;
    }

    @Override
    public void run() {
    	Log.d("ViewerActivityStory", "scrollTo x:" + scrollPosition[0] + " y:" + scrollPosition[1]);
        scrollView.scrollTo(scrollPosition[0], scrollPosition[1]);
    }
}
