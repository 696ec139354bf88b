/*
 * Entry screen that hosts InputMethodSettingsFragment inside the shared list activity, holding no
 * state of its own.
 */
package com.elvator.inputmethod.activities;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class MainActivity extends CommonListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enter(new InputMethodSettingsFragment(this));
    }
}
