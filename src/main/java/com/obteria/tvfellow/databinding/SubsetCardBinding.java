/*
 * Exposes subset_card's one view, subsetName, as a TextView field and offers inflate and bind
 * entry points for that layout. The inflate overloads all reach ViewDataBinding.inflateInternal
 * with R.layout.subset_card, and bind checks an existing view against the same id. The concrete
 * class fills the field through the protected constructor.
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
 * Base binding for subset_card, one genre or subset of MovieOverviewListAdapter: its name.
 */
public abstract class SubsetCardBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView subsetName;

  protected SubsetCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView subsetName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.subsetName = subsetName;
  }

  @NonNull
  public static SubsetCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the root the parent's layout params without
    // adding it.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubsetCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<SubsetCardBinding>inflateInternal(inflater, R.layout.subset_card, parent, attachToParent, component);
  }

  @NonNull
  public static SubsetCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SubsetCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SubsetCardBinding>inflateInternal(inflater, R.layout.subset_card, null, false, component);
  }

  public static SubsetCardBinding bind(@NonNull View view) {
    // Uses the default component, which is null unless the app has set one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubsetCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id makes the mapper return SubsetCardBinding's concrete
    // class.
    return (SubsetCardBinding)bind(component, view, R.layout.subset_card);
  }
}
