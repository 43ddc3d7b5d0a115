/*
 * Creates bindings for the image_button_with_text layout, either by inflating it through
 * ViewDataBinding.inflateInternal or by wrapping a view that already exists; the binding declares
 * no view fields or variables, so it is used to reach the root view.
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
 * Binding for image_button_with_text, a button with a picture and a word. No code reads a view of it or sets a variable, so the
 * layout is its root alone.
 */
public abstract class ImageButtonWithTextBinding extends ViewDataBinding {
  /**
   * Hands the observed-field count straight to the base class, which keeps track of fields to
   * observe.
   */
  protected ImageButtonWithTextBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Uses the default binding component; with attachToRoot false, root only lends its layout
   * params.
   */
  @NonNull
  public static ImageButtonWithTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers passing their own component; the overload above routes here with the default
   * one.
   */
  @NonNull
  @Deprecated
  public static ImageButtonWithTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ImageButtonWithTextBinding>inflateInternal(inflater, R.layout.image_button_with_text, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller must add getRoot() to a view hierarchy.
   */
  @NonNull
  public static ImageButtonWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageButtonWithTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ImageButtonWithTextBinding>inflateInternal(inflater, R.layout.image_button_with_text, null, false, component);
  }

  /**
   * Wraps a view already inflated from image_button_with_text rather than inflating a new one.
   */
  public static ImageButtonWithTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImageButtonWithTextBinding bind(@NonNull View view, @Nullable Object component) {
    return (ImageButtonWithTextBinding)bind(component, view, R.layout.image_button_with_text);
  }
}
