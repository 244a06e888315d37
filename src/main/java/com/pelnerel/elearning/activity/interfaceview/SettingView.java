package com.pelnerel.elearning.activity.interfaceview;

/**
 * The general settings screen as SettingPresenter sees it.
 */
public interface SettingView {
    void selectAutomaticallyUpdateTime(String time);

    void selectDownloadLocation(String path);

    void downloadOverWifi(boolean set);
}
