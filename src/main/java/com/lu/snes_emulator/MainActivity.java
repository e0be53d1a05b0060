/*
 * Puts WikiFragment in as the activity's whole content.
 */
package com.lu.snes_emulator;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher screen: it only hosts the ROM list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, the fragment manager restores the fragment it already had, so adding
        // it again would stack a second list on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WikiFragment.newInstance())
                    .commit();
        }
    }
}
