/*
 * Stores the chosen spinner position as "callMode" in the given preferences, where
 * UGL_WidgetActivity reads it back to restore the selection.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class CallModeSelectedListener implements AdapterView.OnItemSelectedListener {

	final SharedPreferences prefs;
	CallModeSelectedListener(final UGL_WidgetActivity activity, final SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The position itself is stored, so reordering the spinner entries changes what a saved
		// value means.
		prefs.edit().putInt("callMode", pos).commit();
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
