/*
 * Exposes the views of the programme overview layout as final fields and holds two layout
 * variables, fragment and viewmodel. A caller gets an instance from a static inflate or bind
 * method. Each of these, directly or by delegation, resolves R.layout.program_overview_fragment
 * through ViewDataBinding and casts the result to this type. The caller then sets the variables
 * through the abstract setters that the subclass implements. The getters only return the last
 * stored value, so they yield null before a setter has run.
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
 * Binding for program_overview_fragment: the programme list with channel filter, time toolbar,
 * pull to refresh and status overlay.
 */
public abstract class ProgramOverviewFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout;

  @NonNull
  public final android.widget.EditText editTextSearchFilter;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView programListRecyclerView;

  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  /**
   * timeToolbar is a nested binding for an included layout, not a plain view, so the toolbar's own
   * views are reached through it.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar;

  @Bindable
  protected com.obteria.tvfellow.programoverview.ProgramOverviewFragment mFragment;

  /**
   * Read by the implementation on each rebind to build the filter field's text listener.
   */
  @Bindable
  protected com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel mViewmodel;

  /**
   * Receives views already found in the inflated hierarchy; _localFieldCount tells ViewDataBinding
   * how many observed fields the subclass tracks.
   */
  protected ProgramOverviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorRootLayout,
      android.widget.EditText editTextSearchFilter,
      androidx.recyclerview.widget.RecyclerView programListRecyclerView,
      androidx.compose.ui.platform.ComposeView statusOverlay,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      com.obteria.tvfellow.databinding.FloatingActionToolbarBinding timeToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorRootLayout = coordinatorRootLayout;
    this.editTextSearchFilter = editTextSearchFilter;
    this.programListRecyclerView = programListRecyclerView;
    this.statusOverlay = statusOverlay;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.timeToolbar = timeToolbar;
  }

  /**
   * The subclass stores the fragment, marks it changed and requests a rebind, so any view update
   * happens on the next binding pass, not during the call.
   */
  public abstract void setFragment(@Nullable com.obteria.tvfellow.programoverview.ProgramOverviewFragment fragment);

  @Nullable
  public com.obteria.tvfellow.programoverview.ProgramOverviewFragment getFragment() {
    return mFragment;
  }

  public abstract void setViewmodel(@Nullable com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel viewmodel);

  @Nullable
  public com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the default component from DataBindingUtil; as with LayoutInflater, attachToRoot true
   * adds the inflated views to root, while false only uses root for layout params.
   */
  @NonNull
  public static ProgramOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This overload takes an explicit binding component; the shorter forms pass
   * DataBindingUtil.getDefaultComponent() instead.
   */
  @NonNull
  @Deprecated
  public static ProgramOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProgramOverviewFragmentBinding>inflateInternal(inflater, R.layout.program_overview_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ProgramOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgramOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false inflate the views detached, so the root gets no layout params from a
    // parent.
    return ViewDataBinding.<ProgramOverviewFragmentBinding>inflateInternal(inflater, R.layout.program_overview_fragment, null, false, component);
  }

  public static ProgramOverviewFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view is expected to be the root of an inflated program_overview_fragment; the cast assumes
   * the lookup returns this binding type.
   */
  @Deprecated
  public static ProgramOverviewFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ProgramOverviewFragmentBinding)bind(component, view, R.layout.program_overview_fragment);
  }
}
