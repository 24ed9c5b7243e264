/*
 * Shared per-widget row texts keyed by widget ID: the first and second line of each list row, read
 * by WidgetRemoteViewsFactory.
 */
package com.torreza.ultra.gps.ugl_widget;

import java.util.HashMap;
import java.util.List;

public class WidgetData {

	static HashMap<Integer, List<String>> line1Map = new HashMap<Integer, List<String>>();
	static HashMap<Integer, List<String>> line2Map = new HashMap<Integer, List<String>>();
}
