/*
 * Base screen that adopts the layout's R.id.toolbar as the support action bar and remembers the
 * root view passed to setContentView. It sends both the hardware back key and the toolbar home
 * button through onBackClick. Fragments registered with addFragment are asked first, through weak
 * references, whether they consume back; if none does, the activity finishes. From onCreate to
 * onDestroy a local broadcast receiver listens for TRANSLATE_PAGE and recreates the activity. The
 * most recently resumed instance is published through a static weak reference.
 */
package com.ralsalia.calculator.boost.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralsalia.calculator.R;
import com.ralsalia.calculator.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {
    protected static final String TAG = BaseActivity.class.getSimpleName();
    protected Context mContext;
    private Toolbar mToolbar;
    private ImageView mImageClose;
    /**
     * Set on every onResume and held weakly so a destroyed activity can still be collected, after
     * which get() returns null.
     */
    private static WeakReference<BaseActivity> mRunningActivty;
    private boolean isBack;

    private static final String OPEN_SOURCE = "source";

    public static final String SHARED_FILE_NAME = "language file";
    public static final String SHARED_COUNTRY = "country";
    public static final String SHARED_LANGUAGE = "language";
    public static String TRANSLATE_PAGE = "notify_translate_page";
    /**
     * Created in onCreate. Keys are caller tags, so adding a second fragment under the same tag
     * replaces the earlier entry. Weak values let fragments be collected without being removed
     * from the map.
     */
    private Map<String, WeakReference<BaseFragment>> fragmentRefs;

    public static WeakReference<BaseActivity> getRunningActivity() {
        return mRunningActivty;
    }

    /**
     * recreate() tears down and rebuilds this activity, so its views and strings are inflated
     * again.
     */
    private void translatePage() {
        recreate();
    }

    public void addFragment(String tag, BaseFragment fragment) {
        fragmentRefs.put(tag, new WeakReference<>(fragment));
    }

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActionBar getMDActionBar() {
        if (mToolbar == null) {
            getMDToolbar();
        }
        return getSupportActionBar();
    }

    /**
     * The lookup is cached only once it succeeds; while the layout has no such view the field
     * stays null and each call searches again. It must run after setContentView.
     */
    public Toolbar getMDToolbar() {
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null)
                setSupportActionBar(mToolbar);
        }
        return mToolbar;
    }

    protected View getRootView() {
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStopAction() {

    }

    /**
     * Live fragments are asked in HashMap order, which is unspecified, and the first one that
     * returns true consumes the event. If none does, the activity finishes. The result is true
     * either way, so back is always reported as handled.
     */
    public boolean onBackClick() {
        if (fragmentRefs != null) {
            for (String tag : fragmentRefs.keySet()) {
                WeakReference<BaseFragment> fragmentRef = fragmentRefs.get(tag);
                if (fragmentRef != null) {
                    BaseFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        if (fragment.onBackClick()) {
                            return true;
                        }
                    }
                }
            }
        }
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map, mContext and the receiver registration are set up before super.onCreate,
        // because registerDataReceiver reads mContext and the receiver field is already
        // initialised at construction.
        fragmentRefs = new HashMap<>();
        mContext = this;
        registerDataReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDataReceiver();
    }

    protected boolean onHomeClick() {
        return onBackClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled; auto-repeats fall through to the
        // default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && onBackClick()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (onHomeClick()) return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRunningActivty = new WeakReference<>(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hook for subclasses, run after the platform's own stop handling.
        onStopAction();
    }

    public void refreshToolBarLanguage(@StringRes int titleId) {
        getMDActionBar().setTitle(titleId);
    }

    public void registerDataReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TRANSLATE_PAGE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    public void safeUnRegisterReceiver(BroadcastReceiver receiver) {
        // Any exception thrown while unregistering is swallowed so teardown carries on.
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the root layout params from the XML. The view is then
        // added full-size by setContentView(View).
        setContentView(View.inflate(this, layoutResID, null));
    }

    protected void setTitleBarColor(int titleColor) {
        getMDActionBar().setBackgroundDrawable(new ColorDrawable(titleColor));
    }

    public void unregisterDataReceiver() {
        safeUnRegisterReceiver(receiver);
    }

    private View rootView;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only TRANSLATE_PAGE, so this check matches every delivered
            // intent.
            if (intent.getAction().equals(TRANSLATE_PAGE)) {
                translatePage();
            }
        }
    };

    @Override
    public void setContentView(View rootView, ViewGroup.LayoutParams params) {
        super.setContentView(rootView, params);
        this.rootView = rootView;
    }

    @Override
    public void setContentView(View rootView) {
        // The view always fills the window with MATCH_PARENT in both directions, and it is
        // recorded so getRootView can return it.
        super.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootView = rootView;
    }

}
