/*
 * Lists currencies where row 0 holds the base amount and every row shows that amount converted.
 * Conversion pivots through mUsdBig: getUsdBig divides the base amount by row 0's rate
 * (getCurrencyTousd), and each row's bind multiplies the pivot by its own rate in getLocalCount.
 * Tapping a row opens SimpleCalculatorDialogFragment with that row's number. Its result is clamped
 * to 0..MAX_COUNT, recomputes the pivot from row 0, and triggers a rebind; dismissal clears row
 * 0's highlight. initData must run once the list has rows, otherwise getLocalCount multiplies by a
 * null pivot, catches the error and every row shows "0".
 */
package com.ralsalia.calculator.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.BaseActivity;
import com.ralsalia.calculator.entity.CurrencyItemBean;
import com.ralsalia.calculator.fragment.SimpleCalculatorDialogFragment;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.view.SwipeMenuLayout;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurrencyDragAdapter extends RecyclerView.Adapter<CurrencyDragAdapter.CurrencyDragHolder> {

    private static final String TAG = CurrencyDragAdapter.class.getSimpleName();
    /**
     * Upper bound applied to calculator results before they become the base amount.
     */
    private static final String MAX_COUNT = "999999999999";
    private Context mContext;
    private List<CurrencyItemBean> mCurrencyItemBeans ;
    private onShowDialogListener mOnShowDialogListener;
    private onLongClickListener mOnLongClickListener;
    private onSwipeListener mOnSwipeListener;
    private BaseActivity mActivity;
    private SimpleCalculatorDialogFragment mDialogFragment;
    /**
     * Base amount divided by row 0's rate, kept at 100 decimal places. It is null until initData
     * or a calculator result sets it, and initData resets it to null when the list is empty.
     */
    private BigDecimal mUsdBig;
    /**
     * Last amount entered for row 0, held as text; starts at "100".
     */
    private String mBaseNumber = "100";
    /**
     * Display form of the expression being typed in the dialog; when empty, the highlighted row
     * shows its number instead.
     */
    private String mExpr ="";

    public CurrencyDragAdapter(Context context, List<CurrencyItemBean> list) {
        mCurrencyItemBeans = new ArrayList<>();
        mContext = context;
        // Keeps the caller's own list rather than a copy, so the caller's reorders and deletions
        // are seen here once it notifies the adapter.
        mCurrencyItemBeans = list;
        if (context instanceof BaseActivity){
            // When the context is not a BaseActivity, mActivity stays null and handleClick never
            // shows the calculator dialog.
            mActivity = (BaseActivity) context;
        }
    }

    public void setOnShowDialogListener(onShowDialogListener listener) {
        mOnShowDialogListener = listener;
    }

    public void setOnLongClickListener(onLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    public void setOnDelListener(onSwipeListener listener) {
        mOnSwipeListener = listener;
    }


    public class CurrencyDragHolder extends RecyclerView.ViewHolder {
        public SwipeMenuLayout swipe;
        RelativeLayout rlContent, rlDelete;
        ImageView ivFlag;
        TextView tvName, tvShort, tvCount, tvCountInvisible;

        public CurrencyDragHolder(View itemView) {
            super(itemView);
            swipe = itemView.findViewById(R.id.swipe);
            rlContent = itemView.findViewById(R.id.rl_content);
            rlDelete = itemView.findViewById(R.id.rl_delete);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            tvCount = itemView.findViewById(R.id.tv_count);
            tvCountInvisible = itemView.findViewById(R.id.tv_count_invisible);
            tvShort = itemView.findViewById(R.id.tv_short);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setBackground(CurrencyDragHolder holder) {
        // Alternates by adapter position: even rows get bg_shadow, odd rows bg_shadow_gray.
        holder.rlContent.setBackgroundDrawable(holder.getAdapterPosition() % 2 == 0 ?
            mContext.getResources().getDrawable(R.drawable.bg_shadow) :
            mContext.getResources().getDrawable(R.drawable.bg_shadow_gray));
    }

    public void initData(){
        if (mCurrencyItemBeans == null || mCurrencyItemBeans.isEmpty()){
            mBaseNumber = "100";
            mUsdBig = null;
            return;
        }
        // The pivot is only built when absent, so an existing one is reused and calling initData
        // again leaves converted amounts unchanged.
        if (mUsdBig == null){
            mUsdBig = getUsdBig(mBaseNumber, mCurrencyItemBeans.get(0).getCurrencyTousd());
        }
        // Row 0 always displays the base amount itself, not a converted value.
        mCurrencyItemBeans.get(0).setCurrencyNumber(mBaseNumber+"");
    }

    @Override
    public CurrencyDragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent keeps the row's layout params from the XML.
        return new CurrencyDragHolder(LayoutInflater.from(mContext).inflate(R.layout.item_currency_drag, parent, false));

    }

    @Override
    public void onBindViewHolder(final CurrencyDragHolder holder, final int position) {
        // Listeners read the holder's current adapter position, so moves or deletions without a
        // rebind still act on the right index.
        final CurrencyItemBean itemBean = mCurrencyItemBeans.get(position);
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from handling the tap are printed and swallowed so the list keeps
                // working.
                try {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        handleClick(pos, holder, itemBean);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        holder.rlContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnLongClickListener.onLongClick(pos, holder);
                }
                // Returns true even with no listener set, which consumes the long press so no
                // click follows it.
                return true;
            }
        });
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnSwipeListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnSwipeListener.onDel(pos, holder);
                }
            }
        });
        // Unhighlighted rows recompute their amount from the pivot on every bind and write it back
        // into the bean, so handleClick later passes the current value to the dialog. Example:
        // base "100" with row 0 rate "0.5" gives a pivot of 200, and a row with rate "2" shows
        // "400".
        if (!itemBean.isItemClicked()){//未点击状态
            String localCount = getLocalCount(mUsdBig, itemBean.getCurrencyTousd());
            mCurrencyItemBeans.get(position).setCurrencyNumber(localCount+"");
            holder.tvCount.setText(itemBean.getCurrencyNumber());
            // Alternating row colours by position.
            holder.rlContent.setBackgroundColor(position % 2 == 0 ? mContext.getResources().getColor(R.color.white_bg) : mContext.getResources().getColor(R.color.bg_shape_light));//灰白
            holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.black_txt));
            holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.black_txt));
            holder.tvCountInvisible.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
        }else {
            // The highlighted row shows the live expression while the dialog reports one,
            // otherwise its stored number.
            holder.tvCount.setText(TextUtils.isEmpty(mExpr)?itemBean.getCurrencyNumber():mExpr);
            holder.rlContent.setBackgroundColor(mContext.getResources().getColor(R.color.gray_select_bg));//灰色
            holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
            holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.white_txt));
            holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.white_txt));
            holder.tvCountInvisible.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
        }
        holder.tvName.setText(itemBean.getCurrencyName());
        holder.tvShort.setText(itemBean.getShortedform());
        try {
            // Flags are looked up by drawable name; any failure in the lookup or the load is
            // ignored, and the row binds without a flag.
            int drawableID = mContext.getResources().getIdentifier(itemBean.getCurrencyFlag(),
                    "drawable", mContext.getPackageName());
            Picasso.get().load(drawableID).into(holder.ivFlag);
        } catch (Exception e) {
        }
    }

    /**
     * Clears every row's clicked flag and sets it only on row 0, then restyles the tapped holder
     * directly instead of waiting for a rebind.
     */
    private void handleClick(int position, CurrencyDragHolder holder, CurrencyItemBean itemBean){
        if (mOnShowDialogListener != null) {
            mOnShowDialogListener.onShowDialog(position);
        }
        for (int i = 0; i < getItemCount(); i++) {
            mCurrencyItemBeans.get(i).setItemClicked(false);
        }
        if (!mCurrencyItemBeans.isEmpty()){
            mCurrencyItemBeans.get(0).setItemClicked(true);
        }
        holder.tvCountInvisible.setVisibility(View.GONE);
        holder.rlContent.setBackgroundColor(mContext.getResources().getColor(R.color.gray_select_bg));//灰色
        holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        holder.tvCount.setTextColor(mContext.getResources().getColor(R.color.white_txt));
        holder.tvShort.setTextColor(mContext.getResources().getColor(R.color.white_txt));
        holder.tvName.setVisibility(View.GONE);

        if (mDialogFragment == null) {
            // A fresh fragment is made after the previous one was dropped on dismissal; the
            // isAdded check stops a quick second tap from showing it twice.
            mDialogFragment = new SimpleCalculatorDialogFragment();
        }
        if (mActivity != null && !mActivity.isFinishing() && mDialogFragment != null && !mDialogFragment.isAdded()) {
            Bundle args = new Bundle();
            // The dialog starts from the tapped row's current number.
            args.putString("calculator_result", itemBean.getCurrencyNumber());
            mDialogFragment.setArguments(args);
            mDialogFragment.show(mActivity.getSupportFragmentManager(), TAG);
            mDialogFragment.setOnCalculateResultListener(new SimpleCalculatorDialogFragment.onCalculateResultListener() {
                @Override
                public void calculateResult(String expr, String result) {
                    String point = StringUtils.getCurrentPoint();
                    // Replaces "/" with ÷, "*" with × and "." with the locale's decimal point for
                    // display only; the raw result string is what gets converted.
                    String formatExpr = expr.replaceAll("/", "\u00f7").replaceAll("[*]", "\u00D7").replaceAll("[.]", point);

                    try {
                        BigDecimal resultBig = new BigDecimal(result);
                        BigDecimal maxCountBig = new BigDecimal(MAX_COUNT);
                        // Clamping examples: "1234567890123" becomes "999999999999", and "-5"
                        // becomes "0". A result that fails to parse is kept unchanged, getUsdBig
                        // then returns 0, and every row shows "0".
                        if (resultBig.compareTo(maxCountBig) == 1){//大于最大值
                            result = MAX_COUNT;
                        }else if (resultBig.compareTo(new BigDecimal("0")) < 0){//小于0则取0
                            result = "0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!mCurrencyItemBeans.isEmpty()){
                        mUsdBig = getUsdBig(result, mCurrencyItemBeans.get(0).getCurrencyTousd());
                        mBaseNumber = result;
                        mExpr = formatExpr;
                        // The adapter only overrides the two-argument onBindViewHolder, so the
                        // payload is ignored and each notified row is fully rebound with the new
                        // pivot; only positions 0 to 9 are notified here.
                        notifyItemRangeChanged(0, 10, "playload");
                    }
                }
            });


            mDialogFragment.setOnDialogDismissListener(new SimpleCalculatorDialogFragment.onDialogDismissListener() {
                @Override
                public void onDismiss(String s, String number) {
                    if (!mCurrencyItemBeans.isEmpty()){
                        // Returns row 0 to the normal style, drops the expression, and releases
                        // the fragment so the next tap builds a new one.
                        mCurrencyItemBeans.get(0).setItemClicked(false);
                        mExpr = "";
                        mDialogFragment = null;
                        notifyItemRangeChanged(0, getItemCount(), "playload");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
         // A null list shows no rows.
         return  mCurrencyItemBeans == null ? 0 : mCurrencyItemBeans.size();
    }

    public interface onShowDialogListener {
        void onShowDialog(int position);
    }

    public interface onLongClickListener {
        void onLongClick(int position, RecyclerView.ViewHolder holder);
    }

    public interface onSwipeListener {
        void onDel(int position, CurrencyDragHolder holder);
    }

    private BigDecimal getUsdBig(String fromCount, String fromCurrency){
        BigDecimal usdCountBig; //先转成美元 5000/0.792270
        try {
            BigDecimal fromCountBig = new BigDecimal(fromCount);
            BigDecimal fromCurrencyBig = new BigDecimal(fromCurrency);
            // Divides to 100 decimal places, rounding half up, e.g. 100 / 0.5 gives 200. A zero
            // rate or unparsable text throws, and the catch turns the pivot into 0.
            usdCountBig = fromCountBig.divide(fromCurrencyBig,100, RoundingMode.HALF_UP);
        } catch (Exception e) {
            usdCountBig = new BigDecimal("0");
        }
        return usdCountBig;
    }

    private String getLocalCount(BigDecimal usdCountBig, String toCurrency){
        String localCount = "0";//转成本地货币
        try {
            BigDecimal toCurrencyBig = new BigDecimal(toCurrency);
            BigDecimal localCountBig = toCurrencyBig.multiply(usdCountBig);
            double v = localCountBig.doubleValue();
            // Amounts of at least 1 keep two decimals. Amounts between 0 and 1 keep two
            // significant digits, so 0.012345 becomes 0.012. Parse failures leave "0".
            if (v >= 1){
                //如果计算结果大于等于1 ，则保留两位小数点
                localCount = localCountBig.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            }else if (v == 0){
                //如果结果为0，不做处理
                localCount = "0";
            }else {
                //小于1 保留2位有效数
                localCount = localCountBig.divide(BigDecimal.ONE,new MathContext(2)).toPlainString();
            }
        } catch (Exception e) {
        }
        localCount = String.format(Locale.US, "%s", localCount);
        // Trimming only applies when a dot is present, so integers such as "100" keep their zeros.
        // "400.00" becomes "400." and then "400"; "12.50" becomes "12.5".
        if (localCount.indexOf(".") > 0) {
            localCount = localCount.replaceAll("0+?$", "");//去掉多余的0
            localCount = localCount.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        String point = StringUtils.getCurrentPoint();
        // The locale point is substituted last because the trimming above matches on ".".
        return localCount.replaceAll("[.]",point);
    }

}
