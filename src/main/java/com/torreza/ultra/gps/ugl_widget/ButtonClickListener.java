/*
 * Click handler that ignores the clicked view and passes its stored activity to
 * UGL_WidgetProvider.requestStatus as the context.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.view.View;

/**
 * Asks the logger apps for their status, so that they answer with STATUS_UPDATE and the widgets
 * refresh.
 */
class ButtonClickListener implements View.OnClickListener {

	final UGL_WidgetActivity activity;
	ButtonClickListener(final UGL_WidgetActivity activity) {
		this.activity = activity;
	}

	public void onClick(View arg0) {
		UGL_WidgetProvider.requestStatus(activity);
	}

}
