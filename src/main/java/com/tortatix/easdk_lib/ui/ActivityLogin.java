/*
 * Builds intents that carry a fragment class name and, on a fresh start, adds that fragment as the
 * activity's whole content.
 */
package com.tortatix.easdk_lib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the SDK's screens; the intent names the first one.
 */
public class ActivityLogin extends Activity {

    private static final String EXTRA_FRAGMENT = "ea_fragment_class";

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return new Intent(context, ActivityLogin.class).putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when recreated from saved state, since the fragment manager restores the earlier
        // fragment and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
