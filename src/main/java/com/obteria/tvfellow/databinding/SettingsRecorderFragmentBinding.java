/*
 * Declares the typed view fields of settings_recorder_fragment and the static ways to get them.
 * inflate builds the views from R.layout.settings_recorder_fragment, and bind wraps views already
 * inflated from it. Each entry point ends in a ViewDataBinding helper keyed by that layout id,
 * which picks the concrete binding class and fills the fields through the protected constructor.
 * The overloads without a component pass DataBindingUtil's default component, so callers do not
 * have to supply one.
 */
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
 * Base binding for settings_recorder_fragment: the recording lead and trail time pickers, their
 * labels, the save button and the toolbar (SettingsRecorderFragment).
 */
public abstract class SettingsRecorderFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;

  @NonNull
  public final android.widget.TextView postfixLabel;

  @NonNull
  public final android.widget.NumberPicker postfixPicker;

  @NonNull
  public final android.widget.TextView prefixLabel;

  @NonNull
  public final android.widget.NumberPicker prefixPicker;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * Each field is assigned once, right after the base constructor runs; _localFieldCount sizes the
   * base class's tracking of observable fields.
   */
  protected SettingsRecorderFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      com.google.android.material.floatingactionbutton.FloatingActionButton fab,
      android.widget.TextView postfixLabel, android.widget.NumberPicker postfixPicker,
      android.widget.TextView prefixLabel, android.widget.NumberPicker prefixPicker,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.fab = fab;
    this.postfixLabel = postfixLabel;
    this.postfixPicker = postfixPicker;
    this.prefixLabel = prefixLabel;
    this.prefixPicker = prefixPicker;
    this.toolbar = toolbar;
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
    // With attachToParent true the root is added to parent; with false, parent only supplies
    // layout params for the root.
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
    // There is no container, so the returned root has no parent and no layout params from one
    // until something adds it.
    return ViewDataBinding.<SettingsRecorderFragmentBinding>inflateInternal(inflater, R.layout.settings_recorder_fragment, null, false, component);
  }

  public static SettingsRecorderFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsRecorderFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated settings_recorder_fragment; the layout id lets the
    // mapper choose the binding class the cast expects.
    return (SettingsRecorderFragmentBinding)bind(component, view, R.layout.settings_recorder_fragment);
  }
}
