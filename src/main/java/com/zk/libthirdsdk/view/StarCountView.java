/*
 * Shows a horizontal row of identical star icons whose number is set by setCount; a count of zero
 * or less hides the whole view instead of showing an empty row.
 */
package com.zk.libthirdsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bravimex.library.R;

public class StarCountView extends LinearLayout {


    public StarCountView(Context context) {
        super(context);
        initView();
    }

    public StarCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StarCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        setOrientation(HORIZONTAL);
    }

    public void setAddStar(boolean outside){
        // no-op
    }

    /**
     * Each call replaces the icons of the call before, so calling it twice with 3 leaves 3 stars.
     */
    public void setCount(int count){
        // Clearing first means the row always holds exactly count stars, and a non-positive count
        // leaves it empty as well as gone.
        removeAllViews();
        if(count>0){
            setVisibility(VISIBLE);
            for (int i=0;i<count;i++){
                ImageView tv =new ImageView(getContext());
                tv.setImageResource(R.drawable.libtcl_game_star);
                // The 25 by 25 size is in raw pixels, so unlike the margins below it does not
                // scale with screen density.
                LayoutParams layoutParams = new LayoutParams(25, 25);
                // Converts 2.5 dp to pixels with rounding; at density 2.0 this is 2.5*2+0.5=5.5,
                // giving 5 px on each side.
                layoutParams.leftMargin=(int)(2.5f * getContext().getResources().getDisplayMetrics().density + 0.5f);
                layoutParams.rightMargin=(int)(2.5f * getContext().getResources().getDisplayMetrics().density + 0.5f);
                tv.setLayoutParams(layoutParams);
                addView(tv);
            }
        }else {
            setVisibility(GONE);
        }
    }

}
