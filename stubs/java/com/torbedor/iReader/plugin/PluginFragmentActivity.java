// Stands in for the host app's container activity for plug-in pages: shows the named fragment with its arguments.
package com.torbedor.iReader.plugin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class PluginFragmentActivity extends FragmentActivity {
    static final String EXTRA_FRAGMENT = "plugin_fragment";
    static final String EXTRA_ARGS = "plugin_args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
