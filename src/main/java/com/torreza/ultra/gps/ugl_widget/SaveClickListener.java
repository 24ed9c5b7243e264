/*
 * Saves the widget setup: reads the parameter text, the action and the target label, turns the
 * label into a target code, and stores "action text" followed by the code as the widget's prefix.
 * It then refreshes the widget, returns RESULT_OK with the widget ID and closes the screen.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.torreza.DebugLog;

class SaveClickListener implements View.OnClickListener {

	final UGL_AppWidgetConfigure configure;
	SaveClickListener(final UGL_AppWidgetConfigure configure) {
		this.configure = configure;
	}
	
	public void onClick(View arg0) {
		String target = "";
		String action = "";
		String pars = "";
		// If a view is missing or a spinner has no selection, a toast reports it and whatever was
		// read so far is saved.
		try {
			pars = ((EditText) configure.findViewById(R.id.pars_edittext)).getText().toString();
			action = ((Spinner) configure.findViewById(R.id.actions_spinner)).getSelectedItem().toString();
			target = ((Spinner) configure.findViewById(R.id.apps_spinner)).getSelectedItem().toString();
			// Labels must match WidgetOptions.targetItems; a label with no match is kept as plain
			// text.
			if (target.equalsIgnoreCase("Target: Auto")) {
				target = "@TAUTO@";
			}
			if (target.equalsIgnoreCase("Target: Ultra GPS Logger")) {
				target = "@TUGL@";
			}
			if (target.equalsIgnoreCase("Target: Ultra GPS Logger Lite")) {
				target = "@TUGLL@";
			}
			if (target.equalsIgnoreCase("Target: EZ Tracks")) {
				target = "@TEZ@";
			}
			if (target.equalsIgnoreCase("Target: UGL + EZ")) {
				target = "@TUGLEZ@";
			}
			if (target.equalsIgnoreCase("Target: UGL-Lite + EZ")) {
				target = "@TUGLLEZ@";
			}
			if (target.equalsIgnoreCase("Target: UGL + UGL-Lite")) {
				target = "@TUGLAL@";
			}
			if (target.equalsIgnoreCase("Target: All")) {
				target = "@TALL@";
			}
		} catch (Exception e) {
			DebugLog.showToast(configure.getApplicationContext(), "UGL_AppWidgetConfigure", "Spinner: " + e.toString());
		}
		// Action "TTS", text "hi there" and target "Target: All" give "TTS hi there@TALL@"; with
		// empty text the trim drops the space, giving "TTS@TALL@".
		pars = (action + " " + pars).trim() + target;
		UGL_AppWidgetConfigure.savePrefix(configure, configure.appWidgetId, pars);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(configure);
		// The widget is redrawn with the new prefix before the screen closes.
		UGL_WidgetProvider.updateWidget(configure, appWidgetManager, configure.appWidgetId);
		Intent resultValue = new Intent();
		resultValue
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configure.appWidgetId);
		// Replaces the RESULT_CANCELED set in onCreate, so the host keeps the placed widget.
		configure.setResult(Activity.RESULT_OK, resultValue);
		configure.finish();
	}
	
}
