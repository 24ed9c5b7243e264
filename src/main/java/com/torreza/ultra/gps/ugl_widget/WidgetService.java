/*
 * Gives the list host a new WidgetRemoteViewsFactory for each request, built from the application
 * context and the intent that carries the widget ID.
 */
package com.torreza.ultra.gps.ugl_widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
	}
	
}
