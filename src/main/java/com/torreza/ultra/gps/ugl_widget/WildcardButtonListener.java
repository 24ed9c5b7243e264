/*
 * Opens a picker dialog for the parameter field, choosing the list by the field's hint; picking an
 * entry replaces the field's text through ItemPickerListener.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torreza.WidgetOptions;

class WildcardButtonListener implements View.OnClickListener {

	final UGL_AppWidgetConfigure configure;
	final TextView view;

	WildcardButtonListener(UGL_AppWidgetConfigure configure, TextView view) {
		this.configure = configure;
		this.view = view;
	}

	public void onClick(View arg0) {
		String[] items = WidgetOptions.fileNameArray;
		// Only the "poi name" hint set by ActionSelectedListener contains "poi", case-sensitively,
		// so MarkPOIDlg gets the wildcard list and every other action the file-name list.
		if (view.getHint().toString().contains("poi"))
			items = WidgetOptions.wildcardArray;
		AlertDialog.Builder builder = new AlertDialog.Builder(configure);
		builder.setItems(items, new ItemPickerListener(this, items));
		builder.show();

	}
}
