/*
 * Provides a generic base for data-bound activities. On creation it builds or reuses an
 * activity-scoped DI component, sets the subclass's layout through data binding, and caches the
 * database manager and preferences taken from the application object. Subclasses supply the layout
 * id through setView and read the binding, database manager and preferences through getters. Those
 * getters return null until super.onCreate has run.
 */
package com.pelnerel.elearning.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.pelnerel.elearning.util.data.DatabaseManager;
import com.pelnerel.elearning.util.di.component.ActivityComponent;
import com.pelnerel.elearning.util.di.component.ActivityComponentFactory;

/**
 * A skeleton {@link android.app.Activity} used by the all the activity of project. Extends
 * {@link androidx.appcompat.app.AppCompatActivity}.
 */
public abstract class BaseActivity<T extends ViewDataBinding> extends AppCompatActivity {
    private DatabaseManager mDataManager;
    private AppPreferences mSharedPrefsHelper;
    private T mViewDataBinding;
    /**
     * Created lazily on the first getActivityComponent call and reused after that, so each
     * activity instance keeps one component.
     */
    private ActivityComponent activityComponent;

    public ActivityComponent getActivityComponent() {
        // Builds the component from the application's app component only once. Later calls return
        // the cached instance.
        if (activityComponent == null) {
            ActivityComponentFactory.Builder builder = ActivityComponentFactory.builder();
            builder.appComponent(ApplicationManager.get(this).getAppComponent());
            activityComponent = builder.build();
        }
        return activityComponent;
    }

    public DatabaseManager getDataManager() {
        return mDataManager;
    }

    public AppPreferences getSharedPrefsHelper() {
        return mSharedPrefsHelper;
    }

    public T getViewDataBinding() {
        return mViewDataBinding;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is discarded. The call only makes sure the component exists before the layout
        // is inflated.
        getActivityComponent();
        // The returned binding is stored, so getViewDataBinding stays null if a subclass reads it
        // before calling super.onCreate.
        mViewDataBinding = DataBindingUtil.setContentView(this, setView());
        mDataManager = ApplicationManager.get(this).getDatabaseManager();
        mSharedPrefsHelper = ApplicationManager.get(this).getPreferences();
    }

    /**
     * Must return a layout resource that uses data binding, otherwise DataBindingUtil returns no
     * binding of type T.
     */
    public abstract int setView();


}
