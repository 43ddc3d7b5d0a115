package com.obteria.tvfellow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obteria.tvfellow.R;

/**
 * Base binding for settings_recorder_fragment. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class SettingsRecorderFragmentBinding extends ViewDataBinding {
  protected SettingsRecorderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static SettingsRecorderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsRecorderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<SettingsRecorderFragmentBinding>inflateInternal(inflater, R.layout.settings_recorder_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static SettingsRecorderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsRecorderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SettingsRecorderFragmentBinding>inflateInternal(inflater, R.layout.settings_recorder_fragment, null, false, component);
  }

  public static SettingsRecorderFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsRecorderFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (SettingsRecorderFragmentBinding)bind(component, view, R.layout.settings_recorder_fragment);
  }
}
