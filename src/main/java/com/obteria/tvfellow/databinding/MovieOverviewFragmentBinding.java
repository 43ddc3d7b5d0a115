/*
 * Exposes the status overlay ComposeView and the list RecyclerView of movie_overview_fragment as
 * public final fields, for the fragments to fill in code. The layout binds no variables, so there
 * is no setter. The static inflate and bind overloads create or attach an instance through
 * ViewDataBinding with the movie_overview_fragment layout id. When no component is given, they use
 * DataBindingUtil's default one.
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
 * Base binding for movie_overview_fragment, used by MovieOverviewFragment (genres and subsets) and
 * MovieFragment (a movie grid): the list and the status overlay. The toolbar is found by id.
 */
public abstract class MovieOverviewFragmentBinding extends ViewDataBinding {
  @NonNull
  public final androidx.compose.ui.platform.ComposeView statusOverlay;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView subsetListRecyclerView;

  /**
   * The local field count comes from the subclass, which passes 0 because nothing is observed.
   */
  protected MovieOverviewFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.compose.ui.platform.ComposeView statusOverlay,
      androidx.recyclerview.widget.RecyclerView subsetListRecyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusOverlay = statusOverlay;
    this.subsetListRecyclerView = subsetListRecyclerView;
  }

  @NonNull
  public static MovieOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attachToParent decides whether the root is added to
    // it.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<MovieOverviewFragmentBinding>inflateInternal(inflater, R.layout.movie_overview_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static MovieOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MovieOverviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root is returned unattached and without container layout params.
    return ViewDataBinding.<MovieOverviewFragmentBinding>inflateInternal(inflater, R.layout.movie_overview_fragment, null, false, component);
  }

  public static MovieOverviewFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MovieOverviewFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding for a root view that was already inflated from movie_overview_fragment.
    return (MovieOverviewFragmentBinding)bind(component, view, R.layout.movie_overview_fragment);
  }
}
