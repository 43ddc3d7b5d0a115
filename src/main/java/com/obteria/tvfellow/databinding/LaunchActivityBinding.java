/*
 * Abstract binding for launch_activity that exposes four views and a @Bindable LaunchViewModel
 * slot. The concrete subclass implements setViewmodel and keeps imgLogo in step with the view
 * model's logo. Static inflate and bind overloads resolve R.layout.launch_activity, filling in
 * DataBindingUtil's default component when none is passed.
 */
package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Base binding for launch_activity, the splash: logo, title, progress bar and version text.
 * LaunchActivity animates the logo, title and progress bar and writes the version itself.
 */
public abstract class LaunchActivityBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView imgLogo;

  @NonNull
  public final android.widget.TextView launchTitleText;

  @NonNull
  public final android.widget.ProgressBar progressbar;

  @NonNull
  public final android.widget.TextView versionTextView;

  /**
   * Written only through the subclass's setViewmodel. It stays null until then, and getViewmodel
   * returns it unchanged.
   */
  @Bindable
  protected com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel mViewmodel;

  /**
   * _localFieldCount tells the base class how many observable slots to keep. The concrete subclass
   * passes 1, for the logo LiveData.
   */
  protected LaunchActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView imgLogo,
      android.widget.TextView launchTitleText,
      android.widget.ProgressBar progressbar,
      android.widget.TextView versionTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgLogo = imgLogo;
    this.launchTitleText = launchTitleText;
    this.progressbar = progressbar;
    this.versionTextView = versionTextView;
  }

  /**
   * The concrete subclass stores the value, marks it dirty and schedules a rebind. Null is
   * accepted and ends observation of the logo LiveData at the next pass.
   */
  public abstract void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel viewmodel);

  @Nullable
  public com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static LaunchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LaunchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // When attachToParent is true the inflated view is added to parent. Either way the returned
    // binding is the one registered on the new root.
    return ViewDataBinding.<LaunchActivityBinding>inflateInternal(inflater, R.layout.launch_activity, parent, attachToParent, component);
  }

  @NonNull
  public static LaunchActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LaunchActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root's layout_ attributes aren't resolved and the caller
    // attaches the view.
    return ViewDataBinding.<LaunchActivityBinding>inflateInternal(inflater, R.layout.launch_activity, null, false, component);
  }

  public static LaunchActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LaunchActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found or created for view; the view must come from launch_activity.
    return (LaunchActivityBinding)bind(component, view, R.layout.launch_activity);
  }
}
