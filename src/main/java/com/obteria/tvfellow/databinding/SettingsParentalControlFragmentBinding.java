/*
 * Declares the list and toolbar views of settings_parental_control_fragment as final fields, with
 * static inflate and bind factories. Overloads without a component add the default component from
 * DataBindingUtil and call the Deprecated forms. Those pass
 * R.layout.settings_parental_control_fragment to the library, which builds the concrete binding.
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
 * Base binding for settings_parental_control_fragment: a settings list and the toolbar
 * (SettingsMobileNetworkQualityFragment uses it for the quality list).
 */
public abstract class SettingsParentalControlFragmentBinding extends ViewDataBinding {
  /**
   * The layout's RecyclerView, stored once by the constructor and never reassigned.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView list;

  /**
   * The layout's Toolbar, stored once by the constructor.
   */
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * list comes before toolbar. Their types differ, so passing them in swapped positions does not
   * compile.
   */
  protected SettingsParentalControlFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView list,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsParentalControlFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fills in the default component and delegates.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsParentalControlFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates settings_parental_control_fragment under parent. When attachToParent is true, the
    // view is also attached to parent.
    return ViewDataBinding.<SettingsParentalControlFragmentBinding>inflateInternal(inflater, R.layout.settings_parental_control_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static SettingsParentalControlFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsParentalControlFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated detached, with a null parent.
    return ViewDataBinding.<SettingsParentalControlFragmentBinding>inflateInternal(inflater, R.layout.settings_parental_control_fragment, null, false, component);
  }

  public static SettingsParentalControlFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsParentalControlFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only for views inflated from settings_parental_control_fragment, because
    // the binding is looked up by that layout id.
    return (SettingsParentalControlFragmentBinding)bind(component, view, R.layout.settings_parental_control_fragment);
  }
}
