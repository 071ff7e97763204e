/*
 * Listens for the OK button of the error dialog that ViewerActivityStory builds; its onClick takes
 * no action of its own.
 */
package com.garvafen.bedtimestory;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final ViewerActivityStory activity;

    ErrorDialogClickListener(ViewerActivityStory activity) {
        this.activity = activity;
    }

   @Override
   public void onClick(DialogInterface dialog, final int id) {
   }
}
