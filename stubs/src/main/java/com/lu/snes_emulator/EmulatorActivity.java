/*
 * Stand-in for the emulator core, an engine that is not rebuilt here: it only shows the type and
 * name of the game that Utils.startGame hands it.
 */
package com.lu.snes_emulator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class EmulatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("game_type") + ": " + getIntent().getStringExtra("game_name"));
        setContentView(text);
    }
}
