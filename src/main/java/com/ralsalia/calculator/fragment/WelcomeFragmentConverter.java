package com.ralsalia.calculator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralsalia.calculator.R;

/**
 * Second onboarding page: the unit converter.
 */
public class WelcomeFragmentConverter extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_converter, container, false);
    }
}
