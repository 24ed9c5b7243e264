/*
 * Writes the entry picked in the dialog into the owner's text view, replacing the whole text.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.content.DialogInterface;

class ItemPickerListener implements DialogInterface.OnClickListener {

	ItemPickerListener(WildcardButtonListener owner, String[] items) {
		this.owner = owner;
		this.items = items;
	}

	final WildcardButtonListener owner;
	final String[] items;

	public void onClick(DialogInterface dialog, int item) {
		// The index refers to the same array that was given to the dialog.
		owner.view.setText(items[item]);
	}
}
