/*
 * Creates bindings for the fab_button layout, either by inflating it through
 * ViewDataBinding.inflateInternal or by wrapping a view that already exists; with no view fields
 * or variables, the binding serves to reach the root view.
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
 * Binding for fab_button, a floating action button of the programme guide. No code reads a view of it or sets a variable, so the
 * layout is its root alone.
 */
public abstract class FabButtonBinding extends ViewDataBinding {
  /**
   * _localFieldCount is passed straight through; the subclass gives 0 because nothing here is
   * observed.
   */
  protected FabButtonBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Uses the default component; with attachToRoot false, root only lends layout params.
   */
  @NonNull
  public static FabButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FabButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FabButtonBinding>inflateInternal(inflater, R.layout.fab_button, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller adds getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FabButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FabButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FabButtonBinding>inflateInternal(inflater, R.layout.fab_button, null, false, component);
  }

  /**
   * Wraps a view already inflated from fab_button, using the default component.
   */
  public static FabButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FabButtonBinding bind(@NonNull View view, @Nullable Object component) {
    return (FabButtonBinding)bind(component, view, R.layout.fab_button);
  }
}
