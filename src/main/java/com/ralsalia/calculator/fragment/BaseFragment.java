package com.ralsalia.calculator.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments; mActivity is the host activity from onAttach on. A fragment that
 * names its layout in inflateContentView gets it inflated and then layoutInit called.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;
    private View mContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflateContentView() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mContentView = inflater.inflate(inflateContentView(), container, false);
        layoutInit(inflater, savedInstanceState);
        return mContentView;
    }

    protected int inflateContentView() {
        return 0;
    }

    protected void layoutInit(LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    /**
     * True when the fragment has handled the back press.
     */
    public boolean onBackClick() {
        return false;
    }
}
