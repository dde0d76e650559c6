/*
 * Activity extending GodActivity that overrides only the onCreate overload taking a
 * PersistableBundle, and passes both bundles straight to the superclass.
 */
package com.melritro.marketing.portal;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.melritro.marketing.lib_basic.bsae.GodActivity;

public class LoadingActivity extends GodActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
