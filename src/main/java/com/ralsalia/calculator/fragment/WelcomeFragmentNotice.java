/*
 * Shows a welcome screen with a Lottie animation and an enter button. Tapping enter stores false
 * for the first-run flag in the first_pref preferences, opens MainActivity asking it to jump to
 * the calculator, and finishes the host activity. The animation restarts each time the fragment
 * becomes visible to the user, and is cancelled when it is hidden or its view is destroyed.
 */
package com.ralsalia.calculator.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.ralsalia.calculator.CalculatorApplication;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.MainActivity;
import com.ralsalia.calculator.util.PreferenceHelper;

public class WelcomeFragmentNotice extends Fragment {
    private LottieAnimationView mLottieView;
    private View.OnClickListener mOnEnterClick;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_notice, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView mEnterBtn = view.findViewById(R.id.splash_converter_enter);
        mLottieView = view.findViewById(R.id.animation_view);
        mEnterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under firstin_new before leaving, so the preference is written even
                // though the activity finishes right after.
                PreferenceHelper.getInstance("first_pref").putBoolean("firstin_new", false);
                Intent intent = new Intent(CalculatorApplication.getInstance(), MainActivity.class);
                intent.putExtra("jumpToCalculator", true);
                startActivity(intent);
                // getActivity returns null once the fragment is detached; finishing only when it
                // is present avoids a crash and removes this screen from the back stack.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLottieView != null) {
            mLottieView.cancelAnimation();
            // Nulling the view makes later setUserVisibleHint calls do nothing until a new view is
            // created.
            mLottieView = null;
        }
    }

    public void setOnEnterClick(View.OnClickListener onEnterClick) {
        this.mOnEnterClick = onEnterClick;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hint calls before onCreateView or after onDestroyView find no view and do nothing;
        // cancelling first stops any running playback before it starts again.
        if (mLottieView != null) {
            if (isVisibleToUser) {
                mLottieView.cancelAnimation();
                mLottieView.playAnimation();
            } else {
                mLottieView.cancelAnimation();
            }
        }
    }
}
