/*
 * Inflates the about page without attaching it to the container, because the fragment manager adds
 * the returned view itself.
 */
package com.dranemex.motonet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranemex.motonet.BaseFragment;
import com.dranemex.motonet.R;

/**
 * A static page: its text comes from the layout.
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }
}
