package ru.pelvaFen.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * The fragment the app's screens build on.
 */
public class BaseFragment extends Fragment {
}
