/*
 * Main screen: wires the button and restores the call-mode spinner from the private "settings"
 * preferences (default 0), then attaches a listener that saves each new choice back under
 * "callMode".
 */
package com.torreza.ultra.gps.ugl_widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Spinner;

public class UGL_WidgetActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((Button)findViewById(R.id.button)).setOnClickListener(new ButtonClickListener(this));
        
        SharedPreferences prefs = getSharedPreferences("settings", 0);
    	int callMode = prefs.getInt("callMode", 0);
    	Spinner spinner = (Spinner) findViewById(R.id.spinner);
    	// The stored value is a spinner position, so it must lie within the spinner's entries.
    	spinner.setSelection(callMode);
    	spinner.setOnItemSelectedListener(new CallModeSelectedListener(this, prefs));
    }
}
