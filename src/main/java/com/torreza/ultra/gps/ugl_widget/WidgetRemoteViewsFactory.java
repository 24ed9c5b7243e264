package com.torreza.ultra.gps.ugl_widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Supplies the list rows of one widget, picked by the widget ID from the
 * intent.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context = null;
	private int appWidgetId;

	public WidgetRemoteViewsFactory(Context context, Intent intent) {
		this.context = context;
		// Without an ID extra the factory uses INVALID_APPWIDGET_ID, which has no data, so the
		// list is empty.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	/**
	 * No custom loading view; the default one is used.
	 */
	public RemoteViews getLoadingView() {
		return null;
	}

	public int getCount() {
		// The count comes from line1 only, so each line2 list needs at least as many entries for
		// getViewAt.
		if (WidgetData.line1Map.containsKey(appWidgetId))
			return (WidgetData.line1Map.get(appWidgetId)).size();
		return 0;
	}

	/**
	 * Instantiate the list item at the provided position.
	 */
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(),
				R.layout.row);
		if (WidgetData.line1Map.containsKey(appWidgetId))
			row.setTextViewText(android.R.id.text1, WidgetData.line1Map.get(
					appWidgetId).get(position));
		if (WidgetData.line2Map.containsKey(appWidgetId))
			row.setTextViewText(android.R.id.text2, WidgetData.line2Map.get(
					appWidgetId).get(position));
		
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		// The row's line1 text goes into the Word extra, which is merged into the widget's click
		// template when text1 is tapped.
		if (WidgetData.line1Map.containsKey(appWidgetId))
			extras.putString("com.torreza.ultra.gps.ugl_widget.Word", WidgetData.line1Map
				.get(appWidgetId).get(position));
		intent.putExtras(extras);
		row.setOnClickFillInIntent(android.R.id.text1, intent);

		return row;
	}

	/**
	 * Only one type of view is returned by {@link #getViewAt(int) getViewAt()}.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * The ID is the row position.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position is used as ID.
	 * 
	 * @return true if ids are stable
	 */
	public boolean hasStableIds() {
		return true;
	}

	public void onCreate() {
	}

	/**
	 * Nothing to reload here: rows are read live from WidgetData on each call.
	 */
	public void onDataSetChanged() {
	}

	public void onDestroy() {
	}

}
