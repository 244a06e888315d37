/*
 * Builds an ActivityComponent through a builder that needs an AppComponent. Passing null to
 * appComponent throws NullPointerException, and calling build without one throws
 * IllegalStateException. Each build returns a new instance.
 */
package com.pelnerel.elearning.util.di.component;

import dagger.internal.Preconditions;

/**
 * Builds the ActivityComponent of one activity on top of the app component, in the shape of a
 * generated component.
 */
public final class ActivityComponentFactory implements ActivityComponent {
  private ActivityComponentFactory() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ActivityComponent build() {
      // Fails with IllegalStateException naming AppComponent when appComponent was never called.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new ActivityComponentFactory();
    }
  }
}
