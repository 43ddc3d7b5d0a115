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
 * Binding for image_carousel_fragment, one page of a detail view's image carousel. No code reads a view of it or sets a variable, so the
 * layout is its root alone.
 */
public abstract class ImageCarouselFragmentBinding extends ViewDataBinding {
  protected ImageCarouselFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ImageCarouselFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageCarouselFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ImageCarouselFragmentBinding>inflateInternal(inflater, R.layout.image_carousel_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ImageCarouselFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ImageCarouselFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ImageCarouselFragmentBinding>inflateInternal(inflater, R.layout.image_carousel_fragment, null, false, component);
  }

  public static ImageCarouselFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ImageCarouselFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ImageCarouselFragmentBinding)bind(component, view, R.layout.image_carousel_fragment);
  }
}
