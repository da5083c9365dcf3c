/*
 * Drives one category page of the converter: it shows a source unit with an input value, and a
 * RecyclerView listing that value converted into every other unit of the category. The input
 * string lives in result and the source unit in currentUnit; a change to either is followed by
 * loadAllConvertResult, which recomputes every row through ConvertHelper. New input arrives as a
 * NotificationCenter event on the topic receiveValue_ plus index. Tapping the value or a row's
 * custom button opens CalculatorCustomActivity with the unit abbreviation and index. Call
 * setIndex, then onCreateView, then onDestroyView when the page is discarded.
 */
package com.ralsalia.calculator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.activity.CalculatorCustomActivity;
import com.ralsalia.calculator.adapter.ConvertUnitAdapter;
import com.ralsalia.calculator.adapter.OnItemClickListener;
import com.ralsalia.calculator.adapter.SelectUnitAdapter;
import com.ralsalia.calculator.core.ConvertHelper;
import com.ralsalia.calculator.entity.Convert;
import com.ralsalia.calculator.entity.Unit;
import com.ralsalia.calculator.listener.OnCustomClickListener;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.StringUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;
import com.ralsalia.calculator.view.CalculatorTextView;
import com.ralsalia.calculator.view.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ConvertUnitSubView implements View.OnClickListener {


    private Context context;
    private TextView txtUnit;
    private CalculatorTextView txtUnitValue;
    private TextView txtUnitFullName;
    /**
     * Input value as text; it starts as 1, so a fresh page shows conversions of one source unit.
     */
    private String result = "1";
    /**
     * Position of currentUnit in convert's unit list, used to highlight it in the selection popup.
     */
    private int unitSelectIndex = 0;
    private ConvertHelper convertUtil;
    private Unit currentUnit;
    /**
     * Decimal-point style read from StringUtils on each onCreateView; when false, converted values
     * are rewritten by convertPoint.
     */
    private boolean mIsStandPoint = true;

    private ConvertUnitAdapter convertUnitAdapter;
    private Convert convert;
    /**
     * Page position, which forms the subscription topic and is passed to the calculator.
     */
    private int index;

    ConvertUnitSubView(Context context, Convert convert) {
        this.context = context;
        this.convert = convert;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    View onCreateView(LayoutInflater inflater) {
        mIsStandPoint = StringUtils.isStandPoint();
        // Inflated with no parent; the pager adapter adds it to the ViewPager later.
        View view = inflater.inflate(R.layout.fragment_convert_unit_sub, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        convertUnitAdapter = new ConvertUnitAdapter(context);
        recyclerView.setAdapter(convertUnitAdapter);
        txtUnitFullName = view.findViewById(R.id.txt_unit_full_name);
        txtUnit = view.findViewById(R.id.txt_unit);
        txtUnitValue = view.findViewById(R.id.txt_unit_value);
        txtUnitValue.setTextIsSelectable(false);
        txtUnit.setOnClickListener(this);
        txtUnitValue.setOnClickListener(this);
        txtUnitValue.setText(result);
        txtUnitValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        convertUnitAdapter.setOnItemClickListener(new OnItemClickListener<Unit>() {
            @Override
            public void onItemClick(Unit unit, int position) {
                // A tapped row becomes the new source unit, and the list is rebuilt without it.
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();
                // unitSelectIndex is then synced so the popup highlights the same unit; if no unit
                // matches, it keeps its old value.
                List<Unit> unitList = convert.getUnit();
                if (unitList == null || unitList.isEmpty()) {
                    return;
                }
                for (int i = 0; i < unitList.size(); i++) {
                    Unit item = unitList.get(i);
                    // Compares by reference: the rows hold the convert's own units.
                    if (unit == item) {
                        unitSelectIndex = i;
                        return;
                    }
                }


            }
        });
        convertUnitAdapter.setOnCustomClickListener(new OnCustomClickListener<Unit>() {
            @Override
            public void onClick(View view, Unit unit, int position) {

                // Same switch as a row tap, followed by opening the calculator for the new source
                // unit; unitSelectIndex is not updated on this path.
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();
                transferCalculator();
            }
        });
        // Without a unit list the page stays empty: currentUnit remains null, the labels stay
        // unset and tapping the value does nothing.
        if (convert != null && convert.getUnit() != null) {
            initData();
            updateCurrentUnit();
        }
        return view;
    }

    private void initData() {
        convertUtil = ConvertHelper.getsConvertUtil();
        // The topic name includes index, so setIndex must run first; onDestroyView unsubscribes
        // with the same name and subscriber.
        NotificationCenter.defaultCenter().subscriber("receiveValue_" + index, topicSubscriber);
        // The first unit is the default source, so the unit list must not be empty.
        currentUnit = convert.getUnit().get(0);
        loadAllConvertResult();
    }

    private void loadAllConvertResult() {
        List<Unit> unitList = new ArrayList<>();
        for (Unit unit : convert.getUnit()) {
            // Units are matched by abbreviation, not identity; e.g. with m, cm and km and m as the
            // source, the list shows cm and km.
            if (!unit.getAbbreviation().equals(currentUnit.getAbbreviation())) {
                unitList.add(performConvert(unit));
            }
        }
        convertUnitAdapter.clearData();
        convertUnitAdapter.addData(unitList);
        convertUnitAdapter.notifyDataSetChanged();
    }

    private Unit performConvert(Unit toUnit) {
        Unit unit = toUnit;
        try {
            // Normalises result in place before converting: spaces are removed, the Unicode minus
            // becomes an ASCII hyphen and commas become dots, so −1 234,5 becomes -1234.5, and an
            // empty string becomes 0; the rewritten value stays in the field for later calls.
            result = result.replace(" ", "");
            result = result.replace("−", "-");
            result = result.replace(",", ".");
            if (TextUtils.isEmpty(result)) {
                result = "0";
            }
            if (currentUnit != null) {
                // The source unit carries the input value into getConvertRate, which returns the
                // target unit with its converted value.
                currentUnit.setUnitValue(result);
            }
            unit = convertUtil.getConvertRate(convert.getCurrentType(), currentUnit, toUnit);
            NLog.i("ContentValues", "performConvert=result=" + result + ",toUnit=" + unit);
            // The converted value is turned into the user's point style only when that style is
            // not the standard one.
            if (unit != null && !mIsStandPoint) {
                unit.setUnitValue(StringUtils.convertPoint(unit.getUnitValue(), mIsStandPoint));
            }
        } catch (Exception e) {
            e.printStackTrace();
            unit = toUnit;
        }
        return unit;
    }

    private void updateCurrentUnit() {
        // A null currentUnit clears both labels; otherwise the abbreviation goes through
        // getMathSymbolString before display.
        if (currentUnit == null) {
            txtUnitFullName.setText("");
            txtUnit.setText("");
        } else {
            txtUnitFullName.setText(currentUnit.getFullName());
            txtUnit.setText(StringUtils.getMathSymbolString(currentUnit.getAbbreviation()));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_unit:
                showPopupWindow(v);
                break;
            case R.id.txt_unit_value:
                // Ignored until a source unit exists, since transferCalculator reads its
                // abbreviation.
                if (currentUnit != null) {
                    transferCalculator();
                }
                break;
        }
    }

    private void transferCalculator() {
        Intent intent = new Intent(context, CalculatorCustomActivity.class);
        intent.putExtra("unitName", currentUnit.getAbbreviation());
        // index is the same number that forms this page's subscription topic.
        intent.putExtra("index", index);
        context.startActivity(intent);
    }


    private void showPopupWindow(View anhcor) {
        // A fresh popup and adapter are built on every tap, listing the whole unit list with
        // unitSelectIndex preselected.
        final CustomPopupWindow popupWindow = new CustomPopupWindow();
        View popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_unit, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SelectUnitAdapter adapter = new SelectUnitAdapter(context);
        adapter.setSelectIndex(unitSelectIndex);
        adapter.addData(convert.getUnit());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<Unit>() {
            @Override
            public void onItemClick(Unit unit, int position) {
                // The popup position indexes convert's unit list directly, so it becomes
                // unitSelectIndex as is.
                unitSelectIndex = position;
                currentUnit = unit;
                updateCurrentUnit();
                loadAllConvertResult();
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup or Back dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Dismissal restores the window alpha that is lowered at the end of this method.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        // Below Android N the popup drops from the anchor; from N on, its top sits at the anchor's
        // bottom edge on screen at x 0, e.g. an anchor at screen y 300 that is 120 px tall gives y
        // 420.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anhcor, 0, 0);
        } else {
            int[] location = new int[2];
            anhcor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1] + anhcor.getHeight();
            popupWindow.showAtLocation(anhcor, Gravity.NO_GRAVITY, 0, y);
        }

        // Dims the whole activity window behind the popup to 40% opacity.
        setBackgroundAlpha(0.4f);
    }


    private TopicSubscriber<String> topicSubscriber = new TopicSubscriber<String>() {
        @Override
        public void onEvent(String topic, String arg) {
            // Empty payloads are ignored, so the shown value and the list keep their state.
            if (!TextUtils.isEmpty(arg)) {
                result = StringUtils.subZeroAndDot(arg);
                // Each dot is replaced by the dec_point_rel4 string for display; performConvert
                // later maps a comma back to a dot before converting.
                result = result.replaceAll("[.]", context.getString(R.string.dec_point_rel4));
                txtUnitValue.setText(result);
                loadAllConvertResult();
                // The new value is also stored on the Convert through setCacheResult.
                convert.setCacheResult(result);
            }
        }
    };


    void onDestroyView() {
        // Must pass the same topic name and subscriber instance as initData for the removal to
        // match.
        NotificationCenter.defaultCenter().unsubscribe("receiveValue_" + index, topicSubscriber);
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Only an Activity context has a window to change; for any other context nothing happens.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}
