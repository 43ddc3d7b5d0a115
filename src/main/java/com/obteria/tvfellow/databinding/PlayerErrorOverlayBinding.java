/*
 * Builds or attaches the binding for the player_error_overlay layout. Each inflate overload ends
 * in inflateInternal with R.layout.player_error_overlay, and each bind overload casts the base
 * class result. The overloads that take no component use DataBindingUtil.getDefaultComponent(), so
 * callers usually choose only the parent and the attach flag.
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
 * Binding for player_error_overlay, the player's error overlay. No code reads a view of it or sets a variable, so the
 * layout is its root alone.
 */
public abstract class PlayerErrorOverlayBinding extends ViewDataBinding {
  /**
   * Keeps nothing beyond the base class state. PlayerErrorOverlayBindingImpl passes 0 observable
   * fields.
   */
  protected PlayerErrorOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root. False uses root only for layout params,
    // and the caller adds the view later.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PlayerErrorOverlayBinding>inflateInternal(inflater, R.layout.player_error_overlay, root, attachToRoot, component);
  }

  @NonNull
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the returned root has no layout params
    // from a parent until it is added.
    return ViewDataBinding.<PlayerErrorOverlayBinding>inflateInternal(inflater, R.layout.player_error_overlay, null, false, component);
  }

  public static PlayerErrorOverlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PlayerErrorOverlayBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid because the view is bound against R.layout.player_error_overlay.
    return (PlayerErrorOverlayBinding)bind(component, view, R.layout.player_error_overlay);
  }
}
