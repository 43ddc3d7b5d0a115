/*
 * Gives connect_fragment a binding type with no view fields: only the root is reachable, through
 * getRoot(). The inflate and bind overloads differ only in parent handling and component, and all
 * reach ViewDataBinding with R.layout.connect_fragment.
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
 * Base binding for connect_fragment. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class ConnectFragmentBinding extends ViewDataBinding {
  /**
   * Only the count of observed fields is passed on, as there are no view fields to set.
   */
  protected ConnectFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // parent lends layout parameters; the tree joins parent only if attachToParent is true and
    // parent is non-null.
    return ViewDataBinding.<ConnectFragmentBinding>inflateInternal(inflater, R.layout.connect_fragment, parent, attachToParent, component);
  }

  @NonNull
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ConnectFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ConnectFragmentBinding>inflateInternal(inflater, R.layout.connect_fragment, null, false, component);
  }

  public static ConnectFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ConnectFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of a connect_fragment tree, since its layout tag decides
    // which binding is built.
    return (ConnectFragmentBinding)bind(component, view, R.layout.connect_fragment);
  }
}
