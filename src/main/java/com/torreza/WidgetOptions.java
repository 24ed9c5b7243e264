/*
 * Holds the fixed choices for the widget configuration screen: target labels, action names,
 * file-name choices, wildcards and templates. Everything is filled once when the class loads, and
 * the arrays are copies made for spinner adapters and dialogs. The order of targetItems matters
 * because UGL_AppWidgetConfigure selects the target spinner by index in that order, while
 * SaveClickListener turns each label into a code. Action names are saved verbatim as the first
 * word of a widget's prefix.
 */
package com.torreza;

import java.util.ArrayList;
import java.util.List;

public class WidgetOptions {
	public static List<String> targetItems = new ArrayList<String>();
	public static List<String> actionItems = new ArrayList<String>();
	public static List<String> fileNameItems = new ArrayList<String>();
	public static List<String> wildcardItems = new ArrayList<String>();
	public static List<String> fileNameTemplates = new ArrayList<String>();
	/**
	 * These arrays are snapshots taken in the static block, so later changes to the lists do not
	 * reach them.
	 */
	public static String[] targetArray;
	public static String[] actionArray;
	public static String[] fileNameArray;
	public static String[] wildcardArray;
	static {
		// Index order must stay in step with the target codes that UGL_AppWidgetConfigure checks,
		// and each label must match the text SaveClickListener compares against.
		targetItems.add("Target: Auto");
		targetItems.add("Target: Ultra GPS Logger");
		targetItems.add("Target: Ultra GPS Logger Lite");
		targetItems.add("Target: EZ Tracks");
		targetItems.add("Target: UGL + EZ");
		targetItems.add("Target: UGL-Lite + EZ");
		targetItems.add("Target: UGL + UGL-Lite");
		targetItems.add("Target: All");
		targetArray=targetItems.toArray(new String[targetItems.size()]);

		// Names must not contain spaces, because a saved prefix is split into action and text at
		// its first space.
		actionItems.add("StartStop_Toggle");
		actionItems.add("StartDlgStop_Toggle");
		actionItems.add("PauseResume_Toggle");
		actionItems.add("MarkPOIDlg");
		actionItems.add("StartLog");
		actionItems.add("StartLogDlg");
		actionItems.add("PauseLog");
		actionItems.add("ResumeLog");
		actionItems.add("StopLog");
		actionItems.add("StopUGL");
		actionItems.add("ChangeCategory");
		actionItems.add("ChangeProfile");
		actionItems.add("BackgroundGPS_On");
		actionItems.add("BackgroundGPS_Off");
		actionItems.add("Lockscreen");
		actionItems.add("EMail");
		actionItems.add("TTS");
		actionItems.add("GetRemoteCfg");
		actionItems.add("GetUserRemoteCfg");
		actionItems.add("GetLocation");
		actionItems.add("GetVersion");
		actionItems.add("Bluetooth_Toggle");
		actionItems.add("Mock_Toggle");
		actionItems.add("Active_Profile");
		actionArray=actionItems.toArray(new String[actionItems.size()]);

		// WildcardButtonListener offers this list for every parameter hint that does not contain
		// "poi".
		fileNameItems.add("#FromToCityOrPOI#");
		fileNameItems.add("#FromToCity#");
		fileNameItems.add("#FromToPOI#");
		fileNameItems.add("#NxtCityOrPOI#");
		fileNameItems.add("#NxtCity#");
		fileNameItems.add("#NxtPOI#");
		fileNameItems.add("#NoName#");
		fileNameItems.add("#FixedName#");
		fileNameItems.add("#FN##yyyy#-#MM#-#dd#");
		fileNameItems.add("#FN##yyyy#-#MM#-#dd#_#HH##mm##ss#.#SSS#");
		fileNameArray=fileNameItems.toArray(new String[fileNameItems.size()]);

		// Offered instead when the parameter hint contains "poi", as it does for MarkPOIDlg.
		wildcardItems.add("#NxtCityOrPOI#");
		wildcardItems.add("#NxtCity#");
		wildcardItems.add("#NxtPOI#");
		wildcardItems.add("#NoName#");
		wildcardItems.add("#ND#");
		wildcardItems.add("#NDL#");
		wildcardItems.add("#NDM#");
		wildcardItems.add("#Lat#");
		wildcardItems.add("#Lng#");
		wildcardItems.add("#LatLng#");
		wildcardItems.add("#Alt#");
		wildcardArray=wildcardItems.toArray(new String[wildcardItems.size()]);

		// Kept only as a list; no array copy is made.
		fileNameTemplates.add("#SameAsFileName#");
		fileNameTemplates.add("#FN##yyyy#-#MM#-#dd#");
		fileNameTemplates.add("#FN##yyyy#-#MM#-#dd#_#HH##mm##ss#.#SSS#");
	}
}
