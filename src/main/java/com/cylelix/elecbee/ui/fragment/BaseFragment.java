package com.cylelix.elecbee.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类（support-v4）。
 */
public class BaseFragment extends Fragment {
}
