package com.pelnerel.elearning.appstepper;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelnerel.elearning.ApplicationManager;
import com.pelnerel.elearning.R;
import com.pelnerel.elearning.downloadexecution.DownloadingManager;
import com.pelnerel.elearning.model.BaseResponse;
import com.pelnerel.elearning.model.CourseGroup;
import com.pelnerel.elearning.network.NetworkCallManager;
import com.pelnerel.elearning.util.data.AppPreferences;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.VerificationError;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.HttpException;

/**
 * Step 1 of onboarding, also hosted by DepartmentDialogActivity: lists the company's course groups
 * from the server for a multiple choice. The chosen group ids are kept in AppPreferences under
 * KEY_COURSE_GROUPS (comma-separated); master data is later fetched for them.
 */
public class DepartmentSelectorFragment extends Fragment implements Step {
    AppPreferences mPreferences;
    NetworkCallManager mNetworkManager;
    ListView mGroupList;
    ProgressBar mProgress;
    TextView mMessage;
    // null until the server has answered
    List<CourseGroup> mGroups;
    Set<String> mChosenIds;
    boolean mLoading;
    Disposable mDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationManager applicationManager = ApplicationManager.get(requireContext());
        mPreferences = applicationManager.getPreferences();
        mNetworkManager = applicationManager.networkManager();
        mChosenIds = new LinkedHashSet<>(Arrays.asList(applicationManager.getDownloadingManager().getCourseGroupIds()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_department, container, false);
        mGroupList = view.findViewById(R.id.departmentList);
        mProgress = view.findViewById(R.id.departmentProgress);
        mMessage = view.findViewById(R.id.departmentMessage);
        mGroupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mGroups != null) {
            showGroups();
        } else if (!mLoading) {
            loadGroups();
        }
    }

    @Override
    public void onDestroyView() {
        collectChosenIds();
        if (mDisposable != null) {
            mDisposable.dispose();
            mLoading = false;
        }
        mGroupList = null;
        mProgress = null;
        mMessage = null;
        super.onDestroyView();
    }

    void loadGroups() {
        // offline the manager toasts (and would never call the observer)
        if (!mNetworkManager.checkNetworkConnection((AppCompatActivity) requireActivity())) {
            return;
        }
        mLoading = true;
        mProgress.setVisibility(View.VISIBLE);
        mMessage.setText(R.string.step_department_loading);
        mMessage.setVisibility(View.VISIBLE);
        mNetworkManager.fetchCourseGroups((AppCompatActivity) requireActivity(), new SingleObserver<BaseResponse<CourseGroup>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onSuccess(BaseResponse<CourseGroup> response) {
                mLoading = false;
                if (mGroupList == null) return;
                if (NetworkCallManager.toResponseType(response.getResponseType()) != NetworkCallManager.ResponseType.SUCCESS) {
                    showMessage(response.getMessage());
                    return;
                }
                mGroups = response.getInnerData() == null ? new ArrayList<>() : new ArrayList<>(response.getInnerData());
                showGroups();
            }

            @Override
            public void onError(Throwable e) {
                mLoading = false;
                e.printStackTrace();
                if (mGroupList == null) return;
                if (e instanceof HttpException) {
                    // 401 resets the session and goes back to sign-in
                    mNetworkManager.handleHttpError(requireActivity(), ((HttpException) e).code());
                }
                showMessage(getString(R.string.step_department_failed));
            }
        });
    }

    void showGroups() {
        List<String> names = new ArrayList<>();
        for (CourseGroup group : mGroups) names.add(group.getName());
        mGroupList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mGroups.size(); i++) {
            mGroupList.setItemChecked(i, mChosenIds.contains(mGroups.get(i).getId()));
        }
        mProgress.setVisibility(View.GONE);
        if (mGroups.isEmpty()) {
            mMessage.setText(R.string.step_department_empty);
            mMessage.setVisibility(View.VISIBLE);
        } else {
            mMessage.setVisibility(View.GONE);
        }
    }

    void showMessage(String message) {
        if (mMessage == null) return;
        mProgress.setVisibility(View.GONE);
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    // the list's check marks are the choice while it is on screen
    void collectChosenIds() {
        if (mGroupList == null || mGroups == null) return;
        SparseBooleanArray checked = mGroupList.getCheckedItemPositions();
        mChosenIds.clear();
        for (int i = 0; i < mGroups.size(); i++) {
            if (checked != null && checked.get(i)) mChosenIds.add(mGroups.get(i).getId());
        }
    }

    public List<String> getChosenGroupIds() {
        collectChosenIds();
        return new ArrayList<>(mChosenIds);
    }

    /**
     * Refuses an empty choice; otherwise stores the chosen group ids.
     */
    @Nullable
    @Override
    public VerificationError verifyStep() {
        List<String> ids = getChosenGroupIds();
        if (ids.isEmpty()) {
            return new VerificationError(getString(R.string.step_department_none));
        }
        mPreferences.putString(DownloadingManager.KEY_COURSE_GROUPS, TextUtils.join(",", ids));
        return null;
    }

    @Override
    public void onSelected() {
        if (mGroups == null && !mLoading && mGroupList != null) loadGroups();
    }
}
