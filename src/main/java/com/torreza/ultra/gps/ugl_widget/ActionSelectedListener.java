/*
 * Reacts to the action spinner by setting the parameter field's hint to what that action expects,
 * and shows the field and wildcard button only for actions that take text.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

class ActionSelectedListener implements AdapterView.OnItemSelectedListener {

	final ArrayAdapter<String> adapter;
	final TextView hintView;
	final Button wildcardButton;

	ActionSelectedListener(UGL_AppWidgetConfigure configure, final ArrayAdapter<String> adapter, TextView hintView, Button wildcardButton) {
		this.adapter = adapter;
		this.hintView = hintView;
		this.wildcardButton = wildcardButton;
	}
	
	public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
			long id) {
		// "(none)" marks actions without a parameter; "EMail" gives "subject text" and shows both
		// views, while "PauseLog" keeps "(none)" and hides them.
		String hint = "(none)";
		if (adapter.getItem(pos).equals("StartLog")) {
			hint = "log file name";
		}
		if (adapter.getItem(pos).equals("StartStop_Toggle")) {
			hint = "log file name";
		}
		if (adapter.getItem(pos).equals("EMail")) {
			hint = "subject text";
		}
		if (adapter.getItem(pos).equals("TTS")) {
			hint = "text to speak";
		}
		if (adapter.getItem(pos).equals("MarkPOIDlg")) {
			hint = "poi name";
		}
		if (adapter.getItem(pos).equals("ChangeCategory")) {
			hint = "category";
		}
		if (adapter.getItem(pos).equals("ChangeProfile")) {
			hint = "profile";
		}
		
		// The hint text also drives WildcardButtonListener, which picks its list by whether the
		// hint contains "poi".
		hintView.setHint(hint);
	
		if (hint.equalsIgnoreCase("(none)")) {
			// INVISIBLE hides the views but keeps their space in the layout.
			hintView.setVisibility(View.INVISIBLE);
			wildcardButton.setVisibility(View.INVISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			wildcardButton.setVisibility(View.VISIBLE);
	}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
