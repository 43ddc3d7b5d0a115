/*
 * Declares typed fields for four views of settings_fragment: the coordinator root, the settings
 * RecyclerView, the SwipeRefreshLayout and the toolbar. It also provides static inflate and bind
 * factories. The overloads without a component pull the default component from DataBindingUtil and
 * delegate to the Deprecated ones, which pass R.layout.settings_fragment to the library. The
 * library builds the concrete binding, which supplies these four views to the constructor.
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
 * Base binding for settings_fragment: the pull-to-refresh settings list, the toolbar and the root
 * layout that anchors snackbars.
 */
public abstract class SettingsFragmentBinding extends ViewDataBinding {
  /**
   * The layout's root view, which the subclass takes from mapped slot 0.
   */
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  /**
   * The RecyclerView with id settingsList. It is final, so it stays the same view for the life of
   * the binding.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView settingsList;

  /**
   * The SwipeRefreshLayout with id swipeRefreshLayout, stored as the same instance the layout
   * inflated.
   */
  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The view parameters arrive in field order. Subclasses must pass each view to the matching
   * parameter because all four share no common type beyond View.
   */
  protected SettingsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      androidx.recyclerview.widget.RecyclerView settingsList,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.settingsList = settingsList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component and delegates to the four-argument form.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates settings_fragment under parent. When attachToParent is true, the view is also
    // attached to parent.
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated detached, with a null parent, so no container's layout params apply.
    return ViewDataBinding.<SettingsFragmentBinding>inflateInternal(inflater, R.layout.settings_fragment, null, false, component);
  }

  public static SettingsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SettingsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only for a view inflated from settings_fragment, since the binding is
    // found by that layout id.
    return (SettingsFragmentBinding)bind(component, view, R.layout.settings_fragment);
  }
}
