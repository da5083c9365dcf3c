/*
 * Hosts a three-tab screen with a calculator fragment, a currency-converter fragment and a
 * unit-converter fragment, and switches between them with fragment hide/show transactions keyed by
 * a tab index. Child screens register through the nested single-slot listener setters, and the
 * activity forwards toolbar clicks, history picks and idle-touch events to whichever listener was
 * set last. A right-edge drawer lists history: opening it starts a query, and results reach
 * refreshHistory through the "QueryHistory" notification topic. At start-up it also refreshes
 * cached currency data when it is empty or stale, and again whenever the network comes back. It
 * then shows an update dialog from cloud JSON, followed by an operate-ad dialog.
 */
package com.ralsalia.calculator.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.library.LibraryManager;
import com.ralsalia.calculator.R;
import com.ralsalia.calculator.adapter.HistoryRecordAdapter;
import com.ralsalia.calculator.cc.CCType;
import com.ralsalia.calculator.cc.CloudControl;
import com.ralsalia.calculator.utils.DeviceUtil;
import com.ralsalia.calculator.cc.util.LogUtils;
import com.ralsalia.calculator.cc.util.PreferenceUtils;
import com.ralsalia.calculator.data.DBOperation;
import com.ralsalia.calculator.data.QueryHistoryTask;
import com.ralsalia.calculator.dialog.CustomDialog;
import com.ralsalia.calculator.dialog.OperateDialog;
import com.ralsalia.calculator.dialog.UpdateDialog;
import com.ralsalia.calculator.entity.History;
import com.ralsalia.calculator.entity.HistoryItem;
import com.ralsalia.calculator.entity.OperateAds;
import com.ralsalia.calculator.fragment.BaseFragment;
import com.ralsalia.calculator.fragment.CalculatorFragment;
import com.ralsalia.calculator.fragment.ConvertCurrencyFragment;
import com.ralsalia.calculator.fragment.ConvertUnitFragment;
import com.ralsalia.calculator.http.HttpRequestTask;
import com.ralsalia.calculator.listener.OnNoDoubleClickListener;
import com.ralsalia.calculator.util.StatusBarHelper;
import com.ralsalia.calculator.log.NLog;
import com.ralsalia.calculator.utils.Constant;
import com.ralsalia.calculator.utils.FlurryUtil;
import com.ralsalia.calculator.utils.IntentUtils;
import com.ralsalia.calculator.utils.notification.NotificationCenter;
import com.ralsalia.calculator.utils.notification.TopicSubscriber;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the toolbar views bound in initView and the drawer's delete row
 * share one id-keyed switch in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    private DrawerLayout drawerLayout;

    /**
     * Callback for the refresh icon, which receives the icon view itself.
     */
    public interface onRefreshCurrencyListener{
        void onClickRefreshCurrency(View view);
    }
    /**
     * Holds one listener only: each set call replaces the previous one, and a null slot drops the
     * click without error.
     */
    private onRefreshCurrencyListener mOnRefreshCurrencyListener;
    public void setOnRefreshCurrencyListener(onRefreshCurrencyListener listener){mOnRefreshCurrencyListener = listener;}

    public interface onAddCurrencyListener {
        void onClickAddCurrency();
    }

    public void setOnAddCurrencyListener(onAddCurrencyListener listener){
        mOnAddCurrencyListener = listener;
    }
    private onAddCurrencyListener mOnAddCurrencyListener;

    /**
     * onClickHistory is fired from onDrawerSlide, which runs on every slide step, so a receiver
     * gets many calls per open or close gesture.
     */
    public interface onHistoryListener {
        void onClickHistory();
    }
    public interface onHistoryCloseListener {
        void onClose();
    }

    public void setOnHistoryListener(onHistoryListener listener) {
        this.mOnHistoryListener = listener;
    }

    public void setOnHistoryCloseListener(onHistoryCloseListener listener) {
        this.mOnHistoryCloseListener = listener;
    }

    private onHistoryListener mOnHistoryListener;
    private onHistoryCloseListener mOnHistoryCloseListener;

    /**
     * Called with the tapped row and its adapter position, after the drawer has already been asked
     * to close.
     */
    public interface onHistoryItemClickListener {
        void onHistoryClick(HistoryItem historyItem,int index);
    }
    public void setOnHistoryItemClickListener (onHistoryItemClickListener listener){
        this.mOnHistoryItemClickListener = listener;
    }
    private onHistoryItemClickListener mOnHistoryItemClickListener;



    private LinearLayout layoutDrawerTop;
    private LinearLayout layoutType;
    private ImageView ivAddCurrency;
    private ImageView ivType;
    private ImageView ivHistory;
    private ImageView ivMath;
    private ImageView ivRefreshCurrency;
    private CalculatorFragment calculatorFragment;
    /**
     * Ordered calculator, currency, unit to match tabString, so fragments[i] is added under tag
     * tabString[i] and found again by that tag after a recreation.
     */
    private BaseFragment[] fragments;
    /**
     * Requested tab, from 0 to 2, taken from the launch intent, the restored state or the settings
     * result; switchTab moves the screen to it. dispatchTouchEvent tests this field rather than
     * currentTabIndex.
     */
    public int index;
    /**
     * Tab actually shown; -1 means none yet, so the first switchTab hides nothing. It is written
     * to the saved state under "TAB_INDEX".
     */
    private int currentTabIndex = -1;
    private String[] tabString = {"custom", "currency", "unit"};
    public static final int REQUEST_CODE_SETTING = 1000;
    private static final int REQUEST_CODE_MATH = 1001;
    private HistoryRecordAdapter adapter;
    private TextView txtNoHistory;
    private ImageView ivLoading;
    private Animation animation;
    /**
     * Tab requested by a notification launch; -1 means none. Any other value overrides index
     * inside switchTab.
     */
    private int notificationIndex = -1;
    /**
     * Scientific-key toggle, flipped in onClick and pushed to calculatorFragment. It starts off
     * and is not kept in the saved instance state.
     */
    private boolean isMath = false;
    /**
     * Created on the first showDialog call and reused for every later one.
     */
    private CustomDialog dialog;
    private long upVersionCode;
    /**
     * upType from the update JSON: 0 shows no dialog, 2 sets the ignore flag on either button, and
     * 3 exits the process on cancel. Types 1 and 3 are shown even after the ignore flag is set.
     */
    private int updateType;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in initUI so that a recreated activity returns to the tab it last showed.
        outState.putInt("TAB_INDEX", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Views must be bound before switchTab runs, because it sets icons, visibility and the
        // drawer lock mode on them.
        initView();
        initDrawerLayout();
        ConvertCurrencyFragment convertCurrencyFragment;
        ConvertUnitFragment convertUnitFragment;
        // After a recreation the fragment manager has already re-added the old fragments, so they
        // are looked up by tag and reused instead of being added twice; any that are missing are
        // created fresh.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("TAB_INDEX");
            NLog.e(TAG, "savedInstanceState  \u201c内存重启\u201d时调用" + currentTabIndex);
            calculatorFragment = (CalculatorFragment) getSupportFragmentManager().findFragmentByTag(tabString[0]);
            convertCurrencyFragment = (ConvertCurrencyFragment) getSupportFragmentManager().findFragmentByTag(tabString[1]);
            convertUnitFragment = (ConvertUnitFragment) getSupportFragmentManager().findFragmentByTag(tabString[2]);
            NLog.e(TAG,"convertUnitFragment:"+convertUnitFragment);
            if(calculatorFragment == null) {
                calculatorFragment = new CalculatorFragment();
            }
            if(convertUnitFragment == null) {
                convertUnitFragment = new ConvertUnitFragment();
            }
            if(convertCurrencyFragment == null) {
                convertCurrencyFragment = new ConvertCurrencyFragment();
            }

        } else {
            calculatorFragment = new CalculatorFragment();
            convertUnitFragment = new ConvertUnitFragment();
            convertCurrencyFragment = new ConvertCurrencyFragment();
        }
        fragments = new BaseFragment[]{calculatorFragment, convertCurrencyFragment, convertUnitFragment};
        index = getIntent().getIntExtra("index", 0);
        notificationIndex = getIntent().getIntExtra("notificationIndex", -1);
        // With a restored tab, index equals currentTabIndex, so switchTab skips the transaction
        // and only restyles the toolbar; the fragments keep their restored shown or hidden state.
        // notificationIndex is cleared so the original launch extra cannot override the restored
        // tab.
        if (savedInstanceState != null && currentTabIndex >= 0) {
            index = currentTabIndex;
            notificationIndex = -1;
        }
        switchTab();
        initStatus();
        // Also rerun by netWorkReceiver on reconnect; initAllCurrency itself decides whether a
        // download is needed.
        initAllCurrency();
        // Routes history query results to refreshHistory; the same subscriber instance is removed
        // in onDestroy.
        NotificationCenter.defaultCenter().subscriber("QueryHistory", topicSubscriber);

        CloudControl.update(this);

        LogUtils.i("CC_LOG","initUpdateCC");
        initUpdateDialog();
        // The push library and, through it, the content SDK; its notifications carry the app's name.
        LibraryManager.getInstance(this).onCreate(getString(R.string.app_name), getIntent(), savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LibraryManager.getInstance(this).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LibraryManager.getInstance(this).onPause();
    }

    /**
     * Shows the update dialog only when the JSON has a nonzero upType and a VersionCode above the
     * installed one; otherwise it goes straight to the operate-ad dialog. Example: VersionCode 12,
     * installed 10 and upType 2 show the dialog after 500 ms if the ignore flag is unset.
     * VersionCode 10 with installed 10 skips it.
     */
    private void initUpdateDialog() {
        JSONObject upJson = CloudControl.getJson(this, CCType.CCJsonType.UPDATE);
        if(upJson != null){
            updateType = upJson.optInt("upType",0);
            upVersionCode = upJson.optLong("VersionCode",0);
            if(upVersionCode > DeviceUtil.getVersionCode(this) &&  updateType != 0){
                LogUtils.i("MainActivity","show update dialog");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the delayed run so no dialog is shown on an activity that
                        // was closed during the 500 ms wait.
                        if(!isFinishing()){
                            // upType 1 and 3 always show; any other nonzero type shows only while
                            // the ignore flag is unset.
                            if(!PreferenceUtils.isUpdateIgnore() || updateType == 1 || updateType == 3)
                                showUpdateDialog();
                        }

                    }
                }, 500);
            }else{
                initOperateAdDialog();
            }
        }else{
            initOperateAdDialog();
        }
    }

    private void showUpdateDialog() {
        // Both buttons end by calling initOperateAdDialog, so the operate-ad dialog comes after
        // the update dialog is answered.
        UpdateDialog updateDialog = new UpdateDialog(this, updateType, new UpdateDialog.UpdateListener() {
            @Override
            public void onOK() {
                switch (updateType){
                    case 2:
                        // With type 2, accepting also sets the ignore flag, so later launches skip
                        // this optional prompt.
                        PreferenceUtils.setUpdateIgnore(true);
                        break;
                    default:
                        break;
                }
                IntentUtils.goGooglePlay(MainActivity.this);
                initOperateAdDialog();
            }

            @Override
            public void onCancel() {
                switch (updateType){
                    case 2:
                        PreferenceUtils.setUpdateIgnore(true);
                        break;
                    case 3:
                        // exitApp calls System.exit, which does not return, so for type 3 the
                        // initOperateAdDialog call below is never reached.
                        exitApp();
                        break;
                    default:
                        break;
                }
                initOperateAdDialog();
            }
        });
        updateDialog.show();
    }

    /**
     * Ends the whole process, not just this activity, so every other activity in the task goes
     * with it.
     */
    public void exitApp(){
        System.exit(0);
    }

    /**
     * Builds one OperateAds per array entry from PicURL and DownLoadURL; optString yields an empty
     * string for a missing key. A null array shows nothing, while an empty array still schedules
     * the dialog with an empty list. A malformed entry throws, and the catch below drops the whole
     * dialog.
     */
    private void initOperateAdDialog() {
        try {
            final List<OperateAds> operateAds = new ArrayList<>();
            JSONArray jsonArray = CloudControl.getJsonArray(this, CCType.CCJsonArrayType.OPERATE_AD);
            if(jsonArray != null) {
                for (int i= 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OperateAds ads = new OperateAds();
                    ads.setImgUrl(jsonObject.optString("PicURL"));
                    ads.setLinkUrl(jsonObject.optString("DownLoadURL"));
                    operateAds.add(ads);
                }
                // The list is final so the delayed runnable can capture it; the isFinishing check
                // again stops a dialog on a closed activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            showOperateDialog(operateAds);

                        }

                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showOperateDialog(List<OperateAds> list) {
        OperateDialog dialog = new OperateDialog(this,list);
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch into the existing instance may pick a tab. A missing extra gives -1, which
        // leaves index as it was; the value stays set until the next intent or reset.
        notificationIndex = intent.getIntExtra("notificationIndex", -1);
        switchTab();
        LibraryManager.getInstance(this).onNewIntent(intent, this);
    }

    private void initView() {
        layoutType = findViewById(R.id.layout_type);
        layoutType.setOnClickListener(this);
        ivType = findViewById(R.id.iv_type);

        ivMath = findViewById(R.id.iv_math);
        ivMath.setOnClickListener(this);

        ivHistory = findViewById(R.id.iv_history);
        ivHistory.setOnClickListener(this);

        ivRefreshCurrency = findViewById(R.id.iv_refresh_currency);
        // Hands the icon itself to the receiver rather than going through the shared onClick
        // switch.
        ivRefreshCurrency.setOnClickListener(new OnNoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if(mOnRefreshCurrencyListener != null)
                    mOnRefreshCurrencyListener.onClickRefreshCurrency(ivRefreshCurrency);
            }
        });

        ivAddCurrency = findViewById(R.id.iv_add_currency);
        ivAddCurrency.setOnClickListener(this);
    }

    private void initDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed from the start; switchTab unlocks it only on the calculator tab, so a
        // swipe opens history only there.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                if (mOnHistoryListener != null)
                    mOnHistoryListener.onClickHistory ();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Runs a fresh query on every full open, so the list includes calculations made
                // since the last open.
                startQueryHistory();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if(mOnHistoryCloseListener!=null)
                mOnHistoryCloseListener.onClose();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        LinearLayout layoutDeleteHistory = findViewById(R.id.layout_delete_history);
        layoutDrawerTop = findViewById(R.id.layout_drawer_titlebar);
        layoutDeleteHistory.setOnClickListener(this);
        txtNoHistory = findViewById(R.id.txt_no_histroy);
        txtNoHistory.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new HistoryRecordAdapter(getApplicationContext());
        adapter.setOnHistoryItemClickListener(new HistoryRecordAdapter.onHistoryItemClickListener() {
            @Override
            public void onClick(HistoryItem historyItem, int position) {
                // The drawer is closed before the listener runs, so the receiver sees the
                // calculator, not the history list.
                if (drawerLayout != null) {
                    drawerLayout.closeDrawers();
                }
                if (mOnHistoryItemClickListener != null)
                mOnHistoryItemClickListener.onHistoryClick(historyItem,position);
            }
        });
        recyclerView.setAdapter(adapter);
        ivLoading = findViewById(R.id.iv_loading);
        // Spinner shown while a history query is pending; the linear interpolator keeps the
        // rotation at a constant speed.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_round_rotate);
        animation.setInterpolator(new LinearInterpolator());

    }

    private void startQueryHistory() {
        txtNoHistory.setVisibility(View.GONE);
        // The spinner appears only when the list is currently empty, so a requery does not cover
        // rows that are already shown.
        if (adapter.getData() != null && adapter.getData().isEmpty()) {
            ivLoading.setVisibility(View.VISIBLE);
            ivLoading.startAnimation(animation);
        }
        // Passes the calculator's standard-point flag, or false when the calculator fragment does
        // not exist.
        QueryHistoryTask task = new QueryHistoryTask(calculatorFragment != null ? calculatorFragment.getStanderPoint() : false);
        task.execute();
    }

    /**
     * Replaces all adapter rows. A null or empty list hides the drawer title bar and shows the
     * no-history text; otherwise the reverse. The spinner is stopped in both cases.
     */
    public void refreshHistory(List<HistoryItem> list) {
        adapter.clearData();
        adapter.addData(list);
        adapter.notifyDataSetChanged();
        if (list == null || list.isEmpty()) {
            layoutDrawerTop.setVisibility(View.GONE);
            txtNoHistory.setVisibility(View.VISIBLE);
        }else{
            layoutDrawerTop.setVisibility(View.VISIBLE);
            txtNoHistory.setVisibility(View.GONE);
        }
        ivLoading.clearAnimation();
        ivLoading.setVisibility(View.GONE);
    }

    /**
     * First applies any notification override, then runs a hide/add/show transaction only if the
     * tab changed, and always restyles the toolbar for currentTabIndex. Example: from tab 0 with
     * notificationIndex 2, it logs "Unit", sets index to 2, hides fragments[0], adds fragments[2]
     * under "unit" if not yet added, shows it, sets currentTabIndex to 2, hides the toolbar and
     * applies the unit status-bar colour.
     */
    public void switchTab() {
        try {
            if (notificationIndex != -1) {
                switch (notificationIndex) {
                    case 0:
                        FlurryUtil.logEvent("notification", "calculator", "");
                        break;
                    case 1:
                        FlurryUtil.logEvent("notification", "currency", "");
                        break;
                    case 2:
                        FlurryUtil.logEvent("notification", "Unit", "");
                        break;
                    default:
                        break;
                }
                // notificationIndex is not cleared here, so callers that set index directly must
                // reset it to -1 first, as onActivityResult and the restore path in initUI do.
                index = notificationIndex;
            }
            if (currentTabIndex != index) {
                FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                // Skipped on the first call, when no tab is shown yet.
                if (currentTabIndex >= 0) {
                    trx.hide(fragments[currentTabIndex]);
                }
                // Each fragment is added once; later switches only hide and show it, so it keeps
                // its own view state.
                if (!fragments[index].isAdded()) {
                    trx.add(R.id.content_fragment, fragments[index], tabString[index]);
                }
                // commitAllowingStateLoss lets the switch run after state was saved, as from
                // onActivityResult or onNewIntent, without throwing; such a change may be lost if
                // the activity is then recreated.
                trx.show(fragments[index]).commitAllowingStateLoss();
                currentTabIndex = index;
            }


            // Runs even when the tab did not change, so a restored instance still gets the right
            // icons, drawer lock and status-bar colour.
            switch (currentTabIndex) {
                case 0:
                    ivType.setImageResource(R.drawable.icon_calculator);
                    ivMath.setVisibility(View.VISIBLE);
                    ivHistory.setVisibility(View.VISIBLE);
                    ivRefreshCurrency.setVisibility(View.GONE);
                    ivAddCurrency.setVisibility(View.GONE);
                    if(drawerLayout != null)drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                    if(toolbar != null)toolbar.setVisibility(View.VISIBLE);
                    StatusBarHelper.setStatusBarColorRes(this, R.color.colorPrimaryDark);
                    break;
                case 1:
                    ivType.setImageResource(R.drawable.icon_convert_currency);
                    ivMath.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                    ivRefreshCurrency.setVisibility(View.VISIBLE);
                    ivAddCurrency.setVisibility(View.VISIBLE);
                    if(drawerLayout != null)drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    if(toolbar != null)toolbar.setVisibility(View.VISIBLE);
                    StatusBarHelper.setStatusBarColorRes(this, R.color.colorPrimaryDark);
                    break;
                case 2:
                    ivType.setImageResource(R.drawable.icon_convert_unit);
                    ivMath.setVisibility(View.GONE);
                    ivRefreshCurrency.setVisibility(View.GONE);
                    ivAddCurrency.setVisibility(View.GONE);
                    ivHistory.setVisibility(View.GONE);
                    if(drawerLayout != null)drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    // Only the unit tab hides the toolbar and uses its own status-bar colour.
                    if(toolbar != null)toolbar.setVisibility(View.GONE);
                    StatusBarHelper.setStatusBarColorRes(this, R.color.convert_unit_top_bg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SETTING:
                if (resultCode == Activity.RESULT_OK) {
                    // The settings screen returns the chosen tab, defaulting to 0.
                    // notificationIndex is cleared so a leftover notification tab cannot override
                    // the choice.
                    index = data.getIntExtra("index", 0);
                    notificationIndex = -1;
                    switchTab();
                }
                break;
            case REQUEST_CODE_MATH:
                if (resultCode == Activity.RESULT_OK) {
                    int type = data.getIntExtra("type", -1);
                    NLog.e(TAG, "type:" + type);
                    // Replays the existing click handlers: 0 acts like a tap on the type area,
                    // which opens the settings screen again, and 1 acts like a tap on the history
                    // icon. Any other value is ignored.
                    switch (type) {
                        case 0:
                            layoutType.performClick();
                            break;
                        case 1:
                            ivHistory.performClick();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_currency:
                if (mOnAddCurrencyListener != null)
                    mOnAddCurrencyListener.onClickAddCurrency();
                break;
            case R.id.iv_history:
                FlurryUtil.logEvent("Calcu_Page", "pagegencalcu", "history");
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                }
                break;
            case R.id.iv_math:
                FlurryUtil.logEvent("Calcu_Page", "pagegencalcu", "sciencekey");
                // Flipped on each tap and pushed to the calculator before the icon is swapped, so
                // the icon always matches the fragment's mode.
                isMath = !isMath;
                calculatorFragment.setIsMath(isMath);
                ivMath.setImageResource(isMath?R.drawable.icon_math_select:R.drawable.icon_math_normal);

                break;
            case R.id.layout_type:
                switch (currentTabIndex){
                    case 0:
                        FlurryUtil.logEvent("Calcu_Page", "pagegencalcu", "gencalcu");
                        break;
                    case 1:
                        FlurryUtil.logEvent("Calcu_Page", "pagecur", "curconvert");
                        break;
                }
                // The chosen tab comes back through onActivityResult under REQUEST_CODE_SETTING.
                transfer(MyCenterActivity.class,REQUEST_CODE_SETTING);
                // Replaces the default transition with the platform's fade in and fade out.
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.layout_delete_history:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void initStatus() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime, so it must be unregistered in onDestroy.
        registerReceiver(netWorkReceiver, intentFilter);
    }

    /**
     * On each connectivity broadcast with a connected active network, reruns initAllCurrency,
     * which fetches only when the currency table is empty or stale.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            NLog.i(TAG, " netWorkReceiver " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, which counts the
                // same as disconnected.
                NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
                if (networkInfo != null && networkInfo.isConnected()) {
                  initAllCurrency();
                } else {
                   NLog.w(TAG, "onHandleIntent() No network connection available.");
                }
            }
        }
    };

    /**
     * Any failure while reading the database is swallowed with no log, and no request is sent.
     */
    private void initAllCurrency() {
        try {

            String updateTime = DBOperation.getInstance(getApplicationContext()).queryUpdateTime();
            Log.i(TAG, " initAllCurrency::updateTime = " + updateTime);
            // The short-circuit or means updateTimeCompare runs only when currency rows already
            // exist.
            if (DBOperation.getInstance(getApplicationContext()).isCurrencyRecordInDbEmpty() ||
                    updateTimeCompare(updateTime)) {
                // Asks for every target currency against one US dollar; the request id is passed
                // on as it stands.
                Bundle bundle = new Bundle();
                bundle.putInt("request_id", 3);
                bundle.putString("to", "*");
                bundle.putString("from", "USD");
                bundle.putString("amount", "1");
                HttpRequestTask task = new HttpRequestTask(bundle);
                task.execute();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true, meaning an update is needed, unless the date part of the stored time is today
     * or later. Both sides use the same day-only pattern, so the time of day is dropped. Example:
     * a stored time dated yesterday gives a negative compareTo and true, while today's date at any
     * hour gives 0 and false. A null string, one shorter than ten characters or an unparseable one
     * throws, is caught, and yields true.
     */
    private boolean updateTimeCompare(String updateTime) {
        boolean needUpdate = true;
        // Uses the default locale and time zone; formatting now and parsing it back gives midnight
        // today, so the comparison works on whole days.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currentTime = formatter.format(new Date());
        Calendar cUpdate = Calendar.getInstance();
        Calendar cCurrent = Calendar.getInstance();
        try {
            cCurrent.setTime(formatter.parse(currentTime));
            cUpdate.setTime(formatter.parse(updateTime.substring(0, 10)));
            if (cUpdate.compareTo(cCurrent) >= 0) {
                needUpdate = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return needUpdate;
    }

    /**
     * Passes the entries straight to refreshHistory; it is subscribed in initUI and removed in
     * onDestroy.
     */
    TopicSubscriber<History> topicSubscriber = new TopicSubscriber<History>() {
        @Override
        public void onEvent(String topic, History history) {
            refreshHistory(history.getEntries());
        }
    };

    @Override
    protected void onDestroy() {
        // The subscriber is removed first so a late query result cannot call refreshHistory on a
        // destroyed activity.
        NotificationCenter.defaultCenter().unsubscribe("QueryHistory", topicSubscriber);
        LibraryManager.getInstance(this).onDestroy();
        super.onDestroy();
        if (netWorkReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch turns that into a debug log.
            try {
                unregisterReceiver(netWorkReceiver);
            } catch (Exception e) {
                Log.d(TAG, " netWorkReceiver not registered");
            }
        }
    }


    /**
     * Toggles one reused dialog, hiding it if shown and showing it otherwise. The right button
     * clears the history table and, when clearHistory does not return -1, requeries so the drawer
     * falls into its empty state through refreshHistory.
     */
    private void showDialog(){
        if(!isFinishing()){
            if(dialog == null){
                dialog = new CustomDialog(this);
                dialog.setContent(getString(R.string.delete_history_hint));
                dialog.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            int ret =  DBOperation.getInstance(getApplicationContext()).clearHistory();
                            if (ret != -1) {
                               startQueryHistory();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if(dialog.isShowing()){
                dialog.hide();
            }else{
                dialog.show();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On the calculator tab, notify the screen listener once a result stays shown after a touch ends
        if (index == 0) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels everything pending on mHandler, including a queued
                    // mRunnable, so the callback fires only after the last touch ends.
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                case MotionEvent.ACTION_UP:
                    NLog.e(TAG, "--------:" + calculatorFragment.getCurrentState());
                    mHandler.removeCallbacksAndMessages(null);
                    // The state is read 100 ms after the lift, after this event has been
                    // dispatched to the fragment by the super call below. Example: for a lift at
                    // time t, if the state is RESULT at t+100 ms, mRunnable is queued for t+2100
                    // ms; a touch-down before then cancels it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (calculatorFragment.getCurrentState() == Constant.CalculatorState.RESULT) {
                                mHandler.postDelayed(mRunnable, 2000);
                            }
                        }
                    },100);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Created at construction on the main thread, so all its posts run on the UI thread.
     * removeCallbacksAndMessages(null) clears everything on it, so nothing else should post to it.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnClickScreenListener != null)
                mOnClickScreenListener.onClickScreen();
        }
    };

    /**
     * Fired about 2.1 seconds after the last touch ends while the calculator shows a result, and
     * only if a listener is set.
     */
    public interface onClickScreenListener{
        void onClickScreen();
    }

    public void setOnClickScreenListener(onClickScreenListener listener) {
        this.mOnClickScreenListener = listener;
    }
    private onClickScreenListener mOnClickScreenListener;
}
