package com.ralsalia.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralsalia.calculator.R;

/**
 * Base of the app's screens: sets the layout from getLayoutId, finds the optional R.id.toolbar
 * (made the action bar, with title and up arrow, when isStandToolBar is true), then calls initUI.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected abstract int getLayoutId();

    protected abstract void initUI(Bundle savedInstanceState);

    /**
     * Runs before setContentView, for window features.
     */
    protected void beforeSetContentView(Bundle savedInstanceState) {
    }

    protected boolean isStandToolBar() {
        return false;
    }

    protected String getPageTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeSetContentView(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        if (isStandToolBar() && toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getPageTitle());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        initUI(savedInstanceState);
    }

    protected void transfer(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }
}
