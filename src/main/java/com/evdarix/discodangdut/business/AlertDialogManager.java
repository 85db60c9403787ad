package com.evdarix.discodangdut.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evdarix.discodangdut.R;

public class AlertDialogManager {
	/**
	 * Function to display simple Alert Dialog
	 * @param context - application context
	 * @param title - alert dialog title
	 * @param message - alert message
	 * @param status - success/failure (used to set icon)
	 * - pass null if you don't want icon
	 * */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();// Set Dialog Title
		alertDialog.setTitle(title);// Set Dialog Message
		alertDialog.setMessage(message);
		// A null status leaves the dialog without an icon; true picks the success drawable and
		// false the fail one.
		if (status != null)
			// Set alert dialog icon
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);// Set OK Button
		// The listener is empty, so OK only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});// Show Alert Message
		alertDialog.show();
	}
}
