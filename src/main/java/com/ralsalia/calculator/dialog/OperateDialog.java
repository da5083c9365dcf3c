/*
 * Shows a non-cancelable dialog containing an image carousel of promotional entries, sized from
 * the screen width. Each entry's image is loaded into a rounded image view. Tapping an entry opens
 * its link URL, choosing a store-specific route for Play Store detail links. The close icon is the
 * only control here that dismisses the dialog, and each tap or close is logged as an analytics
 * event.
 */
package com.ralsalia.calculator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.BaseActivity;
import com.ralsalia.calculator.entity.OperateAds;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;
import com.ralsalia.calculator.view.banner.BGABanner;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.ArrayList;
import java.util.List;

public class OperateDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * The constructor copies the caller's entries into this list, so later changes to the caller's
     * list do not reach the banner. Click positions index into this same list.
     */
    private List<OperateAds> mDatas = new ArrayList<>();
    private BGABanner mBanner;

    public OperateDialog(@NonNull Context context, List<OperateAds> datas) {
        super(context, R.style.transparentDialog);
        mContext = context;
        mDatas.addAll(datas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_operate_ad);
        setCancelable(false);

        mBanner = findViewById(R.id.banner);
        // The context must be a BaseActivity, or this cast throws. The constructor accepts any
        // Context.
        WindowManager wm = ((BaseActivity) mContext).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = mBanner.getLayoutParams();
        // Banner takes a fixed share of the screen width with a 9:16 aspect ratio
        int w = (int) (width * 0.6475);
        params.width = w;
        params.height = w * 16 / 9;
        mBanner.setLayoutParams(params);

        findViewById(R.id.iv_close).setOnClickListener(this);

        // The banner is given the same list that the click handler indexes, so a banner position
        // maps directly to an entry in mDatas.
        mBanner.setData(mDatas, null);
        mBanner.setAdapter(new BGABanner.Adapter<ImageView, OperateAds>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, OperateAds model, int position) {
                // A new rounded-corner transformation is built for each item that is filled. It
                // has a transparent 3 dp border and 20 dp corners.
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.TRANSPARENT)
                        .borderWidthDp(3)
                        .cornerRadiusDp(20)
                        .oval(false)
                        .scaleType(ImageView.ScaleType.CENTER)
                        .build();

                // fit() scales the image to the view's measured size. The gray placeholder is
                // shown until the download finishes, and noFade() makes the image appear without a
                // fade-in.
                Picasso.get()
                        .load(model.getImgUrl())
                        .fit()
                        .noFade()
                        .placeholder(R.drawable.shape_gray_banner_bg)
                        .transform(transformation)
                        .into(itemView);
            }
        });

        mBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // The URL is read from the entry at the clicked position, not from the model
                // argument.
                String url = mDatas.get(position).getLinkUrl();
                NLog.e("OperateDialog", "url: " + url);
                // Links that begin with the Play Store details prefix go through
                // goBrowserWithGooglePlay. All other links go to a plain browser intent. Neither
                // path dismisses the dialog.
                if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                    IntentUtils.goBrowserWithGooglePlay(mContext, url);
                } else {
                    IntentUtils.goBrowser(mContext, url);
                }
                FlurryUtil.logEvent("dialog", "otherinstall", "upload");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                FlurryUtil.logEvent("dialog", "otherinstall", "cancel");
                dismiss();
                break;
        }
    }
}
