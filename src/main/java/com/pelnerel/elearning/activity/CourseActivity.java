/*
 * Shows the user's courses as a data-bound grid and drives it through CoursePresenter. The
 * presenter is given this activity as its view and onChanged as its list callback, so lists
 * arriving either way rebuild the grid. On creation it requests AWS keys once, when none are
 * stored, and saves them in preferences. Binding each card attaches progress views to courses not
 * yet downloaded and schedules their download when none is running. The options menu handles
 * logout, preferences and the about dialog. The presenter's receiver is registered only between
 * onResume and onPause.
 */
package com.pelnerel.elearning.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.activity.dialog.AboutDialogFragment;
import com.pelnerel.elearning.activity.interfaceview.CourseView;
import com.pelnerel.elearning.activity.presenter.CoursePresenter;
import com.pelnerel.elearning.databinding.CourseActivityBinding;
import com.pelnerel.elearning.databinding.CourseItemBinding;
import com.pelnerel.elearning.download.DownloadScheduler;
import com.pelnerel.elearning.downloadexecution.DownloadJobForegroundService;
import com.pelnerel.elearning.model.CourseViewModel;
import com.pelnerel.elearning.util.DataResetUtils;
import com.pelnerel.elearning.util.MsgUtils;
import com.pelnerel.elearning.util.AppUtils;
import com.pelnerel.elearning.util.adapter.BindingRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Observer so that the same onChanged handles LiveData updates and the presenter's
 * direct callback.
 */
public class CourseActivity extends BaseActivity<CourseActivityBinding> implements CourseView, Observer<List<CourseViewModel>> {

    /**
     * Replaced with a new adapter on every setCourseAdapter call, including each orientation
     * change.
     */
    BindingRecyclerAdapter<CourseViewModel, CourseItemBinding> mBindingRecyclerAdapter;
    CoursePresenter mCoursePresenter;
    /**
     * Built once and reused for every card click. putExtra overwrites the same key, so only the
     * last clicked course is sent.
     */
    Intent mIntent;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this activity twice and a reference to onChanged, which it can call
        // to push a course list.
        mCoursePresenter = new CoursePresenter(this, this, this::onChanged);
        mIntent= new Intent(this, CourseSummaryActivity.class);
        setSupportActionBar(getViewDataBinding().toolbar);
        // The toolbar is installed on the line above, so the support action bar is expected to be
        // non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getViewDataBinding().toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // The spinner stays visible until setCourseAdapter, onErrorWhileFetchData or noCourseAvail
        // hides it.
        getViewDataBinding().loadingProgress.setVisibility(View.VISIBLE);

