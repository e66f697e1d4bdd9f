/*
 * Base fragment whose act is set in onAttach from requireActivity, so act stays null until the
 * fragment is attached.
 */
package com.fenlenor.tjej.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：act 指向所在的页面
 */
public class BaseFragment extends Fragment {
    protected Activity act;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        act = requireActivity();
    }
}
