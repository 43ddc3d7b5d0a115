/*
 * Provides the static entry points for user_entry_view's binding, which declares no view fields,
 * so getRoot is all a caller can use. inflate and bind all resolve through ViewDataBinding with
 * R.layout.user_entry_view, which returns the concrete class. The constructor only forwards its
 * arguments to ViewDataBinding.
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
 * Base binding for user_entry_view. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class UserEntryViewBinding extends ViewDataBinding {
  protected UserEntryViewBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static UserEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true the root joins parent at once; with false, parent only lends its
    // layout params.
    return ViewDataBinding.<UserEntryViewBinding>inflateInternal(inflater, R.layout.user_entry_view, parent, attachToParent, component);
  }

  @NonNull
  public static UserEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<UserEntryViewBinding>inflateInternal(inflater, R.layout.user_entry_view, null, false, component);
  }

  public static UserEntryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserEntryViewBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of an inflated user_entry_view; the layout id picks the class that the
    // cast expects.
    return (UserEntryViewBinding)bind(component, view, R.layout.user_entry_view);
  }
}
