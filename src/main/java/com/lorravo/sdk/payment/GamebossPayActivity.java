/*
 * Shows the pay layout and adds the fragment that GamebossPayFragment.getmFragment builds from the
 * launching intent's extras.
 */
package com.lorravo.sdk.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorravo.R;

/**
 * Hosts the pay sheet (GamebossPayFragment) with the pay bundle from the intent.
 */
public class GamebossPayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameboss_activity_pay);
        // Added only on a fresh start; after recreation the fragment manager restores the
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gameboss_pay_container, GamebossPayFragment.getmFragment(getIntent().getExtras()))
                    .commit();
        }
    }

}
