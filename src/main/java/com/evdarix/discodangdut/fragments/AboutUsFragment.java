/*
 * Shows a fixed screen: the fragment inflates the fragment_about layout and returns it unattached
 * (the false argument), because the fragment manager adds the view to its container itself.
 */
package com.evdarix.discodangdut.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdarix.discodangdut.R;

public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
