package com.torreza.ultra.gps.ugl_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torreza.DebugLog;
import com.torreza.LogLevel;
import com.torreza.WidgetOptions;

/**
 * The configuration screen for the app widget.
 */
public class UGL_AppWidgetConfigure extends Activity {
	int appWidgetId = 0;
	View.OnClickListener saveListener = new SaveClickListener(this);
	EditText parsEdit;

	/**
	 * Each widget's prefix is stored under "prefix_<id>" and commit writes it at once.
	 * SaveClickListener builds the value as "<action> <text><target>".
	 */
	static void savePrefix(final Context ctx, int appWidgetId, String pars) {
		SharedPreferences prefs = ctx.getSharedPreferences(
				"com.torreza.ultra.gps.ugl_widget.UGL_AppWidgetProvider", 0);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("prefix_" + appWidgetId, pars);
		prefsEditor.commit();
	}

	/**
	 * A missing entry yields "default", which matches no action in the spinner.
	 */
	static String loadPrefix(Context ctx, int appWidgetId) {
		SharedPreferences prefs = ctx.getSharedPreferences(
				"com.torreza.ultra.gps.ugl_widget.UGL_AppWidgetProvider", 0);
		String prefix = prefs.getString("prefix_" + appWidgetId, null);
		if (prefix != null) {
			return prefix;
		} else {
			return "default";
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This resets the switch checks for the whole process, using log name "UGL".
		DebugLog.initLog("UGL", "widget");
		DebugLog.logDebug("UGL_AppWidgetConfigure", "onCreate()");
		
		// Set the result to CANCELED. This will cause the widget host
		// to cancel out of the widget placement if they press the back
		// button.
		setResult(RESULT_CANCELED);

		// Set the view layout resource to use.
		setContentView(R.layout.appwidget_configure);

		Spinner spinner = (Spinner) findViewById(R.id.apps_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, WidgetOptions.targetArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		Spinner spinnerActions = (Spinner) findViewById(R.id.actions_spinner);
		ArrayAdapter<String> adapterActions = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, WidgetOptions.actionArray);
		adapterActions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerActions.setAdapter(adapterActions);

		TextView pars_edittext = (EditText) findViewById(R.id.pars_edittext);
		Button wildcardsButton = (Button) findViewById(R.id.showwildcards);
		wildcardsButton.setOnClickListener(new WildcardButtonListener(this, pars_edittext));
		spinnerActions.setOnItemSelectedListener(new ActionSelectedListener(this, adapterActions, pars_edittext, wildcardsButton));
		
		// parsEdit is the same view as pars_edittext.
		parsEdit = (EditText) findViewById(R.id.pars_edittext);
		findViewById(R.id.save_button).setOnClickListener(saveListener);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			DebugLog.showToastWithLevel(UGL_AppWidgetConfigure.this,
					"UGL_AppWidgetConfigure", "No widget ID. Launcher error.",
					LogLevel.always, false);
			finish();
		}

		// This text is replaced at the end by the part after the first space.
		parsEdit.setText(loadPrefix(UGL_AppWidgetConfigure.this, appWidgetId));
		String prefix = loadPrefix(UGL_AppWidgetConfigure.this, appWidgetId);
		// The target code at the end selects its spinner entry, in the order of
		// WidgetOptions.targetItems, and is cut off; a prefix without one keeps "Target: Auto".
		String[] targetCodes = { "@TAUTO@", "@TUGL@", "@TUGLL@", "@TEZ@", "@TUGLEZ@", "@TUGLLEZ@", "@TUGLAL@", "@TALL@" };
		for (int i = 0; i < targetCodes.length; i++) {
			if (prefix.endsWith(targetCodes[i])) {
				prefix = prefix.substring(0, prefix.length() - targetCodes[i].length());
				spinner.setSelection(i);
				break;
			}
		}
		// The split is at the first space. "TTS hi there@TALL@" gives action "TTS" and text "hi
		// there".
		int joinAt = prefix.indexOf(' ');
		String action = "";
		String pars = "";
		if (joinAt > -1) {
			action = prefix.substring(0, joinAt);
			pars = prefix.substring(joinAt + 1);
		} else {
			action = prefix;
		}
		
		// getPosition returns -1 for an action not in the list.
		int actionPos = adapterActions.getPosition(action);
		spinnerActions.setSelection(actionPos);
		pars_edittext.setText(pars);

	}
}