        // The request is made only when the stored secret key is empty. An absent key reads as ""
        // by default, so once a non-empty key is saved, later launches skip the call.
        if (getSharedPrefsHelper().getString("user-aws-token","").isEmpty()){
            Log.e("Aws Api", "Api is hit");
            ((ApplicationManager) getApplicationContext()).networkManager().getAwsConfiguration(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Posts the toast to the UI thread whatever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MsgUtils.showToast(CourseActivity.this, 1, t.getMessage(), MsgUtils.ToastLength.LONG);
                        }
                    });
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Three outcomes: a successful status parses the body, a non-500 error
                            // shows the status code as text (for example "404"), and a 500 shows a
                            // fixed message.
                            if (response.isSuccessful()) {
                                String jsonString = null;
                                try {
                                    // The body is read fully into a string. If reading fails,
                                    // jsonString stays null and the parse below fails inside the
                                    // catch that includes NullPointerException.
                                    jsonString = Objects.requireNonNull(response.body()).string();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Only the "data" object is used. If it is missing,
                                    // preferences stay unchanged and the request is made again on
                                    // the next launch.
                                    JSONObject obj = new JSONObject(jsonString).optJSONObject("data");
                                    if (obj != null) {
                                        // optString yields "" for a missing field. An absent
                                        // secretKey therefore stores an empty token, which
                                        // triggers the request again on the next creation.
                                        getSharedPrefsHelper().putString("user-aws-token", obj.optString("secretKey"));
                                        getSharedPrefsHelper().putString("user-aws-key", obj.optString("accessKey"));
                                    }

                                } catch (JSONException | NullPointerException e) {

                                    e.printStackTrace();
                                }


                            } else if (response.code() != 500) {
                               ((ApplicationManager) getApplicationContext()).networkManager().showNetworkMessage(CourseActivity.this, response.code()+"");
                            } else {
                                ((ApplicationManager) getApplicationContext()).networkManager().showNetworkMessage(CourseActivity.this, "Internal server error");

                            }
                        }
                    });
                }
            });
        }
        getViewDataBinding().downloadButton.setOnClickListener(view -> {
            // Download starting is delegated to the presenter. The activity keeps no download
            // state of its own.
            mCoursePresenter.startDownloadingService();
        });
        AppUtils.setOrientationLock(false, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        mCoursePresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuLogut:
                StringBuilder sb = new StringBuilder();
                sb.append("Do you want to logout?\n");

                // The warning is added only while the foreground download service reports that it
                // is running.
                if (DownloadJobForegroundService.isRunning()) {
                    sb.append("Course is still downloading it will interrupt if do logout.");
                }

                Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyProgressDialog))
                        .setTitle("Logout")
                        .setMessage(sb.toString())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Queued downloads are cancelled only when the scheduler reports
                                // that none is in progress. In every case the service is stopped,
                                // the master-data flag is cleared and the app data is reset.
                                if (ApplicationManager.get(getApplicationContext()).getDownloadScheduler() != null) {
                                    if (!ApplicationManager.get(getApplicationContext()).getDownloadScheduler().isDownloading()) {
                                        ApplicationManager.get(getApplicationContext()).getDownloadScheduler().cancelAll();
                                    }
                                }

                                getSharedPrefsHelper().putBoolean("PREF_KEY_MASTER_DATA_STORED", false);
                                Intent intent = new Intent(CourseActivity.this, DownloadJobForegroundService.class);
                                stopService(intent);
                                DataResetUtils.resetData(CourseActivity.this, mCoursePresenter.getApplicationManager());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();

                // Buttons of an AlertDialog exist only once it is shown, so the Cancel button's
                // margins are set in the show listener.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 10, 0); // left, top, right, bottom
                        negativeButton.setLayoutParams(params);
                    }
                });

                dialog.show();
                return true;

            case R.id.menuPrefrence:
                DataResetUtils.openPreferences(this);
                return true;

            case R.id.menuAboutApp:
                new AboutDialogFragment().show(getSupportFragmentManager(), AboutDialogFragment.class.getName());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Paired with registerReciever in onResume, so the receiver is active only while the
        // activity is in the foreground.
        mCoursePresenter.unRegisterReciever();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCoursePresenter.registerReciever();
    }

    @Override
    public void onErrorWhileFetchData(String message) {
        // Presenter callbacks may come from background threads, so the view changes are posted to
        // the UI thread.
        runOnUiThread(()-> {
            getViewDataBinding().loadingProgress.setVisibility(View.GONE);
            getViewDataBinding().errorLayout.setVisibility(View.VISIBLE);
            getViewDataBinding().errorMessageText.setText(message);
            getViewDataBinding().courseRecyclerView.setVisibility(View.GONE);
        });
    }

    @Override
    public void setCourseAdapter(@Nullable List<CourseViewModel> list) {
        getViewDataBinding().loadingProgress.setVisibility(View.GONE);
        // One scheduler instance is shared by every bound item, so all card downloads go through
        // the same queue.
        DownloadScheduler downloadScheduler = DownloadScheduler.getInstance(ApplicationManager.get(getApplicationContext()));
        GridLayoutManager layoutManager = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);

            getViewDataBinding().courseRecyclerView.setLayoutManager(layoutManager);
            mBindingRecyclerAdapter = new BindingRecyclerAdapter<CourseViewModel, CourseItemBinding>(this, (ArrayList<CourseViewModel>) list, R.layout.item_course, (courseItemBinding, item, position) -> {
                bindDataWithModel(item, courseItemBinding, downloadScheduler, position);
            }, true, 3, 2);
            getViewDataBinding().courseRecyclerView.setAdapter(mBindingRecyclerAdapter);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
            getViewDataBinding().courseRecyclerView.setLayoutManager(layoutManager);
            mBindingRecyclerAdapter = new BindingRecyclerAdapter<CourseViewModel, CourseItemBinding>(this, (ArrayList<CourseViewModel>) list, R.layout.item_course, (courseItemBinding, item, position) -> {
                bindDataWithModel(item, courseItemBinding, downloadScheduler, position);

            }, true, 2, 3);
            getViewDataBinding().courseRecyclerView.setAdapter(mBindingRecyclerAdapter);
        }
    }

    @Override
    public int setView() {
        return R.layout.activity_course;
    }

    @Override
    public void noCourseAvail(String message) {
        // Shares the error layout with onErrorWhileFetchData and differs only in the message it
        // shows.
        runOnUiThread(() -> {
            getViewDataBinding().loadingProgress.setVisibility(View.GONE);
            getViewDataBinding().errorLayout.setVisibility(View.VISIBLE);
            getViewDataBinding().errorMessageText.setText(message);
            getViewDataBinding().courseRecyclerView.setVisibility(View.GONE);
        });
    }

    public void onInternetDisconnected() {

    }

    @Override
    public void fetchingData() {
        runOnUiThread(() -> {
            // Restores the list and hides any earlier error before the next result arrives.
            getViewDataBinding().errorLayout.setVisibility(View.GONE);
            getViewDataBinding().courseRecyclerView.setVisibility(View.VISIBLE);
            getViewDataBinding().loadingProgress.setVisibility(View.VISIBLE);
        });

    }

    @Override
    public void getCourseLiveData(LiveData<List<CourseViewModel>> courseViewModelLiveData) {
         // Observing with this activity as lifecycle owner delivers updates only while it is
         // active and stops them when it is destroyed.
         courseViewModelLiveData.observe(this, this::onChanged);
    }

    @Override
    public void onChanged(@Nullable List<CourseViewModel> courseViewModels) {

        // Null or empty lists are ignored, so an existing grid is not cleared when an empty update
        // arrives.
        if (null != courseViewModels && courseViewModels.size() > 0) {
            setCourseAdapter(courseViewModels);
        }
    }

    @Override
    public void onServiceBind(DownloadJobForegroundService downloadService)  {

    }

    /**
     * This method binds data with item view;
     *
     * @param model              Course model to bind with item view;
     * @param courseItemBinding  Binding for course item view;
     * @param downloadScheduler  DownloadScheduler instance to schedule a downloading task.
     * @param position           Position of the item in the list.
     */
    public void bindDataWithModel(final CourseViewModel model,
                                  final CourseItemBinding courseItemBinding,
                                  final DownloadScheduler downloadScheduler, final int position) {
        // Recycled item views may have been attached to another course before. The view references
        // are cleared first so that only courses still downloading point at this row's views.
        model.setProgressBar(null);
        model.setDownloadingFileStatusTextView(null);
        model.setFormNameTextView(null);
        model.setNewArrivedChip(courseItemBinding.newArrivedChip);

        if (!model.isDownload()) {
            model.setProgressBar(courseItemBinding.downloadProgressBar);
            model.setDownloadingFileStatusTextView(courseItemBinding.downloadStatusText);
            model.setFormNameTextView(courseItemBinding.courseNameText);
            // The course name is dimmed to 0.2 alpha while the course is not downloaded, and
            // restored to 1.0 in the else branch.
            model.getFormNameTextView().setAlpha(0.2f);
            courseItemBinding.downloadStatusText.setVisibility(View.VISIBLE);
            courseItemBinding.downloadStatusText.setText(model.getDownloadPercentage() + "%");
            courseItemBinding.downloadProgressBar.setIndeterminate(false);
            // A null disposable means no download is running for this course. The bar turns
            // indeterminate and the course is scheduled. Otherwise the bar shows the stored
            // percentage, for example 40 out of a max of 100.
            if (model.getmDisposable() == null) {
                courseItemBinding.downloadProgressBar.setIndeterminate(true);
                downloadScheduler.schedule(model);
            }
            courseItemBinding.downloadProgressBar.setVisibility(View.VISIBLE);
            courseItemBinding.downloadProgressBar.setMax(100);
            courseItemBinding.downloadProgressBar.setProgress(model.getDownloadPercentage());
        } else {
            courseItemBinding.downloadProgressBar.setVisibility(View.INVISIBLE);
            courseItemBinding.downloadStatusText.setText("");
            courseItemBinding.courseNameText.setAlpha(1.0f);
        }
        if (model.isNewArrived()) {
            courseItemBinding.newArrivedChip.setVisibility(View.VISIBLE);
        } else {
            courseItemBinding.newArrivedChip.setVisibility(View.GONE);
        }
        courseItemBinding.courseNameText.setText(model.getCourse_Name());
        // The card's tag carries the model that the click listener reads back. The other tags
        // store the course id and the download flag on their views.
        courseItemBinding.courseCard.setTag(model);
        courseItemBinding.downloadProgressBar.setTag(model.getCourse_ID());
        courseItemBinding.courseNameText.setTag(model.isDownload());
        courseItemBinding.versionText.setText("Version : " + model.getVersion());
        courseItemBinding.courseCard.setOnClickListener(view -> {
            CourseViewModel courseViewModel = (CourseViewModel) view.getTag();
            // The new flag is cleared in memory and in the database before navigating, so the chip
            // is hidden on the next bind.
            if (courseViewModel.isNewArrived()) {  // If the course have marked as new.
                model.setNewArrived(false);    // Changing the status of new.
                mCoursePresenter.changeNewArrivedStatus(model); //Change status of new in database.
            }
            navigateToCourseSummary(courseViewModel, view);
        });
    }



    @Override
    public void navigateToCourseSummary(CourseViewModel model, View view) {
        // The whole model is passed as the extra under CourseSummaryActivity's key, replacing any
        // earlier value.
        mIntent.putExtra(CourseSummaryActivity.KEY_COURSE_DATA, model);
        startActivity(mIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid for the new orientation from the presenter's current LiveData value,
        // which the adapter code casts to an ArrayList.
        setCourseAdapter(mCoursePresenter.getCourseList().getValue());
    }
}
