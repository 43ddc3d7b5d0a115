/*
 * Entry point for the remote_complete layout, exposing its three included sub-bindings as final
 * fields that the subclass constructor sets once. Callers inflate or bind through the static
 * overloads. Those without a component argument pass DataBindingUtil's default component on to the
 * deprecated overloads, which give the layout id to the library. The library picks the concrete
 * subclass for the layout variant in use, so callers should hold this base type.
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
 * Base binding for remote_complete, the whole remote control: the swipe pad with arrows and OK, the
 * digits, and the channel, play/pause and volume keys, each an included binding. Phones stack them;
 * sw600dp-land and sw820dp-land put them side by side.
 */
public abstract class RemoteCompleteBinding extends ViewDataBinding {
  /**
   * Taken from bindings slot 1 by each concrete constructor.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.RemoteControlDigitsViewBinding digitsView;

  /**
   * Taken from bindings slot 2.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.RemoteControlStreamViewBinding streamView;

  /**
   * Taken from bindings slot 3.
   */
  @NonNull
  public final com.obteria.tvfellow.databinding.RemoteControlSwipeViewBinding swipeView;

  /**
   * mapBindings has already created the three child bindings; this constructor only stores them.
   */
  protected RemoteCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.obteria.tvfellow.databinding.RemoteControlDigitsViewBinding digitsView,
      com.obteria.tvfellow.databinding.RemoteControlStreamViewBinding streamView,
      com.obteria.tvfellow.databinding.RemoteControlSwipeViewBinding swipeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.digitsView = digitsView;
    this.streamView = streamView;
    this.swipeView = swipeView;
  }

  @NonNull
  public static RemoteCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component; attachToParent is passed through unchanged.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true the root is added to parent. With false, a non-null parent only
    // provides layout params.
    return ViewDataBinding.<RemoteCompleteBinding>inflateInternal(inflater, R.layout.remote_complete, parent, attachToParent, component);
  }

  @NonNull
  public static RemoteCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RemoteCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is used, so the root comes back detached.
    return ViewDataBinding.<RemoteCompleteBinding>inflateInternal(inflater, R.layout.remote_complete, null, false, component);
  }

  public static RemoteCompleteBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RemoteCompleteBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a remote_complete inflation. The result is cast to this base type,
    // whichever layout variant produced it.
    return (RemoteCompleteBinding)bind(component, view, R.layout.remote_complete);
  }
}
