/*
 * Abstract binding for the attribute_presenter layout whose static inflate and bind methods
 * produce an instance typed to this class, with the concrete subclass holding the rebind logic.
 * Each overload reaches ViewDataBinding.inflateInternal or ViewDataBinding.bind keyed by
 * R.layout.attribute_presenter. The overloads lacking a component first fetch
 * DataBindingUtil.getDefaultComponent().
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
 * Base binding for attribute_presenter. No code in the app reads its views or sets a variable, so it has none.
 */
public abstract class AttributePresenterBinding extends ViewDataBinding {
  protected AttributePresenterBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    // Passed straight to ViewDataBinding; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AttributePresenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the default component; the deprecated overload performs the inflation.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttributePresenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<AttributePresenterBinding>inflateInternal(inflater, R.layout.attribute_presenter, parent, attachToParent, component);
  }

  @NonNull
  public static AttributePresenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component; that overload inflates without a parent and without
    // attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttributePresenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<AttributePresenterBinding>inflateInternal(inflater, R.layout.attribute_presenter, null, false, component);
  }

  public static AttributePresenterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AttributePresenterBinding bind(@NonNull View view, @Nullable Object component) {
    return (AttributePresenterBinding)bind(component, view, R.layout.attribute_presenter);
  }
}
