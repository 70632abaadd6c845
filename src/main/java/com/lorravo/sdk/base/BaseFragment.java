/*
 * Sends every click from views that use this fragment as their listener to onClickRaw, which does
 * nothing unless a subclass overrides it.
 */
package com.lorravo.sdk.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment whose clicks go to onClickRaw.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClickRaw(v);
    }

    public void onClickRaw(View v) {
    }
}
