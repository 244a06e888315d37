package com.pelnerel.elearning.util.di.component;

/**
 * The per-activity component, built on the app component by ActivityComponentFactory. Activities
 * take what they need from the ApplicationManager, so nothing is injected through it yet.
 */
public interface ActivityComponent {
}
